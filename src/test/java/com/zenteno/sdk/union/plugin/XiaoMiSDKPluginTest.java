/*
 * Checks the plugin's login, pay, role report, exit and lifecycle logging against the
 * MiCommplatform stub and a local UnionLoginServer. Listener results go into one queue, and each
 * helper reads exactly one entry from it. Because the stub is a singleton, setUp resets its result
 * codes before every test, and each test gets a fresh server on a new free port.
 */
package com.zenteno.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zenteno.sdk.union.api.PayInfo;
import com.zenteno.sdk.union.api.RoleInfo;
import com.zenteno.sdk.union.bridge.UserInfo;
import com.zenteno.sdk.union.server.UnionLoginServer;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiSDKPluginTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * The same instance is shared by every test, so any field a test changes stays changed unless
     * setUp resets it.
     */
    private final MiCommplatform sdk = MiCommplatform.getInstance();
    private UnionLoginServer server;
    private XiaoMiSDKPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new UnionLoginServer();
        // These reset values equal the stub's initial ones, which undoes any changes left by an
        // earlier test.
        sdk.loginCode = 0;
        sdk.payCode = -18003;
        sdk.exitCode = 10001;
        plugin = XiaoMiSDKPluginExample.start(server, results::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String login(String uid, String session) throws InterruptedException {
        sdk.account = new MiAccountInfo(uid, session, "player");
        plugin.login(activity);
        // Returns null after the timeout, so a missing callback makes the assertion fail instead
        // of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private String pay(String serverPayData) {
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(serverPayData);
        plugin.pay(activity, payInfo);
        // Does not wait, so the pay result must have been delivered before pay returns.
        return results.poll();
    }

    @Test
    public void loginVerifiedByServerSetsCurrentUser() throws Exception {
        String result = login("42", "s1");
        UserInfo user = plugin.getCurrentUser();
        // The server prefixes "mi_" to the uid, giving mi_42. The token is a UUID derived from
        // "42:s1" rather than a fixed text, so it is read back from the user.
        assertEquals("login success: userId mi_42, token " + user.getToken(), result);
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void loginFailuresGiveTheirTexts() throws Exception {
        // The server rejects the empty session, and the plugin passes the server's msg through
        // unchanged.
        assertEquals("login failed: uid or session is empty", login("42", ""));
        // With the server stopped, the connection fails and the plugin reports its own failure
        // text.
        server.stop();
        assertEquals("login failed: 登录失败.", login("42", "s1"));
        // Each row pairs a stub loginCode with the text the plugin is expected to report for it.
        String[][] codes = {{"-12", "取消登录"}, {"-18006", "正在执行，请不要重复操作"}, {"-102", "登陆失败"}, {"7", "登陆失败!"}};
        for (String[] code : codes) {
            sdk.loginCode = Integer.parseInt(code[0]);
            assertEquals("login failed: " + code[1], login("42", "s1"));
        }
    }

    @Test
    public void payOutcomesByCodeAndData() {
        sdk.payCode = 0;
        // The JSON keys map onto the buy info: attach becomes the order id, CpUserInfo the user
        // info, and money the int amount.
        assertEquals("pay success", pay("{\"attach\":\"A1\",\"money\":\"600\",\"CpUserInfo\":\"cp\"}"));
        assertEquals("A1", sdk.lastBuyInfo.getCpOrderId());
        assertEquals("cp", sdk.lastBuyInfo.getCpUserInfo());
        assertEquals(600, sdk.lastBuyInfo.getAmount());
        // Both -12 and -18004 are expected to count as a cancel, while -18003 counts as a failure.
        String[][] codes = {{"-12", "pay cancelled"}, {"-18004", "pay cancelled"}, {"-18003", "pay failed: 购买失败"}};
        for (String[] code : codes) {
            sdk.payCode = Integer.parseInt(code[0]);
            assertEquals(code[1], pay("{\"money\":\"600\"}"));
        }
        assertEquals("pay failed: server pay data is null", pay(""));
        // Non-numeric money surfaces as the parse error's own message.
        assertEquals("pay failed: For input string: \"six\"", pay("{\"money\":\"six\"}"));
    }

    @Test
    public void roleReportCachesIds() {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId("r1");
        plugin.onReportRoleInfo(roleInfo);
        assertEquals("r1", plugin.mCacheRoleId);
        // A serverId that was never set is cached as "", not null.
        assertEquals("", plugin.mCacheServerId);
        plugin.onReportRoleInfo(null);
        // A null RoleInfo leaves the earlier cache in place.
        assertEquals("r1", plugin.mCacheRoleId);
    }

    @Test
    public void exitFinishesActivitiesOnlyOnConfirm() {
        // With 10000, the game's listener receives the code and no activity is finished.
        sdk.exitCode = 10000;
        plugin.exit(activity, null, code -> results.add("exit " + code));
        assertEquals("exit 10000", results.poll());
        assertFalse(activity.isFinishing());
        // With 10001, the activities are finished.
        sdk.exitCode = 10001;
        plugin.exit(activity, null, code -> {});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAndLifecycleHooksLog() {
        plugin.onCreate(activity);
        plugin.onStart(activity);
        plugin.onRestart(activity);
        plugin.onPause(activity);
        plugin.onResume(activity);
        plugin.onStop(activity);
        plugin.onDestroy(activity);
        plugin.onNewIntent(activity, new Intent());
        plugin.onActivityResult(activity, 1, 0, null);
        plugin.onRequestPermissionsResult(activity, 1, null, null);
        plugin.onBackPressed(activity);
        plugin.logout(activity);
        // The first two entries come from start. The rest follow the call order above, one log
        // line per hook, all under TAG.
        assertEquals(List.of("onApplicationCreate", "onUSDKInit", "onCreate", "onStart", "onRestart", "onPause",
                "onResume", "onStop", "onDestroy", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onBackPressed", "logout"),
                ShadowLog.getLogsForTag("USDK").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void isPureNumberChecksEveryChar() {
        assertTrue(XiaoMiSDKPlugin.isPureNumber("0123"));
        assertFalse(XiaoMiSDKPlugin.isPureNumber("12a"));
        // The empty string counts as a pure number, since it has no character to fail the check.
        assertTrue(XiaoMiSDKPlugin.isPureNumber(""));
    }
}
