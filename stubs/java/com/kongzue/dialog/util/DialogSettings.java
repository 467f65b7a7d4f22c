// Stand-in for kongzue DialogV3's DialogSettings (global look of the dialogs).
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_IOS }

    public static boolean isUseBlur = false;
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static int blurAlpha = 200;
}
