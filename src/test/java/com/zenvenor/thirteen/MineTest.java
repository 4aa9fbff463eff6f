/*
 * Exercises MineActivity and MineCollectActivity against a BackendServer, checking the hub's
 * counts and navigation targets and the collection's refresh, uncollect and failed-load paths.
 * Posters are collected through PosterTest.preview rows before the collection screen is opened.
 * setUp clears the two static id lists in PuzzleUtils so that no state carries over from earlier
 * tests. opened clicks a view and returns the class the screen started next. uncollect goes from a
 * collection row into CancleCollectedActivity and removes the poster there; callers then check
 * that both the list and the user's collected count have shrunk.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.click;
import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.userRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.CancleCollectedActivity;
import com.zenvenor.thirteen.activity.MineActivity;
import com.zenvenor.thirteen.activity.MineCollectActivity;
import com.zenvenor.thirteen.activity.MineFriendsActivity;
import com.zenvenor.thirteen.activity.MineGoldActivity;
import com.zenvenor.thirteen.activity.MineHuiYuanActivity;
import com.zenvenor.thirteen.activity.MineMessageActivity;
import com.zenvenor.thirteen.activity.MinePersionalDataActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.activity.MineUseActivity;
import com.zenvenor.thirteen.activity.PosterEditActivity;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.PuzzleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import standin.BackendServer;

/** The Mine hub and my collection. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
        // These lists are static and survive between tests in the same process; clearing them
        // keeps one test's poster ids out of the next.
        PuzzleUtils.collectPosterIdList.clear();
        PuzzleUtils.noCollectPosterIdList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String opened(Activity screen, int id) {
        click(screen, id);
        // Consumes the next started intent; if the click started nothing, the call on null throws
        // a NullPointerException.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void collect(int row) throws Exception {
        View collect = PosterTest.preview(row).findViewById(R.id.CollectionIb);
        collect.performClick();
        // Waiting for the tag to read yes makes each collect complete before the next step begins.
        idleUntil(() -> "yes".equals(collect.getTag()));
    }

    /** Opens the collection's row and uncollects it there. */
    private static void uncollect(MineCollectActivity collection, RecyclerView list, int row) throws Exception {
        // PosterTest.open taps the row and returns the intent it started, and that intent is used
        // to build the cancel screen.
        Intent intent = PosterTest.open(collection, list, row);
        CancleCollectedActivity cancel = Robolectric.buildActivity(CancleCollectedActivity.class, intent).setup().get();
        // The use button leads to the editor; this check consumes that started intent before the
        // uncollect click.
        assertEquals(PosterEditActivity.class.getName(), opened(cancel, R.id.usecancle_Ib));
        click(cancel, R.id.reusecancle);
        // Uncollecting finishes the cancel screen with a success toast; callers then expect the
        // collection's list to have lost the row without being rebuilt.
        idleUntil(cancel::isFinishing);
        assertTrue(ShadowToast.showedToast("取消收藏成功"));
    }

    @Test
    public void collectionUncollectsAfterARefresh() throws Exception {
        Screens.register(server, "13400134000", "abc123");
        collect(0);
        collect(1);
        MineCollectActivity collection = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        // Waits for two rows, then refreshes with a 200 px pull-down; the wait below ends only
        // when the count is back to 2 and the refresh view is no longer pressed.
        RecyclerView list = PosterTest.list(collection, 2);
        PosterTest.pull(collection, 200);
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && !collection.findViewById(R.id.refresh).isPressed());
        // The first uncollect leaves one row and a stored collected count of 1; the second empties
        // the list, shows the no-data image and sets the preview's collect tag back to no.
        uncollect(collection, list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, userRow().getInt("collected"));
        uncollect(collection, list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.iv_mine_colleted_nodata).getVisibility());
        assertEquals("no", PosterTest.preview(0).findViewById(R.id.CollectionIb).getTag());
    }

    @Test
    public void loggedOutHubSendsToLogin() throws Exception {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Logged out, the hub shows the login-or-register image, and both the gold row and that
        // image open phone login.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_mine_loginorregist).getVisibility());
        assertEquals(MinePhoneLoginActivity.class.getName(), opened(mine, R.id.rl_mine_jinbi));
        assertEquals(MinePhoneLoginActivity.class.getName(), opened(mine, R.id.iv_mine_loginorregist));
        // With the User row deleted but isLogin set to 1, the profile arrow still opens login, so
        // the flag alone is not enough.
        x.getDb(((ThirteenApplication) mine.getApplication()).getDaoConfig()).delete(User.class);
        flag().edit().putInt("isLogin", 1).commit();
        assertEquals(MinePhoneLoginActivity.class.getName(), opened(mine, R.id.iv_mine_come));
    }

    @Test
    public void collectionRecoversFromAFailedLoad() throws Exception {
        Screens.register(server, "13400134002", "abc123");
        collect(0);
        // Setting http.proxyPort to 1 makes the collection's first load fail; the test waits for
        // the loading dialog to close rather than for data.
        System.setProperty("http.proxyPort", "1");
        MineCollectActivity collection = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Calling useAsProxy again routes requests back to the server, after which the pull-down
        // refresh must load the single collected poster.
        server.useAsProxy();
        PosterTest.pull(collection, 200);
        PosterTest.list(collection, 1);
    }

    @Test
    public void hubShowsTheAccountAndOpensEachRow() throws Exception {
        Screens.register(server, "13400134001", "abc123");
        // The new account gets 80 gold and two collects; the hub must show 80 gold, the account
        // name, a collected count of 2 and the open-membership text.
        server.credit(flag().getString("id", null), 80);
        collect(0);
        collect(1);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView gold = (TextView) mine.findViewById(R.id.tv_mine_goldnum);
        idleUntil(() -> "80".equals(gold.getText().toString()));
        assertEquals("13400134001", ((TextView) mine.findViewById(R.id.tv_mine_name)).getText().toString());
        assertEquals("2", ((TextView) mine.findViewById(R.id.tv_mine_mycollege_num)).getText().toString());
        assertEquals("开通会员", ((TextView) mine.findViewById(R.id.tv_mine_beginhuiyuna)).getText().toString());

        // The profile arrow passes the account's phone number in the phone extra.
        click(mine, R.id.iv_mine_come);
        Intent data = shadowOf(mine).getNextStartedActivity();
        assertEquals(MinePersionalDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("13400134001", data.getStringExtra("phone"));
        assertEquals(MineMessageActivity.class.getName(), opened(mine, R.id.iv_mine_message));
        assertEquals(MineCollectActivity.class.getName(), opened(mine, R.id.rl_mine_mycollege));
        assertEquals(MineHuiYuanActivity.class.getName(), opened(mine, R.id.rl_mine_huiyuan));
        assertEquals(MineGoldActivity.class.getName(), opened(mine, R.id.rl_mine_jinbi));
        assertEquals(MineFriendsActivity.class.getName(), opened(mine, R.id.ll_mine_friends));
        assertEquals(MineUseActivity.class.getName(), opened(mine, R.id.ll_mine_userway));

        // Crediting 20 more and building MineGoldActivity refreshes the stored balance, and the
        // hub already on screen must update its gold to 100 without being rebuilt.
        server.credit(flag().getString("id", null), 20);
        Robolectric.buildActivity(MineGoldActivity.class).setup();
        idleUntil(() -> "100".equals(gold.getText().toString()));
        MineCollectActivity collection = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        uncollect(collection, PosterTest.list(collection, 2), 1);
        // Uncollecting a poster must leave the gold unchanged.
        assertEquals("100", gold.getText().toString());
    }
}
