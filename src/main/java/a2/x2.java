package a2;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

// List screens: a default title bar d above the screen's own panel.
public class x2 extends BaseActivity {
    public TextView d;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        d = new TextView(this);
        d.setText(getTitle());
        d.setTextSize(20);
        d.setTextColor(0xFFFFFFFF);
        d.setGravity(Gravity.CENTER_VERTICAL);
        d.setPadding(Math.round(24 * density), 0, 0, 0);
        content.addView(d, new FrameLayout.LayoutParams(-1, Math.round(56 * density)));
    }
}
