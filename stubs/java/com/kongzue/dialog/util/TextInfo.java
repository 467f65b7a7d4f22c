// Stand-in for kongzue DialogV3's TextInfo (font size in sp, color, gravity, bold of a dialog text).
package com.kongzue.dialog.util;

import android.util.TypedValue;
import android.widget.TextView;

public class TextInfo {
    private int fontSize = -1;
    private int gravity = -1;
    private Integer fontColor;
    private boolean bold;

    public TextInfo setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextInfo setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    void applyTo(TextView view) {
        if (fontSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        if (gravity != -1) view.setGravity(gravity);
        if (fontColor != null) view.setTextColor(fontColor);
        view.getPaint().setFakeBoldText(bold);
    }
}
