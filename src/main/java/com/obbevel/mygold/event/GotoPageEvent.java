/*
 * Immutable carrier for a page name plus up to three untyped params. The shorter constructors fill
 * the missing params with null, so a getter returns null for any param not given. Receivers must
 * cast each param to whatever type their page expects.
 */
package com.obbevel.mygold.event;

/**
 * Asks the main screen to open a page, with up to three page-specific params.
 */
public class GotoPageEvent {
    private final String page;
    private final Object param0;
    private final Object param1;
    private final Object param2;

    public GotoPageEvent(String page) {
        this(page, null, null, null);
    }

    public GotoPageEvent(String page, Object param0) {
        this(page, param0, null, null);
    }

    public GotoPageEvent(String page, Object param0, Object param1) {
        this(page, param0, param1, null);
    }

    public GotoPageEvent(String page, Object param0, Object param1, Object param2) {
        this.page = page;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
    }

    public String getPage() {
        return page;
    }

    public Object getParam0() {
        return param0;
    }

    public Object getParam1() {
        return param1;
    }

    public Object getParam2() {
        return param2;
    }
}
