/*
 * Adds a 56dp title bar, showing the activity's title, to the top of the base content frame.
 */
package a2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

// List screens: a default title bar above the screen's own panel.
public class TitleBarActivity extends BaseActivity {
    public TextView titleBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        titleBar = new TextView(this);
        titleBar.setText(getTitle());
        titleBar.setTextSize(20);
        titleBar.setTextColor(0xFFFFFFFF);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(Math.round(24 * density), 0, 0, 0);
        // content is a FrameLayout, so the bar does not push other children down; a panel added to
        // content needs its own 56dp top offset to sit below it.
        content.addView(titleBar, new FrameLayout.LayoutParams(MATCH_PARENT, Math.round(56 * density)));
    }
}
