/*
 * Drives the poster screens under Robolectric against a backend server that is started before each
 * test and stopped after it. The screens covered are the category list with paging and refresh,
 * the video list, the template preview with collect, buy and use, and the my-posters screen. Tests
 * build each activity directly from the Intent the previous screen started, so no activity stack
 * is involved. The helpers list, pull and open wait for, drag and tap the templates' RecyclerView,
 * and preview chains them to open row N of type 1. Accounts come from Screens.register, and gold
 * comes from server.credit, keyed by the id held in the flag prefs.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.popup;
import static com.zenvenor.thirteen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.MineGoldActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.activity.PosterEditActivity;
import com.zenvenor.thirteen.activity.PosterMainActivity;
import com.zenvenor.thirteen.activity.PosterMineActivity;
import com.zenvenor.thirteen.activity.PosterSampleActivity;
import com.zenvenor.thirteen.activity.VideoMainActivity;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.PuzzleUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Poster templates: categories and their lists, the preview (collect, buy, use), my posters. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    /**
     * The backend server for one test; setUp makes it the HTTP proxy so the app's requests reach
     * it, and tearDown stops it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
        // These id lists are static on PuzzleUtils, so they are emptied to keep posters bought or
        // collected in one test from changing what the next test sees.
        PuzzleUtils.buyPosterIdList.clear();
        PuzzleUtils.collectPosterIdList.clear();
        PuzzleUtils.noCollectPosterIdList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list of templates that the screen shows, once it holds that many. */
    static RecyclerView list(Activity screen, int count) throws InterruptedException {
        // A one-element array lets the lambda store the view it finds, since a lambda may capture
        // only effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            list[0] = (RecyclerView) screen.findViewById(R.id.can_content_view);
            // The wait needs the adapter and its exact count, not just the view, because items
            // arrive only after the app's request returns. A count that stays different, such as
            // 12 when 10 is asked for, ends in the 10 s timeout of idleUntil.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }

    /** Pulls the list's refresh layout by dy (down is positive). */
    static void pull(Activity screen, float dy) {
        // Runs 100 ms of pending looper work first, so the refresh layout is settled before the
        // gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View refresh = screen.findViewById(R.id.refresh);
        // All three events share one time, so the gesture has no duration and only the distance dy
        // decides its effect.
        long now = SystemClock.uptimeMillis();
        // The gesture goes down at y 300, then moves and lifts at 300 + dy. A dy of 200 drags down
        // at the top, which reloads; a dy of -200 drags up at the bottom, which loads the next
        // page.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
    }

    /** Taps the list's row and answers the screen it opens. */
    static Intent open(Activity screen, RecyclerView list, int row) {
        // findViewHolderForAdapterPosition answers null for a row that is not laid out, so the row
        // must be on screen; the tap goes to the row's poster image.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.posterIv).performClick();
        // The started Intent is returned without being run; callers build the next activity from
        // it.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void categoriesListTemplatesAPageAtATime() throws Exception {
        // Pointing the proxy at port 1 makes the screen's first request fail to connect. The
        // failure must end in the network-error toast, with no loading dialog left showing.
        System.setProperty("http.proxyPort", "1");
        Robolectric.buildActivity(PosterMainActivity.class, new Intent().putExtra("type", "1")).setup();
        idleUntil(() -> "网络异常，请稍后重试。".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restores the proxy to the server, so the second list screen loads normally.
        server.useAsProxy();
        PosterMainActivity main = Robolectric.buildActivity(PosterMainActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The two tabs come from the server's category reply; tab 1's label ties them to that
        // reply.
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("商务", tabs.getTabAt(1).getText().toString());
        RecyclerView list = list(main, 10);
        // Row 2 shows the worth badge and row 1 hides it; row 2 is also the paid template that the
        // buying tests open.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.worthIv).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.worthIv).getVisibility());

        list.scrollToPosition(9);
        // A load-more request that fails must not break paging; after the proxy is restored, the
        // next pull still gets page two.
        System.setProperty("http.proxyPort", "1");
        pull(main, -200);
        // Runs the looper for one more second of real time, so the failed load has finished before
        // the proxy comes back.
        long settled = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        server.useAsProxy();
        pull(main, -200);
        // Page two adds 2 templates, so 10 + 2 = 12.
        list(main, 12);
        list.scrollToPosition(11);
        // A third pull at row 11 finds no further page and only shows the no-more-data toast.
        pull(main, -200);
        idleUntil(() -> "没有更多数据".equals(toast()));
        list.scrollToPosition(0);
        // Pulling down at the top reloads page one, so the count falls back from 12 to 10.
        pull(main, 200);
        list(main, 10);

        // No one is logged in here, so the title button leads to the phone login screen.
        main.findViewById(R.id.titleSaveTv).performClick();
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoListShowsTheVideoTemplates() throws Exception {
        VideoMainActivity video = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // The video list holds one template, and the Intent from tapping it carries that
        // template's bean, id p13.
        RecyclerView list = list(video, 1);
        assertEquals("p13", ((PostersByTypeBean.DataBean.PostersListBean)
                open(video, list, 0).getSerializableExtra("bean")).getId());
    }

    /** The preview of a template of category 11 as its list opens it. */
    static PosterSampleActivity preview(int row) throws Exception {
        // Each call builds a fresh list screen, so the preview is created with the login and
        // purchase state as it stands at the call.
        PosterMainActivity main = Robolectric.buildActivity(PosterMainActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        Intent intent = open(main, list(main, 10), row);
        return Robolectric.buildActivity(PosterSampleActivity.class, intent).setup().get();
    }

    @Test
    public void previewCollectsAndUses() throws Exception {
        PosterSampleActivity sample = preview(0);
        // Without an account, collecting sends the user to the login screen.
        sample.findViewById(R.id.CollectionIb).performClick();
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(sample).getNextStartedActivity().getComponent().getClassName());

        Screens.register(server, "13500135000", "abc123");
        // The preview is rebuilt after registering, so it is created with the account present.
        sample = preview(0);
        View collect = sample.findViewById(R.id.CollectionIb);
        collect.performClick();
        // The button's tag tracks the collect state as yes or no. Waiting on the tag waits for the
        // server's reply, and the second click turns it back to no.
        idleUntil(() -> "yes".equals(collect.getTag()));
        assertEquals("收藏成功", toast());
        collect.performClick();
        idleUntil(() -> "no".equals(collect.getTag()));
        // Row 0 needs no purchase, so use opens the editor at once with bean p1.
        sample.findViewById(R.id.useIb).performClick();
        Intent edit = shadowOf(sample).getNextStartedActivity();
        assertEquals(PosterEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("p1", ((PostersByTypeBean.DataBean.PostersListBean)
                edit.getSerializableExtra("bean")).getId());
    }

    private static boolean payButtonSays(String text) {
        // Both the recharge pop-up and the pay pop-up use the same button id, so the button's
        // label tells which one opened; the check is false while no pop-up shows.
        View popup = popup();
        return popup != null && text.equals(((TextView) popup.findViewById(R.id.btn_paygodl_sure)).getText().toString());
    }

    @Test
    public void paidTemplateIsBoughtWithGold() throws Exception {
        Screens.register(server, "13500135001", "abc123");
        PosterSampleActivity sample = preview(2);
        View use = sample.findViewById(R.id.useIb);
        TextView pay = (TextView) sample.findViewById(R.id.payIb);
        // Row 2 costs 50 gold, so its preview shows the price and hides use until the template is
        // bought.
        assertEquals("50金币", pay.getText().toString());
        assertEquals(View.GONE, use.getVisibility());
        pay.performClick();
        // A new account has no gold, so paying first offers a recharge, whose button opens the
        // gold screen.
        idleUntil(() -> payButtonSays("金币充值"));
        popup().findViewById(R.id.btn_paygodl_sure).performClick();
        assertEquals(MineGoldActivity.class.getName(),
                shadowOf(sample).getNextStartedActivity().getComponent().getClassName());

        // 60 gold covers the 50 price. The account id comes from the flag prefs that register
        // filled.
        server.credit(flag().getString("id", null), 60);
        pay.performClick();
        idleUntil(() -> payButtonSays("确认支付"));
        popup().findViewById(R.id.btn_paygodl_sure).performClick();
        // After the payment succeeds, use appears and the price button disappears.
        idleUntil(() -> use.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.getVisibility());
    }

    @Test
    public void memberUsesAPaidTemplate() throws Exception {
        Screens.register(server, "13500135002", "abc123");
        // Gold is credited first so the first membership package can be bought with it. As a
        // member, the account then sees use on paid row 2 without buying it.
        server.credit(flag().getString("id", null), 150);
        Screens.buyFirstMembershipWithGold();
        idleUntil(() -> "购买成功".equals(toast()));
        assertEquals(View.VISIBLE, preview(2).findViewById(R.id.useIb).getVisibility());
    }

    @Test
    public void myPostersListCollectedAndBought() throws Exception {
        Screens.register(server, "13500135003", "abc123");
        PosterMineActivity mine = Robolectric.buildActivity(PosterMineActivity.class).setup().get();
        // A new account has nothing collected, so the screen shows the empty layout and the
        // no-data toast.
        idleUntil(() -> "暂无数据".equals(toast()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nothingLayout).getVisibility());

        PosterSampleActivity sample = preview(0);
        sample.findViewById(R.id.CollectionIb).performClick();
        idleUntil(() -> "收藏成功".equals(toast()));
        // Exactly the 50 that row 2 costs.
        server.credit(flag().getString("id", null), 50);
        sample = preview(2);
        sample.findViewById(R.id.payIb).performClick();
        idleUntil(() -> payButtonSays("确认支付"));
        popup().findViewById(R.id.btn_paygodl_sure).performClick();
        idleUntil(() -> "购买成功".equals(toast()));

        mine = Robolectric.buildActivity(PosterMineActivity.class).setup().get();
        // The collected tab lists the one template collected above.
        RecyclerView collected = list(mine, 1);
        // The pull and a second of waiting let the refresh finish; row 0 must still exist
        // afterwards for open to tap it.
        pull(mine, 200);
        long settled = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        Intent intent = open(mine, collected, 0);
        sample = Robolectric.buildActivity(PosterSampleActivity.class, intent).setup().get();
        // Opened from the collected list, the preview starts in the collected state. Un-collecting
        // there must empty the list on the my-posters screen, which is still open.
        assertEquals("yes", sample.findViewById(R.id.CollectionIb).getTag());
        sample.findViewById(R.id.CollectionIb).performClick();
        idleUntil(() -> collected.getAdapter().getItemCount() == 0);

        // The bought tab's list sits in the fragment tagged 2, so it is looked up again in each
        // round of the wait after the tab is chosen.
        mine.findViewById(R.id.posterBuyRb).performClick();
        RecyclerView[] bought = new RecyclerView[1];
        // A final copy of mine, because mine is reassigned and so cannot be captured by the
        // lambda.
        PosterMineActivity screen = mine;
        idleUntil(() -> {
            bought[0] = (RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("2").getView()
                    .findViewById(R.id.can_content_view);
            return bought[0].getAdapter() != null && bought[0].getAdapter().getItemCount() == 1;
        });
        intent = open(mine, bought[0], 0);
        // The bean of the bought row is marked as payed, with value 1.
        assertEquals(1, ((PostersByTypeBean.DataBean.PostersListBean)
                intent.getSerializableExtra("bean")).getPayed());
    }
}
