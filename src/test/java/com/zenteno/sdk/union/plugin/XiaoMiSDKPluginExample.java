/*
 * Plays the game's side against the plugin under Robolectric, using the MiCommplatform stub and a
 * local UnionLoginServer. start wires meta-data, lifecycle and listener in the order a game would,
 * and turns each listener call into a line passed to a Consumer. run then logs in, reports a role,
 * pays and exits in sequence, printing each outcome. The login result is waited for up to ten
 * seconds, while the pay result is expected to be queued already when pay returns.
 */
package com.zenteno.sdk.union.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zenteno.sdk.union.api.PayInfo;
import com.zenteno.sdk.union.api.RoleInfo;
import com.zenteno.sdk.union.bridge.OnSDKPluginListener;
import com.zenteno.sdk.union.bridge.UserInfo;
import com.zenteno.sdk.union.server.UnionLoginServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does a game's part with the plug-in under Robolectric, and prints each result. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiSDKPluginExample {

    /** Joins the plugin as a game does; each result goes to out. */
    static XiaoMiSDKPlugin start(UnionLoginServer server, Consumer<String> out) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("USDK_VERIFY_URL", server.getUrl());
        // Writes the server URL into the shadow package manager's meta-data, which is where
        // tokenVerify looks it up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        XiaoMiSDKPlugin plugin = new XiaoMiSDKPlugin(app);
        // The application hook runs before init, matching the order in which a game calls them.
        plugin.onApplicationCreate(app);
        plugin.onUSDKInit();
        // The listener has to be in place before login or pay, because the notify calls use it
        // without a null check.
        plugin.setOnSDKPluginListener(new OnSDKPluginListener() {
            @Override
            public void onLoginSuccess(UserInfo user) {
                out.accept("login success: userId " + user.getUserId() + ", token " + user.getToken());
            }

            @Override
            public void onLoginFailed(String msg) {
                out.accept("login failed: " + msg);
            }

            @Override
            public void onPaySuccess() {
                out.accept("pay success");
            }

            @Override
            public void onPayCancel() {
                out.accept("pay cancelled");
            }

            @Override
            public void onPayFailed(String msg) {
                out.accept("pay failed: " + msg);
            }
        });
        return plugin;
    }

    @Test
    public void run() throws Exception {
        // Sends Log output, including the plugin's debug lines, to standard output.
        ShadowLog.stream = System.out;
        UnionLoginServer server = new UnionLoginServer();
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        XiaoMiSDKPlugin plugin = start(server, results::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub's miLogin passes this account to the plugin as the signed-in Mi user.
        MiCommplatform.getInstance().account = new MiAccountInfo("10086", "session-1", "player");

        plugin.login(activity);
        System.out.println(results.poll(10, TimeUnit.SECONDS));
        // Holds a user only if login succeeded; after a failed login this line throws
        // NullPointerException.
        System.out.println("current user: " + plugin.getCurrentUser().getUserId());

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        plugin.onReportRoleInfo(role);
        // The cache fields are read directly; the test lives in the plugin's package.
        System.out.println("role reported: roleId " + plugin.mCacheRoleId + ", serverId " + plugin.mCacheServerId);

        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData("{\"attach\":\"A1\",\"money\":\"600\"}");
        plugin.pay(activity, payInfo);
        // The stub's default payCode of -18003 means this prints the pay-failed line.
        System.out.println(results.poll());

        // With the stub's default exitCode of 10001, the plugin finishes the open activities, so
        // the next line prints true.
        plugin.exit(activity, role, code -> System.out.println("exit: code " + code));
        System.out.println("exit: activity finishing " + activity.isFinishing());
        server.stop();
    }
}
