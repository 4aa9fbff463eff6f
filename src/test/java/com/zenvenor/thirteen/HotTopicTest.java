/*
 * Exercises the hot-topic feed, one person's posts, the photo viewer, sharing to QQ and publishing
 * posts, against a backend server started for each test. rows waits until a list's adapter reaches
 * a given count and then has Robolectric create its row views, so row can fetch them by index;
 * hotTopics builds the feed and waits for its rows. The publishing tests register a user first.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.click;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.solid;
import static com.zenvenor.thirteen.Screens.toast;
import static com.zenvenor.thirteen.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.ContributeActivity;
import com.zenvenor.thirteen.activity.HotPhotoActivity;
import com.zenvenor.thirteen.activity.HotSelectPhotoAlbumActivity;
import com.zenvenor.thirteen.activity.HotTopicActivity;
import com.zenvenor.thirteen.activity.PersionHotActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** Hot topics: the posts, a person's posts, the photo viewer, sharing and publishing. */
@RunWith(RobolectricTestRunner.class)
public class HotTopicTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list of the screen once it holds this many rows, its rows laid out. */
    private static ListView rows(Activity screen, int id, int count) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(id);
        idleUntil(() -> list.getAdapter().getCount() == count);
        // populateItems creates the row views; without it row would find no children to read.
        shadowOf(list).populateItems();
        return list;
    }

    private static HotTopicActivity hotTopics(int count) throws InterruptedException {
        HotTopicActivity hot = Robolectric.buildActivity(HotTopicActivity.class).setup().get();
        rows(hot, R.id.lv_hottopic, count);
        return hot;
    }

    private static View row(Activity screen, int id, int row) {
        // Returns the child at that index, which exists only after rows has populated the list.
        return ((ListView) screen.findViewById(id)).getChildAt(row);
    }

    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.tv_item_hottopic_content)).getText().toString();
    }

    @Test
    public void hotTopicsShowEachPostWithItsPhotos() throws Exception {
        // The three posts served cover two photos (grid shown), one photo (single image, grid
        // hidden) and none (both hidden).
        HotTopicActivity hot = hotTopics(3);
        View two = row(hot, R.id.lv_hottopic, 0);
        assertEquals("十三君", ((TextView) two.findViewById(R.id.tv_item_hottopic_name)).getText().toString());
        assertEquals("新模板上线啦", content(two));
        assertEquals(2, ((GridView) two.findViewById(R.id.image_gridview)).getAdapter().getCount());
        View one = row(hot, R.id.lv_hottopic, 1);
        assertEquals(View.VISIBLE, one.findViewById(R.id.item_image).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.image_gridview).getVisibility());
        View none = row(hot, R.id.lv_hottopic, 2);
        assertEquals(View.GONE, none.findViewById(R.id.item_image).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.image_gridview).getVisibility());
    }

    @Test
    public void avatarOpensThatPersonsPosts() throws Exception {
        HotTopicActivity hot = hotTopics(3);
        // The avatar's intent opens that poster's screen, titled with the name and listing 2
        // posts.
        row(hot, R.id.lv_hottopic, 0).findViewById(R.id.iv_item_hottopic_touxiang).performClick();
        Intent intent = shadowOf(hot).getNextStartedActivity();
        PersionHotActivity person = Robolectric.buildActivity(PersionHotActivity.class, intent).setup().get();
        assertEquals("十三君", ((TextView) person.findViewById(R.id.tv_title)).getText().toString());
        rows(person, R.id.lv_persion_hot, 2);
        assertEquals("一张图", ((TextView) row(person, R.id.lv_persion_hot, 1)
                .findViewById(R.id.tv_item_hottopic_content)).getText().toString());
    }

    @Test
    public void photoOpensTheViewerAtThePhotoTapped() throws Exception {
        HotTopicActivity hot = hotTopics(3);
        GridView grid = (GridView) row(hot, R.id.lv_hottopic, 0).findViewById(R.id.image_gridview);
        // Tapping grid item 1 opens the viewer on page 1 of 2, while a single-photo post opens at
        // position 0.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(hot).getNextStartedActivity();
        HotPhotoActivity viewer = Robolectric.buildActivity(HotPhotoActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_hot_photo);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        row(hot, R.id.lv_hottopic, 1).findViewById(R.id.item_image).performClick();
        assertEquals(0, shadowOf(hot).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void shareSendsThePostsPage() throws Exception {
        HotTopicActivity hot = hotTopics(3);
        // Sharing the third post through the dialog's QQ option gives the QQ platform a title URL
        // ending in that post's id, h3, and closes the dialog.
        row(hot, R.id.lv_hottopic, 2).findViewById(R.id.iv_item_hottopic_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
        assertTrue(ShareSDK.getPlatform(QQ.NAME).lastShared().getTitleUrl().endsWith("getShareBlog.shtml?id=h3"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textPostIsPublishedAndAnEmptyOneRefused() throws Exception {
        Screens.register(server, "13500135000", "abc123");
        ActivityController<HotTopicActivity> hot =
                Robolectric.buildActivity(HotTopicActivity.class).setup();
        rows(hot.get(), R.id.lv_hottopic, 3);
        // The feed is paused while writing and resumed afterwards; it then holds 4 rows with the
        // new post first, so resuming reloads it.
        hot.pause();
        ContributeActivity write = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        click(write, R.id.tv_right);
        // An empty post is refused with a toast and the screen stays open.
        assertEquals("您还没有输入内容和图片", toast());
        assertFalse(write.isFinishing());

        type(write, R.id.et_contribute_content, "今天的海报");
        click(write, R.id.tv_right);
        idleUntil(write::isFinishing);
        assertEquals("发表成功", toast());
        hot.resume();
        rows(hot.get(), R.id.lv_hottopic, 4);
        assertEquals("今天的海报", content(row(hot.get(), R.id.lv_hottopic, 0)));
    }

    @Test
    public void postWithPhotosShowsThemInTheList() throws Exception {
        Screens.register(server, "13500135001", "abc123");
        // Two 40x40 photos of different colours give the album two items to pick.
        Screens.deviceHolds(solid(Color.RED, 40, 40), solid(Color.BLUE, 40, 40));
        ContributeActivity write = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        type(write, R.id.et_contribute_content, "两张图");
        ((GridView) write.findViewById(R.id.gridView_contribute)).performItemClick(null, 0, 0);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        Intent pick = shadowOf(write).getNextStartedActivity();
        HotSelectPhotoAlbumActivity album = Robolectric.buildActivity(HotSelectPhotoAlbumActivity.class, pick).setup().get();
        GridView photos = (GridView) album.findViewById(R.id.gv_photos);
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        click(album, R.id.tv_right);
        // The album's result is handed to the writer by hand and the looper idled; a positive grid
        // height shows the picked photos were added.
        shadowOf(write).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(write.findViewById(R.id.gridView_contribute).getHeight() > 0);

        click(write, R.id.tv_right);
        idleUntil(write::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "发表成功".equals(toast()));
        // A freshly built feed lists 4 posts, this one first, with both photos in its grid.
        View post = row(hotTopics(4), R.id.lv_hottopic, 0);
        assertEquals("两张图", content(post));
        assertEquals(2, ((GridView) post.findViewById(R.id.image_gridview)).getAdapter().getCount());
    }
}
