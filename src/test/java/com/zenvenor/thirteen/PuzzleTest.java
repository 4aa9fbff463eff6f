/*
 * Checks the collage and zoom/rotate screens under Robolectric with native graphics, so drawn and
 * saved pictures hold real pixels that can be compared. The photos are solid-colour PNGs from
 * Screens.solid or the two-colour file from halves, passed to the screen as ImageBean lists in the
 * pics extra. Most tests build PuzzleModelActivity through collage, change the template, frame or
 * mode by clicking, then call save, which decodes the file named in the Intent that the save
 * starts. Colours are compared with near, which allows for scaling and edge blending. The album
 * tests fill the media provider through Screens.deviceHolds and hand each album result back to the
 * home screen with receiveResult.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.solid;
import static com.zenvenor.thirteen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvenor.thirteen.activity.HomeActivity;
import com.zenvenor.thirteen.activity.HotSelectPhotoAlbumActivity;
import com.zenvenor.thirteen.activity.PosterImageActivity;
import com.zenvenor.thirteen.activity.PuzzleModelActivity;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.view.SelectItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Collages: picking the photos, the template, free and stitched modes, saving; the zoom/rotate screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTest {

    /**
     * Only the path is set on each bean; the order of the files is the order of the photos in the
     * collage.
     */
    private static ArrayList<ImageBean> photos(File... files) {
        ArrayList<ImageBean> photos = new ArrayList<>();
        for (File file : files) {
            ImageBean photo = new ImageBean();
            photo.setPath(file.getPath());
            photos.add(photo);
        }
        return photos;
    }

    /** A 200 × 100 photo, red on the left, green on the right. */
    private static File halves() throws Exception {
        // At 200 × 100, each half is a 100 × 100 square. eraseColor paints the whole picture red,
        // then a canvas clipped to x 100–200 paints only the right half green.
        Bitmap halves = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.GREEN);
        // The file is saved in the same folder that solid writes to. solid is called only to learn
        // that folder, and it writes a 1 × 1 white PNG as a side effect.
        File file = new File(solid(Color.WHITE, 1, 1).getParent(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the colours come back
            // exactly.
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The collage screen for a red and a blue photo. */
    private static PuzzleModelActivity collage() throws Exception {
        // Red first, blue second, each 200 × 200.
        Intent intent = new Intent().putExtra("pics", photos(solid(Color.RED, 200, 200), solid(Color.BLUE, 200, 200)));
        PuzzleModelActivity puzzle = Robolectric.buildActivity(PuzzleModelActivity.class, intent).setup().get();
        // Runs work that was posted during setup, so it has finished before the test clicks or
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
        return puzzle;
    }

    /** Saves the collage and reads back the picture that the success screen is shown. */
    private static Bitmap save(PuzzleModelActivity puzzle) {
        puzzle.findViewById(R.id.titleSaveTv).performClick();
        // The save starts a further screen, whose filePath extra names the saved picture.
        Intent saved = shadowOf(puzzle).getNextStartedActivity();
        return BitmapFactory.decodeFile(saved.getStringExtra("filePath"));
    }

    private static boolean near(int expected, int actual) {
        // Each of red, green and blue may differ by at most 23, and alpha is ignored. For example,
        // 240,10,10 counts as red, while a half-red, half-blue edge pixel matches neither colour.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void picksTwoToNinePhotosForACollage() throws Exception {
        // Three 40 × 40 pictures in the library: red, green and blue, newest last.
        Screens.deviceHolds(solid(Color.RED, 40, 40), solid(Color.GREEN, 40, 40), solid(Color.BLUE, 40, 40));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The album button on the home screen is found by its tag, which is the album activity's
        // class name.
        View puzzleButton = ((ViewGroup) home.findViewById(R.id.home_buttons)).findViewWithTag(
                HotSelectPhotoAlbumActivity.class.getName());
        puzzleButton.performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        HotSelectPhotoAlbumActivity album = Robolectric.buildActivity(HotSelectPhotoAlbumActivity.class, pick).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gv_photos);
        ViewGroup chosen = (ViewGroup) album.findViewById(R.id.ll_selected);
        // performItemClick with a null view still calls the grid's item click listener, here for
        // positions 0 and 1.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals(2, chosen.getChildCount());
        ((SelectItem) chosen.getChildAt(0)).getCheckImg().performClick();
        assertEquals(1, chosen.getChildCount());
        album.findViewById(R.id.tv_right).performClick();
        // Robolectric does not pass results between screens, so the album's result is handed to
        // home by hand. With only one photo chosen, home rejects it with the 2-to-9 toast.
        shadowOf(home).receiveResult(pick, 1, shadowOf(album).getResultIntent());
        assertEquals("拼图需要2到9张照片", toast());

        // A new album screen starts with nothing chosen; picking positions 2 and 0 gives two
        // photos, so home starts the collage with both in pics.
        album = Robolectric.buildActivity(HotSelectPhotoAlbumActivity.class, pick).setup().get();
        grid = (GridView) album.findViewById(R.id.gv_photos);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        album.findViewById(R.id.tv_right).performClick();
        assertEquals(1, shadowOf(album).getResultCode());
        shadowOf(home).receiveResult(pick, 1, shadowOf(album).getResultIntent());
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(PuzzleModelActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) collage.getSerializableExtra("pics")).size());
    }

    @Test
    public void templateCollageFollowsTheTemplateAndFrame() throws Exception {
        PuzzleModelActivity puzzle = collage();
        // The default template puts the photos side by side on a square: red at a quarter of the
        // width, blue at three quarters, both half-way down.
        Bitmap sideBySide = save(puzzle);
        int w = sideBySide.getWidth();
        assertEquals(w, sideBySide.getHeight());
        assertTrue(near(Color.RED, sideBySide.getPixel(w / 4, w / 2)));
        assertTrue(near(Color.BLUE, sideBySide.getPixel(w * 3 / 4, w / 2)));

        puzzle = collage();
        RecyclerView strip = (RecyclerView) puzzle.findViewById(R.id.templateModelRv);
        assertEquals(7, strip.getAdapter().getItemCount());
        // Template 1 stacks the photos. The small black frame adds a black line between them: the
        // middle pixel is black, but 14 px above it is red, so the line reaches less than 14 px
        // above the middle.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        puzzle.findViewById(R.id.frameRb).performClick();
        puzzle.findViewById(R.id.smallFrameRb).performClick();
        puzzle.findViewById(R.id.frameBlackRb).performClick();
        Bitmap stacked = save(puzzle);
        int h = stacked.getHeight();
        assertTrue(near(Color.RED, stacked.getPixel(stacked.getWidth() / 2, h / 4)));
        assertTrue(near(Color.BLUE, stacked.getPixel(stacked.getWidth() / 2, h * 3 / 4)));
        assertTrue(near(Color.BLACK, stacked.getPixel(stacked.getWidth() / 2, h / 2)));
        assertTrue(near(Color.RED, stacked.getPixel(stacked.getWidth() / 2, h / 2 - 14)));
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Going back to template 0 brings back the width of the first save, w.
        assertEquals(w, save(puzzle).getWidth());
    }

    @Test
    public void dragMovesAPhotoWithinItsCell() throws Exception {
        File file = halves();
        Intent intent = new Intent().putExtra("pics", photos(file, solid(Color.BLUE, 200, 200)));
        PuzzleModelActivity puzzle = Robolectric.buildActivity(PuzzleModelActivity.class, intent).setup().get();
        View view = puzzle.findViewById(R.id.puzzle_view);
        // The view is drawn into a bitmap before and after the drag so their pixels can be
        // compared.
        Bitmap before = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(before));
        long now = SystemClock.uptimeMillis();
        // The touch goes down at (20, 20), inside the left cell, and moves 180 px right; no
        // ACTION_UP is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 20, 0));
        Bitmap after = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(after));
        // At 3/8 of the width, inside the left cell, the photo first shows its green half and
        // after the drag its red half. The photo therefore moved within its cell, while the blue
        // photo in the right cell stayed in place.
        int x = view.getWidth() * 3 / 8;
        assertTrue(near(Color.GREEN, before.getPixel(x, view.getHeight() / 2)));
        assertTrue(near(Color.RED, after.getPixel(x, view.getHeight() / 2)));
        assertTrue(near(Color.BLUE, after.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2)));
    }

    @Test
    public void freeCollageSavesAfterSwitchingModes() throws Exception {
        PuzzleModelActivity puzzle = collage();
        // The test switches to stitched mode and back to free mode, and the idle lets the switch
        // finish before saving.
        puzzle.findViewById(R.id.mosaicRb).performClick();
        puzzle.findViewById(R.id.freeRb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap free = save(puzzle);
        int w = free.getWidth();
        // A free collage of two photos saves a picture half as tall as it is wide, red on the left
        // and blue on the right.
        assertEquals(w / 2, free.getHeight());
        assertTrue(near(Color.RED, free.getPixel(w / 4, w / 4)));
        assertTrue(near(Color.BLUE, free.getPixel(w * 3 / 4, w / 4)));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void stitchedImageStacksThenLinesUpWithAFrame() throws Exception {
        PuzzleModelActivity puzzle = collage();
        puzzle.findViewById(R.id.mosaicRb).performClick();
        // Stitched mode shows a waiting dialog while it builds the image; the test reads the
        // activity's waitingDialog field directly and waits until it closes.
        idleUntil(() -> !puzzle.waitingDialog.isShowing());
        puzzle.findViewById(R.id.smallFrameRb).performClick();
        Bitmap stacked = save(puzzle);
        // Stitched mode stacks the photos, so the picture is taller than wide, with red above blue
        // and a white frame at the top edge.
        assertTrue(stacked.getHeight() > stacked.getWidth());
        assertTrue(near(Color.RED, stacked.getPixel(stacked.getWidth() / 2, stacked.getHeight() / 4)));
        assertTrue(near(Color.BLUE, stacked.getPixel(stacked.getWidth() / 2, stacked.getHeight() * 3 / 4)));
        assertTrue(near(Color.WHITE, stacked.getPixel(stacked.getWidth() / 2, 12)));

        // The change-screen button lines the photos up side by side, so the next save is wider
        // than tall.
        puzzle.findViewById(R.id.changeSreenBtn).performClick();
        Bitmap sideBySide = save(puzzle);
        assertTrue(sideBySide.getWidth() > sideBySide.getHeight());
        assertTrue(near(Color.RED, sideBySide.getPixel(sideBySide.getWidth() / 4, sideBySide.getHeight() / 2)));
        assertTrue(near(Color.BLUE, sideBySide.getPixel(sideBySide.getWidth() * 3 / 4, sideBySide.getHeight() / 2)));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        PuzzleModelActivity puzzle = collage();
        // A full back press, down then up, must open a confirmation dialog and leave the activity
        // running.
        puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(puzzle.isFinishing());
    }

    @Test
    public void zoomsAndTurnsAPicture() throws Exception {
        // The library holds only the halves picture, so it is grid item 0.
        Screens.deviceHolds(halves());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArrayList<View> zoom = new ArrayList<>();
        // The zoom/rotate button is found by its text rather than by an id.
        home.findViewById(R.id.home_buttons).findViewsWithText(zoom, "缩放旋转", View.FIND_VIEWS_WITH_TEXT);
        zoom.get(0).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        HotSelectPhotoAlbumActivity album = Robolectric.buildActivity(HotSelectPhotoAlbumActivity.class, pick).setup().get();
        ((GridView) album.findViewById(R.id.gv_photos)).performItemClick(null, 0, 0);
        album.findViewById(R.id.tv_right).performClick();
        shadowOf(home).receiveResult(pick, 1, shadowOf(album).getResultIntent());
        Intent intent = shadowOf(home).getNextStartedActivity();
        PosterImageActivity image = Robolectric.buildActivity(PosterImageActivity.class, intent).setup().get();
        View view = image.findViewById(R.id.editImageView);
        // drawn[0] is the view before any click, and drawn[1..3] are the view after big, small and
        // rotate; each click must change the picture.
        Bitmap[] drawn = new Bitmap[4];
        int[] buttons = {R.id.bigBtn, R.id.smallBtn, R.id.rotateBtn};
        drawn[0] = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn[0]));
        for (int i = 0; i < buttons.length; i++) {
            image.findViewById(buttons[i]).performClick();
            drawn[i + 1] = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn[i + 1]));
            assertFalse(drawn[i].sameAs(drawn[i + 1]));
        }
        // After four more zoom-ins, one zoom-in followed by one zoom-out must draw exactly the
        // picture drawn before that pair.
        for (int id : new int[] {R.id.bigBtn, R.id.bigBtn, R.id.bigBtn, R.id.bigBtn}) {
            image.findViewById(id).performClick();
        }
        drawn[0].eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(drawn[0]));
        image.findViewById(R.id.bigBtn).performClick();
        image.findViewById(R.id.smallBtn).performClick();
        drawn[1].eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(drawn[1]));
        assertTrue(drawn[0].sameAs(drawn[1]));
    }
}
