package f.s.a.i3;

import android.view.KeyEvent;

/**
 * A page that handles key presses before its activity does; true means handled.
 */
public interface MoneyUtils {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
