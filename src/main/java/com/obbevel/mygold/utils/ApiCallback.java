package com.obbevel.mygold.utils;

import android.content.Context;

import retrofit2.Callback;

/**
 * A Retrofit callback made for a screen; subclasses answer onResponse/onFailure.
 */
public abstract class ApiCallback<T> implements Callback<T> {
    private final Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }
}
