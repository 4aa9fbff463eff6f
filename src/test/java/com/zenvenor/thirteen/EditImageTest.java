/*
 * Drives the image editor under Robolectric with native graphics, so strokes drawn on its views
 * change real pixels that the tests read back. Each test builds the editor on a fresh photo file.
 * click presses a control and then idles the main looper, drag feeds a straight touch stroke to a
 * view, and pixel maps a point of the work area onto the edited bitmap so a result can be checked
 * where a stroke landed. A backend server is started before each test and stopped after it.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.zenvenor.thirteen.activity.HomeActivity;
import com.zenvenor.thirteen.activity.MaterialCenterActivity;
import com.zenvenor.thirteen.bean.DownLoadBean;
import com.zenvenor.thirteen.bean.DownLoadBeanItem;
import com.zenvenor.thirteen.bean.PhotoListModel;
import com.zenvenor.thirteen.util.SqlUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/** The image editor: opening and saving a photo; mosaic, brush, shapes, arrows and frame panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest {
    /**
     * Opaque mid grey, the colour of every photo made here; checks compare against it to tell
     * untouched pixels from edited ones.
     */
    private static final int GREY = 0xFF808080;
    private BackendServer server;
    /**
     * Path of the current test photo; editor reads it when it builds, so the frame test swaps in a
     * larger photo before building a second editor.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
        photo = solid(GREY, 320, 240);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passes the photo path as the file_path extra, then idles the main looper so work posted
     * during setup has run before the test touches the editor.
     */
    private EditImageActivity editor() {
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra("file_path", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /**
     * Sends one DOWN, ten MOVEs at even tenths of the way and one UP; e.g. from (20,20) to
     * (100,20) the moves land at x = 28, 36, …, 100. Every event carries the same timestamp and
     * goes straight to the given view.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The picture's pixel under the point (x, y) of the work area. */
    private static int pixel(EditImageActivity edit, float x, float y) {
        // Scales the point by the ratio of bitmap size to ratate_layout size; e.g. a 320-wide
        // bitmap in a 640-wide area turns x = 60 into column 30. Points are therefore taken in
        // ratate_layout's coordinates, whichever view was dragged.
        View area = edit.ratate_layout;
        return edit.mainBitmap.getPixel((int) (x * edit.mainBitmap.getWidth() / area.getWidth()),
                (int) (y * edit.mainBitmap.getHeight() / area.getHeight()));
    }

    /**
     * Idling after the click lets anything the click posted run before the next step or assertion.
     */
    private static void click(EditImageActivity edit, int id) {
        edit.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colours are alike (the mosaic keeps its picture in 16-bit colour). */
    private static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 12; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /**
     * Walks the pick flow: home's album button starts the album screen, picking item 0 yields a
     * result that home turns into an editor intent with the photo path, and saving starts an
     * activity whose filePath extra names a file that decodes to the unchanged photo.
     */
    @Test
    public void opensAPickedPhotoAndSavesIt() throws Exception {
        Screens.deviceHolds(photo);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_buttons)).findViewWithTag(AlbumSelectActivity.class.getName()).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        ((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
        // The album's result intent is handed back to home by hand, with result code 1.
        shadowOf(home).receiveResult(pick, 1, shadowOf(album).getResultIntent());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(photo.getPath(), open.getStringExtra("file_path"));

        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, open).setup().get();
        click(edit, R.id.save);
        Intent saved = shadowOf(edit).getNextStartedActivity();
        Bitmap picture = BitmapFactory.decodeFile(saved.getStringExtra("filePath"));
        assertEquals(320, picture.getWidth());
        assertEquals(GREY, picture.getPixel(160, 120));
    }

    @Test
    public void mosaicSmearsThePictureAndUndoes() throws Exception {
        // The first stroke at y = 20 is undone; after item2 is chosen, the stroke at y = 40 is
        // applied, so only that row should differ from grey.
        EditImageActivity edit = editor();
        click(edit, R.id.menu_mosaic);
        // Waits until the mosaic view has been added after the click; it is then imageContent's
        // only child.
        idleUntil(() -> edit.imageContent.getChildCount() == 1);
        View mosaic = edit.imageContent.getChildAt(0);
        drag(mosaic, 20, 20, 100, 20);
        click(edit, R.id.undo);
        edit.findViewById(R.id.item2).performClick();
        drag(mosaic, 20, 40, 100, 40);
        click(edit, R.id.apply);
        // Apply is taken as finished once mode reads 0 again.
        idleUntil(() -> edit.mode == 0);
        // near rather than exact equality, because the mosaic holds coarser colours; y = 100 lies
        // away from both strokes.
        assertTrue(near(0xFFE57373, pixel(edit, 60, 40)));
        assertTrue(near(GREY, pixel(edit, 60, 20)));
        assertTrue(near(GREY, pixel(edit, 60, 100)));
    }

    @Test
    public void brushDrawsClearsAndApplies() throws Exception {
        // Trace: the y = 30 stroke is cleared, the y = 90 stroke is undone, and of the two rubber
        // strokes the one at x = 50 is undone. Only the y = 60 line survives, with a gap at x =
        // 100, and the expected colour is the color_item2 resource.
        EditImageActivity edit = editor();
        click(edit, R.id.menu_brush);
        edit.findViewById(R.id.color_item1).performClick();
        drag(edit.mBrushView, 20, 30, 120, 30);
        edit.findViewById(R.id.clear_view).performClick();
        drag(edit.mBrushView, 20, 60, 120, 60);
        drag(edit.mBrushView, 20, 90, 120, 90);
        click(edit, R.id.undo);
        edit.findViewById(R.id.rubber).performClick();
        drag(edit.mBrushView, 100, 40, 100, 80);
        drag(edit.mBrushView, 50, 40, 50, 80);
        click(edit, R.id.undo);
        // A second rubber click switches erasing off again before apply.
        edit.findViewById(R.id.rubber).performClick();
        click(edit, R.id.apply);
        int red = edit.getResources().getColor(R.color.color_item2);
        assertEquals(red, pixel(edit, 70, 60));
        assertEquals(GREY, pixel(edit, 100, 60));
        assertEquals(GREY, pixel(edit, 70, 30));
        assertEquals(GREY, pixel(edit, 70, 90));
    }

    @Test
    public void shapesAreAppliedOrCancelled() throws Exception {
        // recreate() makes the editor under test go through a restart before any panel is used.
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra("file_path", photo.getPath())).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.menu_wireframe);
        edit.findViewById(R.id.color_item2).performClick();
        drag(edit.drawView, 40, 40, 140, 120);
        click(edit, R.id.cancel_panel);
        // Cancelling discards the rectangle, so its left edge at x = 40 is still grey.
        assertEquals(GREY, pixel(edit, 40, 80));

        click(edit, R.id.menu_wireframe);
        drag(edit.drawView, 40, 40, 140, 120);
        click(edit, R.id.apply);
        // The rectangle spans x 40–140 and y 40–120; at y = 80 at least one side must have changed
        // while the centre (90,80) stays grey, so the shape is an outline and not a fill.
        assertFalse(GREY == pixel(edit, 140, 80) && GREY == pixel(edit, 40, 80));
        assertEquals(GREY, pixel(edit, 90, 80));
    }

    @Test
    public void arrowIsApplied() throws Exception {
        EditImageActivity edit = editor();
        click(edit, R.id.menu_arrow);
        edit.findViewById(R.id.color_item3).performClick();
        // The short arrow from (200,20) to (230,50) is sent as a single move; a longer one follows
        // by drag. The test checks only that the bitmap changed and that topLayout is visible
        // again after apply.
        long now = SystemClock.uptimeMillis();
        edit.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        edit.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 230, 50, 0));
        edit.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 230, 50, 0));
        drag(edit.drawView, 40, 40, 140, 120);
        click(edit, R.id.apply);
        // The photo file is decoded afresh as the unedited reference.
        Bitmap before = BitmapFactory.decodeFile(photo.getPath());
        assertFalse(before.sameAs(edit.mainBitmap));
        assertEquals(View.VISIBLE, edit.topLayout.getVisibility());
    }

    @Test
    public void frameFromTheMaterialCenterGoesAroundThePicture() throws Exception {
        // Emptying these three tables leaves the frame list with one entry, which opens the
        // material center instead of applying a frame.
        SqlUtil.db.delete(DownLoadBean.class);
        SqlUtil.db.delete(PhotoListModel.class);
        SqlUtil.db.delete(DownLoadBeanItem.class);
        EditImageActivity edit = editor();
        click(edit, R.id.menu_border);
        RecyclerView frames = (RecyclerView) edit.findViewById(R.id.stickers_list);
        assertEquals(1, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent center = shadowOf(edit).getNextStartedActivity();
        assertEquals(MaterialCenterActivity.class.getName(), center.getComponent().getClassName());
        MaterialCenterActivity materials = Robolectric.buildActivity(MaterialCenterActivity.class, center).setup().get();
        GridView grid = (GridView) materials.findViewById(R.id.can_content_view);
        // Waits for two materials; item 0 opens a popup, and the test waits until its download
        // button leads the screen to finish.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        Screens.popup().findViewById(R.id.download_btn).performClick();
        idleUntil(materials::isFinishing);

        // A larger 400x300 photo and a fresh editor; the list now has a second entry from the
        // download.
        photo = solid(GREY, 400, 300);
        edit = editor();
        click(edit, R.id.menu_border);
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.stickers_list);
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Copy for the lambdas below, which need an effectively final variable because edit was
        // reassigned.
        EditImageActivity framing = edit;
        // The preview counts as ready once mainImage shows a bitmap other than mainBitmap.
        idleUntil(() -> ((BitmapDrawable) framing.mainImage.getDrawable()).getBitmap() != framing.mainBitmap);
        ((View) list.getParent()).findViewById(R.id.clear_view).performClick();
        click(edit, R.id.apply);
        assertEquals(400, edit.mainBitmap.getWidth());
        click(edit, R.id.menu_border);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> ((BitmapDrawable) framing.mainImage.getDrawable()).getBitmap() != framing.mainBitmap);
        click(edit, R.id.apply);
        // An applied frame makes the picture wider than 400, with 0xFF8D6E63 at (2,2) and grey
        // still at the centre.
        assertTrue(edit.mainBitmap.getWidth() > 400);
        assertEquals(0xFF8D6E63, edit.mainBitmap.getPixel(2, 2));
        assertEquals(GREY, edit.mainBitmap.getPixel(edit.mainBitmap.getWidth() / 2, edit.mainBitmap.getHeight() / 2));
    }
}
