/*
 * Stand-in for the Zeus plug-in framework's application base class: a plain Application whose
 * attachBaseContext the plug-in may call.
 */
package com.volcengine.zeus;

import android.app.Application;
import android.content.Context;

public class ZeusApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
