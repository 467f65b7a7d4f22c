// Stand-in for kongzue DialogV3's OnBackClickListener: returning true consumes the back key.
package com.kongzue.dialog.interfaces;

public interface OnBackClickListener {
    boolean onBackClick();
}
