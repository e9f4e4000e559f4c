/*
 * Keeps process-wide SDK state: the app id, the Android ID used as uid, the app version and the
 * browser user agent. initSDK checks its inputs, records this state at most once, registers an
 * Application-wide lifecycle observer, and then defers work to a main-looper Handler. The user
 * agent is read on a later loop pass, and success is reported after one second. The getters return
 * "" until those steps have run, and onActivityResult hands login results to the Facebook and
 * Google login helpers.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.ActivityLifeCycle;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.login.LeyoGoogleLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoGameSDK {
    private String TAG = "LeyoGameSDK";
    private static volatile LeyoGameSDK instance;
    private String mUid = "";
    private String mAppId = "";
    private String mVer = "";
    /**
     * Set at the start of a valid initSDK call, before the deferred work finishes, so isInit() can
     * be true while getUserAgent() still returns "".
     */
    private boolean isInit = false;//初始化
    private String mUserAgent = "";

    public LeyoGameSDK() {
    }

    public static LeyoGameSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoGameSDK.class) {
                if (instance == null) {
                    instance = new LeyoGameSDK();
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * 设置是否开启Debug模式.
     *
     * @param enable 启动, 关闭.
     */
    public void setDebug(boolean enable) {
        LeyoLogUtil.setDebug(enable);
    }

    private LeyoGameInitCallback mLeyoGameInitCallback;
    private Activity mActivity;

    /**
     * A null activity or an empty appId reports false at once and leaves isInit false, so a later
     * call can retry; a duplicate call after success returns without invoking its callback.
     */
    public void initSDK(Activity activity, String appId, LeyoGameInitCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE(TAG + " initSDK: activity is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE(TAG + " initSDK: appid is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (isInit) {
            LeyoLogUtil.logE(TAG + " initSDK: 重复初始化");
            return;
        }
        isInit = true;
        mActivity = activity;
        mUid = IDUtil.getAndroidId(mActivity);
        mAppId = appId;
        mVer = BasicInfoUtil.getVersion(mActivity);
        mLeyoGameInitCallback = callback;
        // Success is reported 1000 ms later on the main thread; after this point the callback
        // never receives false.
        mHandler.sendEmptyMessageDelayed(INIT_SUCC, 1000);

        registerLifeCycle(mActivity);

        //初始化完成后获取userAgent
        mHandler.sendEmptyMessage(GET_USER_AGENT);
    }

    public boolean isInit() {
        return isInit;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getVer() {
        return mVer;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Message codes handled by mHandler: 0 reports init success and 1 fetches the user agent.
     */
    private final int INIT_SUCC = 0;
    private final int GET_USER_AGENT = 1;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SUCC:
                    if (mLeyoGameInitCallback != null) mLeyoGameInitCallback.onInitialized(true);
                    break;
                case GET_USER_AGENT:
                    //获取用户浏览器userAgent
                    mUserAgent = BasicInfoUtil.getUserAgent(mActivity);
                    LeyoLogUtil.logI("LeyoCore initSDK userAgent\n" + mUserAgent);
                    break;
            }

        }
    };

    /**
     * 登录中回调结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to both login helpers, Facebook first and Google second.
        LeyoFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        LeyoGoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private ActivityLifeCycle mActivityLifeCycle;

    public void registerLifeCycle(Activity activity) {
        // The null check runs on the caller's thread while the assignment is posted to the UI
        // thread, so the guard takes effect only once the posted runnable has run.
        if (activity != null && mActivityLifeCycle == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityLifeCycle = new ActivityLifeCycle();
                    // Registering on the Application makes the observer receive callbacks for
                    // every Activity in the app, not just this one.
                    activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycle);
                }
            });
        }
    }

    public void unregisterLifeCycle(Activity activity) {
        if (activity != null && mActivityLifeCycle != null) {
            // mActivityLifeCycle is not cleared here, so a later registerLifeCycle call will not
            // register it again.
            activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycle);
        }
    }

    public String getOaid() {
        return "";
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }
}
