/*
 * Lets subclasses build an ApiCallback bound to a Context.
 */
package com.app.core.utils;

import android.content.Context;

import com.obbevel.mygold.utils.ApiCallback;

public abstract class BaseCallback<T> extends ApiCallback<T> {
    public BaseCallback(Context context) {
        super(context);
    }
}
