package com.obbevel.mygold.span;

/**
 * text style
 */
public enum TextStyle {
    /**
     * 普通字体
     */
    NORMAL,
    /**
     * 粗体
     */
    BOLD,
    /**
     * 斜体
     */
    ITALIC,
    /**
     * 粗斜体
     */
    BOLD_ITALIC
}
