// Stand-in for kongzue DialogV3's OnNotificationClickListener.
package com.kongzue.dialog.interfaces;

public interface OnNotificationClickListener {
    void onClick();
}
