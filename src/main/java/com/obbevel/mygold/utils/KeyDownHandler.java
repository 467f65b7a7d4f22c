package com.obbevel.mygold.utils;

import android.view.KeyEvent;

/**
 * A page that handles key presses before its activity does; true means handled.
 */
public interface KeyDownHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
