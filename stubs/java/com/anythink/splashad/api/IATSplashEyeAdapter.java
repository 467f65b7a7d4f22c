// Stand-in for TopOn's splash "eye" (zoom-out) adapter; the stand-in splash has none.
package com.anythink.splashad.api;

public interface IATSplashEyeAdapter {
}
