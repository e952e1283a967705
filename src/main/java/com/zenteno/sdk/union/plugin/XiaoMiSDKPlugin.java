/*
 * Adapts the MiCommplatform game SDK to the AbsSDKPlugin bridge, so that login, payment, role
 * reporting and exit requests from the union layer become MiCommplatform calls whose result codes
 * are turned into the bridge's notify callbacks. Login runs miLogin, and on code 0 hands the uid
 * and session to tokenCheck, which verifies them on a background thread before setting the current
 * user. Payment reads the order id, amount and user info from the server-supplied JSON in PayInfo.
 * Role reports cache the role and server ids in public fields. The Activity and Application
 * lifecycle hooks only log.
 */
package com.zenteno.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.zenteno.sdk.union.api.OnExitListener;
import com.zenteno.sdk.union.api.PayInfo;
import com.zenteno.sdk.union.api.RoleInfo;
import com.zenteno.sdk.union.bridge.AbsSDKPlugin;
import com.zenteno.sdk.union.bridge.UserInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class XiaoMiSDKPlugin extends AbsSDKPlugin {

    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;
    /**
     * Filled by onReportRoleInfo with the last reported server id, or "" when it was empty; null
     * until the first non-null report.
     */
    public String mCacheServerId;
    /**
     * Same rule as mCacheServerId, for the role id.
     */
    public String mCacheRoleId;
    /**
     * Overwritten by every exit call, so only the latest caller's listener is held.
     */
    private OnExitListener mOnCpExitListener;
    private OnEventChainListener mOnLoginEventChainListener;

    public XiaoMiSDKPlugin(Context context) {
        super(context);
    }


    /**
     * Every lifecycle hook from here to onBackPressed only writes a debug line and forwards
     * nothing to MiCommplatform.
     */
    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
    }


    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }


    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
    }


    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }


    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }


    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }


    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }


    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }


    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }


    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }


    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }


    /**
     * Calls onUserAgreed before miLogin on every login. The outcome arrives in finishLoginProcess,
     * where code 0 goes on to server verification and every other code ends in notifyLoginFailed:
     * -12 is reported as a cancel, -18006 as a login already in progress, and -102 or any unlisted
     * code as a failure.
     */
    @Override
    public void login(Activity activity) {
        debug("login");
        MiCommplatform.getInstance().onUserAgreed(activity);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                debug("finishLoginProcess -> code = " + i);
                switch (i) {
                    case 0:
                        // 登录成功
                        miAccountInfo.getUid();
                        debug("登录成功" + "\n" +
                                "uid:" + miAccountInfo.getUid() + "\n" +
                                "sessionId:" + miAccountInfo.getSessionId() + "\n" +
                                "nikeName:" + miAccountInfo.getNikename());
                        // Success is not reported here; tokenCheck reports success or failure only
                        // after the uid and session have been verified.
                        tokenCheck(miAccountInfo.getUid(), miAccountInfo.getSessionId());
                        break;

                    case -102:
                        notifyLoginFailed("登陆失败");
                        break;// 登录失败
                    case -12:
                        notifyLoginFailed("取消登录");// 取消登录
                        break;
                    case -18006:
                        notifyLoginFailed("正在执行，请不要重复操作");// 登录操作正在进行中
                        break;
                    default:
                        notifyLoginFailed("登陆失败!");
                        break;
                }
            }
        });
    }


    @Override
    public void logout(Activity activity) {
        debug("logout");
    }


    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");
        String srvPayData = payInfo.getServerPayData();
        // Null or empty server data fails at once, before any JSON parsing or MiCommplatform call.
        if (TextUtils.isEmpty(srvPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        try {
            // 小米所需字段
            JSONObject srvJsonObj = new JSONObject(srvPayData);
            // optString returns "" for an absent key, so a missing attach gives an empty order id,
            // and a missing money makes parseInt below throw.
            String attach = srvJsonObj.optString("attach");
            String money = srvJsonObj.optString("money");
            String CpUserInfo = srvJsonObj.optString("CpUserInfo", "");

            String productName = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "";
            String productId = !TextUtils.isEmpty(payInfo.getProductId()) ? payInfo.getProductId() : "";
            String serverId = !TextUtils.isEmpty(payInfo.getServerId()) ? payInfo.getServerId() : "";
            String serverName = !TextUtils.isEmpty(payInfo.getServerName()) ? payInfo.getServerName() : "";
            String roleId = !TextUtils.isEmpty(payInfo.getRoleId()) ? payInfo.getRoleId() : "";
            String roleName = !TextUtils.isEmpty(payInfo.getRoleName()) ? payInfo.getRoleName() : "";
            String roleLevel = !TextUtils.isEmpty(payInfo.getRoleLevel()) ? payInfo.getRoleLevel() : "";

            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(attach);
            miBuyInfo.setCpUserInfo(CpUserInfo);
            // The amount is the money string parsed as an int. For example,
            // {"attach":"A1","money":"600"} gives order id A1 and amount 600. An empty or
            // non-numeric money throws NumberFormatException, which the catch turns into
            // notifyPayFailed with the exception's message.
            miBuyInfo.setAmount(Integer.parseInt(money));
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    // 0 is the only success. Codes -12 and -18004 both map to notifyPayCancel, and
                    // every other code, listed or not, ends in notifyPayFailed with its own text.
                    switch (code) {
                        case 0:
                            // 购买成功
                            debug("购买成功");
                            notifyPaySuccess();
                            break;
                        case -12:
                        case -18004:
                            // 取消购买
                            debug("取消购买");
                            notifyPayCancel();
                            break;
                        case -18003:
                            debug("购买失败");
                            notifyPayFailed("购买失败");
                            break;
                        case -18006:
                            debug("正在执行，不要重复操作");
                            notifyPayFailed("正在执行，不要重复操作");
                            break;
                        case -18005:
                            debug("您已经购买过，无需购买");
                            notifyPayFailed("您已经购买过，无需购买");
                            break;
                        case -102:
                            // 未登录
                            debug("您还没有登录，请先登录");
                            notifyPayFailed("您还没有登录，请先登录");
                            break;
                        default:
                            notifyPayFailed("购买失败!");
                            break;
                    }
                }
            });


        } catch (Exception e) {
            // Catches JSON and number parsing errors alike; an exception without a message falls
            // back to a generic failure text.
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            notifyPayFailed(TextUtils.isEmpty(e.getMessage()) ? "支付失败." : e.getMessage());
        }
    }


    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null) {
            debug("LdSdkManger.onReportRoleInfo->" + roleInfo.getType());
        } else {
            debug("LdSdkManger.onReportRoleInfo->roleInfo is null");
            return;
        }

        // Empty or null ids are stored as "", so after any non-null report both cache fields are
        // non-null.
        mCacheRoleId = !TextUtils.isEmpty(roleInfo.getRoleId()) ? roleInfo.getRoleId() : "";
        mCacheServerId = !TextUtils.isEmpty(roleInfo.getServerId()) ? roleInfo.getServerId() : "";

        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(Activity activity, final RoleInfo roleInfo, OnExitListener onExitListener) {
        debug("退出");
        this.mOnCpExitListener = onExitListener;

        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int i) {
                debug("onExit -> code = " + i);
                mOnCpExitListener.onExit(i);
                // Only code 10001 finishes all activities and kills the process; any other code
                // leaves the app running.
                if (i == 10001) {
                    // sdk退出游戏
                    finishAllActivity();
                    killProcess();
                }
            }
        });
    }

    /**
     * Runs tokenVerify on a newly started thread, so the login notify callbacks fire from that
     * thread, not from the one that delivered finishLoginProcess. A null response or any exception
     * becomes the generic "登录失败." failure, while a response that is not a success forwards its own
     * message.
     */
    private void tokenCheck(final String uid, final String session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> pParames = new Hashtable<>();
                    pParames.put("uid", uid);
                    pParames.put("session", session);
                    // The current activity is read when the thread runs, not captured when login
                    // began.
                    TokenVerifyResponse response = tokenVerify(getCurrentActivity(), "", pParames);
                    if (response != null) {
                        if (response.isSuccess()) {
                            // The user is stored as current before listeners are told of the
                            // success, so they can already read it.
                            UserInfo userInfo = createUsdkUserInfo(response);
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            notifyLoginFailed(response.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    private void reportRoleInfo(RoleInfo roleInfo) {
        // Here roleInfo has already been null-checked by onReportRoleInfo, so on that path only a
        // missing current activity can stop it.
        if (roleInfo == null || getCurrentActivity() == null) {
            return;
        }
        String serverId = !TextUtils.isEmpty(roleInfo.getServerId()) ? roleInfo.getServerId() : "";
        String serverName = !TextUtils.isEmpty(roleInfo.getServerName()) ? roleInfo.getServerName() : "";

        String roleId = !TextUtils.isEmpty(roleInfo.getRoleId()) ? roleInfo.getRoleId() : "";
        String roleName = !TextUtils.isEmpty(roleInfo.getRoleName()) ? roleInfo.getRoleName() : "";
        String roleLevel = !TextUtils.isEmpty(roleInfo.getRoleLevel()) ? roleInfo.getRoleLevel() : "";
        String rolePower = !TextUtils.isEmpty(roleInfo.getRolePower()) ? roleInfo.getRolePower() : "";
    }


    public enum SDKInitState {
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAIL
    }

    /**
     * Returns true only when every char passes Character.isDigit. An empty string therefore yields
     * true, and a null string throws NullPointerException. isDigit also accepts digits from
     * non-Latin scripts, so such strings count as pure numbers too.
     */
    public static boolean isPureNumber(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
