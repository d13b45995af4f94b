/*
 * Application entry point whose onCreate, after the framework's own setup, runs in order a native
 * NEJni call, TshareUtil.init(false), KeystoreCrypt.init and C.init with the application context.
 */
package com.sk.vas.tshare;

import android.support.multidex.MultiDexApplication;

import com.lorraria.secure.KeystoreCrypt;
import com.app.jni.NEJni;
import com.sk.vas.tshare.prefs.C;
import com.sk.vas.tshare.util.TshareUtil;

public class TshareApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        NEJni.call__process2(this);
        TshareUtil.init(false);
        KeystoreCrypt.init(this);
        C.init(getApplicationContext());
    }
}
