/*
 * Drives the account screens with Robolectric against a BackendServer that is started for each
 * test and used as the HTTP proxy. Each test checks toasts, on-screen text, the stored user row
 * and the saved flags. Most tests register a user through Screens first; tests that move between
 * screens read the intent each screen started and build the next activity from it. ShareSDK
 * identities decide whether QQ and WeChat logins and binds succeed, and they are cleared after
 * every test.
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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.zenvenor.thirteen.activity.BoundPhoneActivity;
import com.zenvenor.thirteen.activity.FeedBackActivity;
import com.zenvenor.thirteen.activity.GradeForUsActivity;
import com.zenvenor.thirteen.activity.MainUpdataPwdActivity;
import com.zenvenor.thirteen.activity.MineFriendsActivity;
import com.zenvenor.thirteen.activity.MineMessageActivity;
import com.zenvenor.thirteen.activity.MineMessageDetailActivity;
import com.zenvenor.thirteen.activity.MinePersionalDataActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.activity.MineUpdataNameActivity;
import com.zenvenor.thirteen.activity.MineUseActivity;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.http.NetConfig;
import com.zenvenor.thirteen.util.PuzzleUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.table.DbModel;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import standin.BackendServer;

/** The account screens: personal data, nickname, password, phone, messages, invite, feedback, rate us, how-to. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13900139000";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so registered users and codes do not carry over between
        // tests.
        server = BackendServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // A null identity makes a QQ bind fail, which the first half of bindsQqThenWeChat relies
        // on; clearing both identities keeps one test's identity out of the next.
        ShareSDK.setIdentity(QQ.NAME, null, null);
        ShareSDK.setIdentity(Wechat.NAME, null, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The personal data screen as the Mine hub opens it for the logged-in user. */
    private MinePersionalDataActivity personalData() throws Exception {
        // The extras come from the stored row, so the screen shows what registration saved.
        DbModel user = userRow();
        Intent intent = new Intent(app, MinePersionalDataActivity.class)
                .putExtra("nikename", user.getString("nikename")).putExtra("phone", user.getString("phone"))
                .putExtra("headImg", user.getString("headImg")).putExtra("qqOpenId", user.getString("qqOpenId"))
                .putExtra("wxOpenId", user.getString("wxOpenId"));
        return Robolectric.buildActivity(MinePersionalDataActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from Robolectric's record, so the next call
        // sees the following one. If nothing was started it returns null and the assertion line
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void personalDataShowsTheUserAndUploadsANewAvatar() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MinePersionalDataActivity data = personalData();
        // Registering with a phone number leaves the nickname equal to that number.
        assertEquals(PHONE, text(data, R.id.tv_persondata_nicheng));
        assertEquals(PHONE, text(data, R.id.tv_persondata_bangdingphone));
        assertEquals("未绑定", text(data, R.id.tv_persondata_bangdingqq));

        File picture = new File(app.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // After deviceHolds, the album lists this picture, which the count of one below checks.
        Screens.deviceHolds(picture);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(data, R.id.iv_persiondata_touxiang);
        Intent pick = next(data, AlbumSelectActivity.class);
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gv_album);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Result code 1 and the "file_path" extra are what the personal data screen is handed in
        // the next step.
        assertEquals(1, shadowOf(album).getResultCode());
        assertEquals(picture.getPath(), shadowOf(album).getResultIntent().getStringExtra("file_path"));

        // Passing the album's result to the data screen starts the upload; the row then holds the
        // path the server gave the first upload.
        shadowOf(data).receiveResult(pick, 1, shadowOf(album).getResultIntent());
        idleUntil(() -> "修改成功".equals(toast()));
        assertEquals("/upload/headImg/1.png", userRow().getString("headImg"));
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MinePersionalDataActivity data = personalData();
        click(data, R.id.tv_persondata_nicheng);
        Intent edit = next(data, MineUpdataNameActivity.class);
        // The edit screen receives the current nickname under "name".
        assertEquals(PHONE, edit.getStringExtra("name"));
        MineUpdataNameActivity name = Robolectric.buildActivity(MineUpdataNameActivity.class, edit).setup().get();
        type(name, R.id.et_updata_name, "阿明");
        click(name, R.id.iv_updata_name_sure);
        idleUntil(name::isFinishing);
        assertEquals("阿明", userRow().getString("nikename"));
        // The data screen's own label shows the new name without the screen being rebuilt.
        assertEquals("阿明", text(data, R.id.tv_persondata_nicheng));
    }

    @Test
    public void bindsQqThenWeChat() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MinePersionalDataActivity data = personalData();
        click(data, R.id.tv_persondata_bangdingqq);
        // No QQ identity is set yet, so the first tap must fail.
        idleUntil(() -> "绑定失败".equals(toast()));

        ShareSDK.setIdentity(QQ.NAME, "qq-openid-7", "小明");
        click(data, R.id.tv_persondata_bangdingqq);
        idleUntil(() -> "修改成功".equals(toast()));
        assertEquals("已绑定", text(data, R.id.tv_persondata_bangdingqq));
        assertEquals("qq-openid-7", userRow().getString("qqOpenId"));
        // Binding QQ leaves the WeChat id unset.
        assertNull(userRow().getString("wxOpenId"));

        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the WeChat client appear installed; this
        // is the package name Tool.isWeixinAvilible looks for.
        shadowOf(app.getPackageManager()).installPackage(weChatApp);
        ShareSDK.setIdentity(Wechat.NAME, "wx-openid-7", "小明");
        // Clears the earlier "修改成功" toast so the wait below can only end on the WeChat bind's own
        // toast.
        ShadowToast.reset();
        click(data, R.id.tv_persondata_bangdingweixin);
        idleUntil(() -> "修改成功".equals(toast()));
        assertEquals("wx-openid-7", userRow().getString("wxOpenId"));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MinePersionalDataActivity data = personalData();
        // Fills the three static poster id lists so the test can see the logout empty them.
        PuzzleUtils.buyPosterIdList.add("p3");
        PuzzleUtils.collectPosterIdList.add("p1");
        PuzzleUtils.noCollectPosterIdList.add("p2");
        click(data, R.id.iv_persondata_unlogin);
        idleUntil(data::isFinishing);
        assertTrue(PuzzleUtils.buyPosterIdList.isEmpty() && PuzzleUtils.collectPosterIdList.isEmpty()
                && PuzzleUtils.noCollectPosterIdList.isEmpty());
        assertEquals("退出成功", toast());
        // The default of 2 differs from the expected 0, so a missing key fails the check instead
        // of passing it.
        assertEquals(0, flag().getInt("isLogin", 2));
        assertNull(flag().getString("id", null));
        assertNull(userRow());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MainUpdataPwdActivity pwd = Robolectric.buildActivity(MainUpdataPwdActivity.class).setup().get();
        type(pwd, R.id.et_updata_oldpwd, "wrong1");
        type(pwd, R.id.et_updata_newpwd, "new789");
        // Port 1 makes the proxied request fail and brings up the network error toast; useAsProxy
        // then points requests back at the server.
        System.setProperty("http.proxyPort", "1");
        click(pwd, R.id.iv_upadta_sure);
        idleUntil(() -> "网络请求失败，请检查您的网络".equals(toast()));
        server.useAsProxy();
        click(pwd, R.id.iv_upadta_sure);
        idleUntil(() -> "原密码错误".equals(toast()));
        assertFalse(pwd.isFinishing());
        type(pwd, R.id.et_updata_oldpwd, "abc123");
        click(pwd, R.id.iv_upadta_sure);
        idleUntil(pwd::isFinishing);
        // The saved password is the new one, and the login below shows that the server accepts it
        // too.
        assertEquals("new789", flag().getString("password", null));

        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        type(login, R.id.et_login_phonenum, PHONE);
        type(login, R.id.et_login_phonepwd, "new789");
        click(login, R.id.iv_login_login);
        idleUntil(login::isFinishing);
        assertEquals("登录成功", toast());
    }

    /** Keeps the last User that a screen posts to the Mine hub. */
    public static class Hub {
        /**
         * Holds the last posted user; it stays null until a post arrives.
         */
        User user;

        @Subscribe
        public void onUser(User posted) {
            user = posted;
        }
    }

    @Test
    public void bindsAPhoneWithItsCode() throws Exception {
        MinePhoneLoginActivity login = Robolectric.buildActivity(MinePhoneLoginActivity.class).setup().get();
        // A QQ login supplies the logged-in user that the bind screen acts on.
        ShareSDK.setIdentity(QQ.NAME, "qq-openid-8", "小红");
        click(login, R.id.tv_minelogin_qq);
        idleUntil(login::isFinishing);

        BoundPhoneActivity bind = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        type(bind, R.id.et_bangding_phonenum, PHONE);
        click(bind, R.id.btn_bangding_getyzm);
        idleUntil(() -> "验证码已发送".equals(toast()));
        // Once a code has been sent, the button shows a countdown ending in 秒.
        assertTrue(((Button) bind.findViewById(R.id.btn_bangding_getyzm)).getText().toString().endsWith("秒"));
        // Picks whichever of the two codes differs from the one the server issued, so the first
        // attempt is wrong whatever the server sent.
        type(bind, R.id.et_bangding_writeyzm, "000000".equals(server.codeFor(PHONE)) ? "111111" : "000000");
        type(bind, R.id.et_bangding_phonepwd, "pass12");
        click(bind, R.id.iv_bangding_sure);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());

        type(bind, R.id.et_bangding_writeyzm, server.codeFor(PHONE));
        Hub hub = new Hub();
        // The hub listens only around the successful confirm, so the User it keeps is the one the
        // bind posted.
        EventBus.getDefault().register(hub);
        click(bind, R.id.iv_bangding_sure);
        idleUntil(bind::isFinishing);
        EventBus.getDefault().unregister(hub);
        assertEquals("绑定成功", toast());
        assertEquals(PHONE, userRow().getString("phone"));
        // The posted user carries the same avatar path as the stored row.
        assertEquals(userRow().getString("headImg"), hub.user.getHeadImg());
        assertEquals(PHONE, flag().getString("phone", null));
        assertEquals("pass12", flag().getString("password", null));
    }

    @Test
    public void messagesListAndDetail() throws Exception {
        Screens.register(server, PHONE, "abc123");
        MineMessageActivity messages = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_message);
        // The list loads over the network, so the test waits for the server's two messages before
        // clicking.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent open = next(messages, MineMessageDetailActivity.class);
        MineMessageDetailActivity detail = Robolectric.buildActivity(MineMessageDetailActivity.class, open).setup().get();
        // The loaded URL ends with the second message's id, 2.
        assertEquals(NetConfig.URL_GET_MESSAGE_DETAIL + "2",
                shadowOf((WebView) detail.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void howToUseListAndPage() throws Exception {
        MineUseActivity use = Robolectric.buildActivity(MineUseActivity.class).setup().get();
        // The how-to screen reuses the message list's view id.
        ListView list = (ListView) use.findViewById(R.id.lv_message);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent open = next(use, MineMessageDetailActivity.class);
        MineMessageDetailActivity page = Robolectric.buildActivity(MineMessageDetailActivity.class, open).setup().get();
        // The first entry opens the same detail activity, which loads the how-to base URL followed
        // by id 1.
        assertEquals(NetConfig.URL_USE + "1", shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void invitesFriendsWithTheAppLink() throws Exception {
        MineFriendsActivity friends = Robolectric.buildActivity(MineFriendsActivity.class).setup().get();
        click(friends, R.id.tv_friends_weixin);
        // No WeChat package is installed in this test, so the WeChat button gives this toast.
        assertEquals("您还没有安装微信客户端", toast());
        click(friends, R.id.tv_friends_qq);
        idleUntil(() -> "QQ分享成功".equals(toast()));
        // The QQ share carries the app's download link as its title URL.
        assertEquals("http://app.photo-tool.example:8080/13/common/upload/app/phototool_1.0.apk",
                ShareSDK.getPlatform(QQ.NAME).lastShared().getTitleUrl());
    }

    @Test
    public void feedbackCountsAndSends() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(feedback, R.id.iv_option_comit);
        assertEquals("您还没有输入任何反馈", toast());
        ((EditText) feedback.findViewById(R.id.et_option)).getText().append("很好用");
        // The counter shows the characters typed against a limit of 200; "很好用" is three
        // characters.
        assertEquals("3/200", text(feedback, R.id.tv_option_num));
        click(feedback, R.id.iv_option_comit);
        idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
    }

    @Test
    public void rateUsLoadsItsPage() {
        GradeForUsActivity grade = Robolectric.buildActivity(GradeForUsActivity.class).setup().get();
        // The page loads when the screen is created, with no tap needed.
        assertEquals("http://pre.example/sampleapp",
                shadowOf((WebView) grade.findViewById(R.id.wv_grade)).getLastLoadedUrl());
    }
}
