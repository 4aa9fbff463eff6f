/*
 * Drives the account screens through Robolectric: registration, phone login, forgot password, the
 * login-or-register chooser, and QQ and WeChat sign-in. Each test runs against a BackendServer
 * that setUp starts fresh and tearDown stops. Input goes in with type and click, and replies
 * arrive asynchronously, so each step waits with idleUntil for a toast or for the screen to finish
 * before it asserts. Results are read from three places: the toast, the preferences that flag()
 * returns, and the server's account row from userRow(). The ShareSDK sign-in identities live in
 * static state, so tearDown clears them to keep one test's sign-in out of the next.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.click;
import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.toast;
import static com.zenvenor.thirteen.Screens.type;
import static com.zenvenor.thirteen.Screens.userRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.zenvenor.thirteen.activity.MineForgetPwdActivity;
import com.zenvenor.thirteen.activity.MineLoginOrRegistActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.activity.MineRegestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Eleven digits starting with 1, a number the screens accept; the tests use "12345" and the
     * ten-digit "1380013800" where a rejection is wanted.
     */
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so codes and accounts issued in one test are not seen by another.
        server = BackendServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // setIdentity with a null user id removes the entry from the stub's static map; without
        // this, a QQ or WeChat identity set by one test would still sign in during later tests.
        ShareSDK.setIdentity(QQ.NAME, null, null);
        ShareSDK.setIdentity(Wechat.NAME, null, null);
    }

    @Test
    public void registrationWithCodeLogsIn() throws Exception {
        MineRegestActivity reg = Robolectric.buildActivity(MineRegestActivity.class).setup().get();
        type(reg, R.id.et_regest_phonenum, PHONE);
        click(reg, R.id.btn_regest_getyzm);
        // The button's countdown text, ending in 秒, is checked only once the send-code reply has
        // come back.
        idleUntil(() -> "验证码已发送".equals(toast()));
        assertTrue(((Button) reg.findViewById(R.id.btn_regest_getyzm)).getText().toString().endsWith("秒"));
        // Types a code that is sure to be wrong: "111111" if the server issued "000000", otherwise
        // "000000".
        type(reg, R.id.et_regest_writeyzm, "000000".equals(server.codeFor(PHONE)) ? "111111" : "000000");
        type(reg, R.id.et_regest_writepwd, "abc123");
        click(reg, R.id.iv_regest_regest);
        idleUntil(() -> "验证码错误".equals(toast()));
        // A rejected code leaves the screen open for another try.
        assertFalse(reg.isFinishing());

        type(reg, R.id.et_regest_writeyzm, server.codeFor(PHONE));
        // The code is right now, but "abc" is too short for the 6-20 rule, so only the password
        // check can refuse it.
        type(reg, R.id.et_regest_writepwd, "abc");
        click(reg, R.id.iv_regest_regest);
        idleUntil(() -> "密码为6-20数字字母组合".equals(toast()));
        type(reg, R.id.et_regest_writepwd, "abc123");
        click(reg, R.id.iv_regest_regest);
        idleUntil(reg::isFinishing);
        assertEquals("注册成功", toast());
        // The default is 2, so an absent key cannot pass as a logged-in 1.
        assertEquals(1, flag().getInt("isLogin", 2));
        assertEquals(PHONE, flag().getString("phone", null));
        // The id stored on the device must be the one the server gave the new account.
        assertEquals(flag().getString("id", null), userRow().getString("id"));
        assertEquals(PHONE, userRow().getString("phone"));
    }

    @Test
    public void registrationChecksItsFields() throws Exception {
        MineRegestActivity reg = Robolectric.buildActivity(MineRegestActivity.class).setup().get();
        // These refusals come back without waiting on the server, so each toast is asserted
        // straight after its click with no idleUntil.
        click(reg, R.id.iv_regest_regest);
        assertEquals("手机号或验证码或密码为空", toast());
        type(reg, R.id.et_regest_phonenum, "12345");
        click(reg, R.id.btn_regest_getyzm);
        assertEquals("手机号输入有误", toast());
        // An ill-formed number must not lead the server to issue any code.
        assertNull(server.codeFor("12345"));
    }

    @Test
    public void phoneLoginChecksPasswordAndStoresTheAccount() throws Exception {
        Screens.register(server, PHONE, "abc123");
        // Clearing the preferences means everything asserted below was written by this login.
        flag().edit().clear().commit();
        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        type(login, R.id.et_login_phonenum, PHONE);
        type(login, R.id.et_login_phonepwd, "wrong1");
        click(login, R.id.iv_login_login);
        idleUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_phonepwd, "abc123");
        click(login, R.id.iv_login_login);
        idleUntil(login::isFinishing);
        assertEquals("登录成功", toast());
        // Type "1" marks a phone login; the QQ test expects "qqOpenId" here instead.
        assertEquals("1", flag().getString("type", null));
        assertEquals(1, flag().getInt("isLogin", 2));
        assertEquals("abc123", flag().getString("password", null));
        assertEquals(PHONE, userRow().getString("phone"));
    }

    @Test
    public void loginScreenLinksToRegistrationAndChecksPhoneForForgot() throws Exception {
        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        // Ten digits, one short, so the forgot link refuses it and starts nothing.
        type(login, R.id.et_login_phonenum, "1380013800");
        click(login, R.id.tv_login_forget_phonenum);
        assertEquals("请输入正确的手机号", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        click(login, R.id.tv_right);
        assertEquals(MineRegestActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        type(login, R.id.et_login_phonenum, PHONE);
        click(login, R.id.tv_login_forget_phonenum);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals("2", forgot.getStringExtra("type"));

        // The reset screen is built from the forgot intent, so it gets the same extras; no phone
        // is typed on it, yet the code asked for belongs to PHONE.
        MineForgetPwdActivity reset = Robolectric.buildActivity(MineForgetPwdActivity.class, forgot).setup().get();
        click(reset, R.id.btn_updatapwd_getyzm);
        idleUntil(() -> "验证码已发送".equals(toast()));
        type(reset, R.id.et_updatapwd_writeyzm, server.codeFor(PHONE));
        type(reset, R.id.et_updatapwd_pwdnew, "new456");
        click(reset, R.id.iv_updatapwd_confirm);
        idleUntil(reset::isFinishing);
        assertEquals("修改成功", toast());
        // After the save, the reset screen sends the user back to phone login.
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // A fresh login shows the change took effect on the server: the old password is now
        // refused and the new one accepted.
        login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        type(login, R.id.et_login_phonenum, PHONE);
        type(login, R.id.et_login_phonepwd, "abc123");
        click(login, R.id.iv_login_login);
        idleUntil(() -> "密码错误".equals(toast()));
        type(login, R.id.et_login_phonepwd, "new456");
        click(login, R.id.iv_login_login);
        idleUntil(login::isFinishing);
    }

    @Test
    public void chooserOpensLoginAndRegistration() {
        Activity chooser = Robolectric.buildActivity(MineLoginOrRegistActivity.class).setup().get();
        click(chooser, R.id.tv_login_phone);
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser = Robolectric.buildActivity(MineLoginOrRegistActivity.class).setup().get();
        click(chooser, R.id.btn_loginorregist_regest);
        assertEquals(MineRegestActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqSignInRefusedThenRetried() throws Exception {
        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        click(login, R.id.tv_minelogin_qq);
        // Taken right after the click, before the stub's posted callback runs, so this is the
        // dialog shown for this sign-in.
        Dialog progress = ShadowDialog.getLatestDialog();
        // With no QQ identity set, the stub answers onError; the dialog closing marks that, and
        // the screen stays open.
        idleUntil(() -> !progress.isShowing());
        assertFalse(login.isFinishing());

        // The retry's sign-in now completes with this id and nickname.
        ShareSDK.setIdentity(QQ.NAME, "qq-openid-1", "小明");
        click(login, R.id.tv_minelogin_qq);
        idleUntil(login::isFinishing);
        assertEquals("qqOpenId", flag().getString("type", null));
        assertEquals(1, flag().getInt("isLogin", 2));
        assertEquals("qq-openid-1", userRow().getString("qqOpenId"));
        assertEquals("小明", userRow().getString("nikename"));
    }

    @Test
    public void weChatSignInOnRegistrationNeedsWeChat() throws Exception {
        MineRegestActivity reg = Robolectric.buildActivity(MineRegestActivity.class).setup().get();
        click(reg, R.id.tv_mineregest_weixin);
        // Robolectric's package manager starts with no WeChat app installed, so this tap is
        // refused with a toast.
        assertEquals("您还没有安装微信客户端", toast());

        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm is enough to pass the check on the retry.
        shadowOf(app.getPackageManager()).installPackage(weChatApp);
        ShareSDK.setIdentity(Wechat.NAME, "wx-openid-1", "小红");
        click(reg, R.id.tv_mineregest_weixin);
        idleUntil(reg::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("wx-openid-1", userRow().getString("wxOpenId"));
    }
}
