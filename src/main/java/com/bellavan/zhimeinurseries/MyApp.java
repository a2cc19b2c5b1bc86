package com.bellavan.zhimeinurseries;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

/**
 * The application: callers reach the one instance both as MyApp.instance and as MyApp.getInstance().
 */
public class MyApp extends Application {

    public static MyApp instance;

    public IWXAPI wxApi;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        // The WeChat app id is a setting (res/values/settings.xml); pay and login results come back to wxapi/.
        String wxAppId = getString(R.string.wx_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }
}
