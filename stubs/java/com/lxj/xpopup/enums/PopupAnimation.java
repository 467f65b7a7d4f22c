// Stand-in for XPopup's PopupAnimation (popups here always appear without animation).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation
}
