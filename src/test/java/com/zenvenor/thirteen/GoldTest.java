/*
 * Checks the gold balance, buying gold, the purchase history and buying membership with gold,
 * against a backend server started for each test. setUp registers a fresh user and keeps the id
 * that flag() holds; tests pass it to server.credit to add gold and read userRow to confirm the
 * account and membership fields after each step.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.click;
import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.popup;
import static com.zenvenor.thirteen.Screens.toast;
import static com.zenvenor.thirteen.Screens.userRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.MineGoldActivity;
import com.zenvenor.thirteen.activity.MineGoldHistoryActivity;
import com.zenvenor.thirteen.activity.MineHuiYuanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** Gold: balance, buying gold (unpaid), the bill, membership bought with gold. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {
    private BackendServer server;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
        Screens.register(server, "13700137000", "abc123");
        userId = flag().getString("id", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alipayAnsweringUnpaidAddsNoGold() throws Exception {
        // Crediting 100 gold first gives a known balance that both the screen and the stored
        // account must show.
        server.credit(userId, 100);
        MineGoldActivity gold = Robolectric.buildActivity(MineGoldActivity.class).setup().get();
        idleUntil(() -> "100".equals(((TextView) gold.findViewById(R.id.tv_jinbi_num)).getText().toString()));
        assertEquals(100, userRow().getInt("account"));

        click(gold, R.id.btn_buy_jinbi);
        GridView packages = (GridView) popup().findViewById(R.id.gv_gold);
        // Waits until the package popup lists three packages before picking item 1.
        idleUntil(() -> packages.getAdapter().getCount() == 3);
        packages.performItemClick(null, 1, 1);
        popup().findViewById(R.id.btn_conform_paytype).performClick();
        popup().findViewById(R.id.rb_paygodl_alipay).performClick();
        popup().findViewById(R.id.btn_paygodl_sure).performClick();
        // With Alipay answering that the order is unpaid, the failure toast appears, the gold
        // screen finishes and the account stays at 100, so an unpaid order adds no gold.
        idleUntil(() -> "支付失败".equals(toast()));
        assertTrue(gold.isFinishing());
        assertEquals(100, userRow().getInt("account"));
    }

    @Test
    public void historyIsEmptyThenPagesAsItScrolls() throws Exception {
        // With no purchases yet, a toast and the no-data image appear.
        MineGoldHistoryActivity empty = Robolectric.buildActivity(MineGoldHistoryActivity.class).setup().get();
        idleUntil(() -> "您还没有进行购买，赶快去购买吧".equals(toast()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_mine_gold_history_nodata).getVisibility());

        for (int i = 1; i <= 12; i++) {
            server.credit(userId, i);
        }
        MineGoldHistoryActivity history = Robolectric.buildActivity(MineGoldHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_mine_gold_history);
        // Twelve credits fill a first page of 10 rows; onScroll is then called directly with first
        // visible 5 + 5 visible = 10 total, so the last row is reached, and the idle state loads
        // the remaining 2.
        idleUntil(() -> list.getAdapter().getCount() == 10);
        history.onScroll(list, 5, 5, 10);
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, history.findViewById(R.id.iv_mine_gold_history_nodata).getVisibility());
    }

    @Test
    public void membershipNeedsEnoughGold() throws Exception {
        // Buying fails with no gold and memberDay stays 0; after 200 gold it succeeds with 30
        // member days and 50 gold left, so the first membership costs 150 gold.
        Screens.buyFirstMembershipWithGold();
        idleUntil(() -> "当前金币不足".equals(toast()));
        assertEquals(0, userRow().getInt("memberDay"));

        server.credit(userId, 200);
        Screens.buyFirstMembershipWithGold();
        idleUntil(() -> "购买成功".equals(toast()));
        assertEquals(30, userRow().getInt("memberDay"));
        assertEquals(50, userRow().getInt("account"));
        assertTrue(userRow().getBoolean("isMember"));
    }
}
