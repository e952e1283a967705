/*
 * The union bridge that a channel plugin extends; results reach the game's OnSDKPluginListener.
 */
package com.zenteno.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.zenteno.sdk.union.api.OnExitListener;
import com.zenteno.sdk.union.api.PayInfo;
import com.zenteno.sdk.union.api.RoleInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Tracks the open activities through lifecycle callbacks registered in the constructor, so
 * getCurrentActivity and finishAllActivity work without the subclass forwarding anything. Results
 * reach the game only through the notify methods, which call the single listener.
 */
public abstract class AbsSDKPlugin {

    /**
     * Tag for debug output; the tests read the logs under this tag.
     */
    private static final String TAG = "USDK";
    /**
     * Used only by tokenVerify, to read the application's meta-data.
     */
    private final Context mContext;
    /** The open activities, oldest first. */
    private final List<Activity> mActivities = new CopyOnWriteArrayList<>();
    /**
     * Must be set before any notify call, because those calls use it with no null check.
     */
    private OnSDKPluginListener mListener;
    /**
     * Volatile, so a user that setCurrentUser stores on one thread is seen by getCurrentUser on
     * another.
     */
    private volatile UserInfo mCurrentUser;

    /**
     * The cast requires the context's application to be an Application. Only activities created
     * after this call are tracked, so the plugin must be built before the game's first activity.
     */
    public AbsSDKPlugin(Context context) {
        mContext = context;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        mActivities.add(activity);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        mActivities.remove(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onBackPressed(Activity activity);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener);

    public void setOnSDKPluginListener(OnSDKPluginListener listener) {
        mListener = listener;
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Only the subclass sets the user; getCurrentUser returns null until it does.
     */
    protected void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        mListener.onLoginSuccess(userInfo);
    }

    protected void notifyLoginFailed(String msg) {
        mListener.onLoginFailed(msg);
    }

    protected void notifyPaySuccess() {
        mListener.onPaySuccess();
    }

    protected void notifyPayCancel() {
        mListener.onPayCancel();
    }

    protected void notifyPayFailed(String msg) {
        mListener.onPayFailed(msg);
    }

    /** The newest open activity, or null when none is open. */
    protected Activity getCurrentActivity() {
        // Reading the size first means that with [A, B] the size is 2 and index 1 gives B. An
        // empty list gives null rather than an index of -1.
        int size = mActivities.size();
        return size == 0 ? null : mActivities.get(size - 1);
    }

    /**
     * finish only asks each activity to close. Each one leaves the list later, when
     * onActivityDestroyed runs.
     */
    protected void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }

    protected void killProcess() {
        // Ends this very process, so no code after this call in the caller runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void debug(String msg) {
        Log.d(TAG, msg);
    }

    /** Posts the params and the extension, form-encoded, to the union login server at USDK_VERIFY_URL. */
    protected TokenVerifyResponse tokenVerify(Activity activity, String extension, Hashtable<String, Object> params)
            throws Exception {
        // Reads USDK_VERIFY_URL at call time from the application meta-data, which the test
        // harness injects before building the plugin. An unknown package name throws
        // NameNotFoundException.
        Bundle metaData = mContext.getPackageManager().getApplicationInfo(
                mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Builds a form body. For example, extension "e" and params {uid=42, session=s1} give
        // "extension=e&uid=42&session=s1". The order of params follows the Hashtable's iteration,
        // not insertion order. URLEncoder.encode throws on a null extension.
        StringBuilder form = new StringBuilder("extension=").append(URLEncoder.encode(extension, "UTF-8"));
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // For an http URL, turning on output makes the request a POST.
        URLConnection connection = new URL(metaData.getString("USDK_VERIFY_URL")).openConnection();
        connection.setDoOutput(true);
        // The body has to be fully written and closed before getInputStream, which sends the
        // request and waits for the answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // A body that is not JSON throws JSONException. A connection failure or an HTTP error
            // status throws IOException from getInputStream. Either way the exception propagates
            // to the caller.
            return new TokenVerifyResponse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // optString turns a missing key into "" rather than null, so a failed answer yields a
        // UserInfo with empty fields.
        return new UserInfo(response.json.optString("userId"), response.json.optString("token"));
    }

    /** The union login server's JSON answer to tokenVerify; code 0 is success. */
    public static class TokenVerifyResponse {
        private final JSONObject json;

        private TokenVerifyResponse(JSONObject json) {
            this.json = json;
        }

        public boolean isSuccess() {
            // The default of -1 makes an answer with no code count as failure. For example,
            // {"code":1,"msg":"uid or session is empty"} gives false, and getRespMsg returns that
            // msg.
            return json.optInt("code", -1) == 0;
        }

        public String getRespMsg() {
            return json.optString("msg");
        }
    }

    public interface OnEventChainListener {
    }
}
