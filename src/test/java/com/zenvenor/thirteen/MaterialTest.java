/*
 * Drives MaterialCenterActivity under Robolectric against a BackendServer that is started before
 * each test and stopped after it. The tests check grid labels, redirects to login, gold purchases
 * and the rows that downloads leave in the xUtils databases. Those databases persist between
 * tests, so setUp wipes the user table and the three download tables. The helper center builds the
 * screen and waits for the first page, label reads a cell's button text, download taps a cell and
 * then its pop-up's download button, and rows counts the rows a query matches in SqlUtil.db. The
 * paid tests register an account through Screens, then switch membership by editing the User row
 * directly, or change the stored gold through server.credit followed by a MineGoldActivity
 * refresh.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.popup;
import static com.zenvenor.thirteen.Screens.toast;
import static com.zenvenor.thirteen.Screens.userRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.MaterialCenterActivity;
import com.zenvenor.thirteen.activity.MineGoldActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.bean.DownLoadBean;
import com.zenvenor.thirteen.bean.DownLoadBeanItem;
import com.zenvenor.thirteen.bean.PhotoListModel;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.SqlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.x;

import standin.BackendServer;

/** The material center: browsing, free and paid downloads kept for the image editor. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity is built, because activities start loading
        // inside setup().
        server = BackendServer.start().useAsProxy();
        forgetDownloads();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The databases outlive a test (xUtils keeps them open); each test starts logged out with no downloads. */
    private static void forgetDownloads() throws Exception {
        // Users live in the database described by the application's DaoConfig, not in SqlUtil.db,
        // so they need the separate handle that users() returns.
        users().delete(User.class);
        SqlUtil.db.delete(DownLoadBean.class);
        SqlUtil.db.delete(PhotoListModel.class);
        SqlUtil.db.delete(DownLoadBeanItem.class);
    }

    private static DbManager users() {
        // The cast requires the Robolectric application to be a ThirteenApplication.
        return x.getDb(((ThirteenApplication) RuntimeEnvironment.getApplication()).getDaoConfig());
    }

    /**
     * Runs the query on SqlUtil.db and returns how many rows it matches; a null result counts as
     * 0.
     */
    private static long rows(String sql, String... args) throws Exception {
        SqlInfo info = new SqlInfo(sql);
        // Each argument is bound in the order given, to fill the query's ? placeholders from left
        // to right.
        for (String arg : args) {
            info.addBindArg(new KeyValue("arg", arg));
        }
        // When the result is not null, the query runs a second time to take its size.
        return SqlUtil.db.findDbModelAll(info) == null ? 0 : SqlUtil.db.findDbModelAll(info).size();
    }

    private static MaterialCenterActivity center(Intent intent, int count) throws Exception {
        MaterialCenterActivity center = Robolectric.buildActivity(MaterialCenterActivity.class, intent).setup().get();
        GridView grid = (GridView) center.findViewById(R.id.can_content_view);
        // Waits until the adapter reports exactly count items, so callers can read cells right
        // away.
        idleUntil(() -> grid.getAdapter().getCount() == count);
        return center;
    }

    private static String label(MaterialCenterActivity center, int position) {
        GridView grid = (GridView) center.findViewById(R.id.can_content_view);
        // Builds the cell afresh from the adapter (no convertView) and reads the text of its
        // download_btn, which is the label the grid shows for that material.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.download_btn)).getText().toString();
    }

    /** Taps the material and its window's download button. */
    private static void download(MaterialCenterActivity center, int position) {
        GridView grid = (GridView) center.findViewById(R.id.can_content_view);
        // No view is passed, and the position doubles as the item id.
        grid.performItemClick(null, position, position);
        // The download_btn here belongs to the pop-up that the item click opened, not to the grid
        // cell that uses the same id.
        popup().findViewById(R.id.download_btn).performClick();
    }

    @Test
    public void browsesAndDownloadsAFreeWatermark() throws Exception {
        // With no extras the first page holds 15 items: item 0 is free and labelled download now,
        // item 1 costs 30 gold and shows the pay icon.
        MaterialCenterActivity center = center(new Intent(), 15);
        assertEquals("立即下载", label(center, 0));
        assertEquals("30金币", label(center, 1));
        GridView grid = (GridView) center.findViewById(R.id.can_content_view);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.pay_iv).getVisibility());
        // Selecting the last item and pulling up by 200 px loads the next page, which takes the
        // count from 15 to 16.
        grid.setSelection(14);
        PosterTest.pull(center, -200);
        idleUntil(() -> grid.getAdapter().getCount() == 16);

        // A free download turns the label into use now and stores one PhotoList row of type 1 for
        // id w1.
        download(center, 0);
        idleUntil(() -> "立即使用".equals(label(center, 0)));
        assertEquals(1, rows("select * from PhotoList where type = 1 and id = ?", "w1"));

        // Logged out, the paid item sends the user to phone login.
        download(center, 1);
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // Setting isLogin with no User row still ends at the login screen.
        flag().edit().putInt("isLogin", 1).commit();
        download(center, 1);
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidFrameIsBoughtOnceWithGold() throws Exception {
        Screens.register(server, "13300133000", "abc123");
        Intent fromEditor = new Intent().putExtra("type", 4);
        // Type 4 gives a two-item list whose second item, f2, is a paid frame.
        MaterialCenterActivity center = center(fromEditor, 2);
        // Even with isMember set to 1, the unpaid frame is refused with a toast asking to buy it
        // first, and no dialog is left showing.
        users().executeUpdateDelete("update User set isMember = 1");
        download(center, 1);
        idleUntil(() -> "请先购买该素材".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // As a non-member with no gold, the pop-up's button reads gold recharge and opens
        // MineGoldActivity.
        users().executeUpdateDelete("update User set isMember = 0");
        download(center, 1);
        TextView recharge = (TextView) popup().findViewById(R.id.recharge);
        assertEquals("金币充值", recharge.getText().toString());
        recharge.performClick();
        assertEquals(MineGoldActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // The server credit reaches the local User row only once MineGoldActivity is built; the
        // wait ends when account reads 50.
        server.credit(flag().getString("id", null), 50);
        Robolectric.buildActivity(MineGoldActivity.class).setup();
        idleUntil(() -> userRow().getInt("account") == 50);
        // A new center is built so that its pop-up sees the new balance, and the button then reads
        // buy now.
        center = center(fromEditor, 2);
        download(center, 1);
        recharge = (TextView) popup().findViewById(R.id.recharge);
        assertEquals("立即购买", recharge.getText().toString());
        // Buying finishes the center, takes 30 of the 50 gold and writes one MaterialItem row for
        // f2.
        recharge.performClick();
        MaterialCenterActivity buying = center;
        idleUntil(buying::isFinishing);
        assertEquals(30, userRow().getInt("account"));
        assertEquals(1, rows("select * from MaterialItem where material_id = ?", "f2"));

        // With the download rows gone the label is back to download now, but downloading again
        // finishes the center and the balance stays at 30, so no second charge is made.
        SqlUtil.db.delete(DownLoadBean.class);
        center = center(fromEditor, 2);
        assertEquals("立即下载", label(center, 1));
        download(center, 1);
        MaterialCenterActivity again = center;
        idleUntil(again::isFinishing);
        assertEquals(30, userRow().getInt("account"));
    }

    @Test
    public void memberDownloadsAPaidLabelFree() throws Exception {
        Screens.register(server, "13300133001", "abc123");
        // 150 gold pays for the first membership; the balance check below expects it to be spent
        // down to 0.
        server.credit(flag().getString("id", null), 150);
        Screens.buyFirstMembershipWithGold();
        idleUntil(() -> "购买成功".equals(toast()));
        // Type 3 lists labels; for a member the paid label l2 reads member free and downloads at
        // no cost, leaving a PhotoList row of type 3.
        MaterialCenterActivity center = center(new Intent().putExtra("type", 3), 2);
        assertEquals("会员免费", label(center, 1));
        download(center, 1);
        idleUntil(center::isFinishing);
        assertEquals(0, userRow().getInt("account"));
        assertEquals(1, rows("select * from PhotoList where type = 3 and id = ?", "l2"));
    }

    @Test
    public void noNetworkOffersARetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network when the activity is built, it shows a dialog on start-up; the
        // test checks only that this dialog is showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        MaterialCenterActivity center = Robolectric.buildActivity(MaterialCenterActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
