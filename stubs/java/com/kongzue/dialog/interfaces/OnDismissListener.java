// Stand-in for kongzue DialogV3's OnDismissListener.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
