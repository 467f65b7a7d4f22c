// Stand-in for the MSA (MIIT) SDK's native loader: there is no native library to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    public static void InitEntry(Context context) {
    }
}
