// Stand-in for com.logging.util.MyLog: debug logging.
package com.logging.util;

import android.util.Log;

public class MyLog {
    public static void log(String message) {
        Log.d("MyLog", message);
    }
}
