/*
 * Installs one full-window frame as the content view and reports every key event to the
 * screensaver before normal dispatch continues.
 */
package a2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import tv.dorsavik.iptv.Screensaver;

// Every screen draws into content, and every key press counts as use for the screensaver.
public class BaseActivity extends Activity {
    public FrameLayout content;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content exists only once this onCreate has run, so subclasses must call super.onCreate
        // before adding views to it.
        content = new FrameLayout(this);
        content.setBackgroundColor(0xFF071321);
        setContentView(content);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        Screensaver.interaction(this);
        return super.dispatchKeyEvent(event);
    }
}
