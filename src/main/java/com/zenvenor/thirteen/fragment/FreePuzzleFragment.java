/*
 * Builds the free-form collage screen and saves it. On creation it reads the photo list passed in
 * its arguments and places one PosterSpaceView per photo in a square cell half the screen wide. It
 * then registers itself with PuzzleModelActivity as the save handler. When saveImage is called, it
 * renders the whole canvas container into a bitmap, writes it as a JPEG and opens the success
 * screen with that file's path.
 */
package com.zenvenor.thirteen.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.activity.PuzzleModelActivity;
import com.zenvenor.thirteen.activity.SaveSuccessActivity;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.FileUtil;
import com.zenvenor.thirteen.util.ScreenUtils;
import com.zenvenor.thirteen.view.PosterSpaceView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 拼图活动的：自由创意拼图界面. The photos lie on one canvas, two to a row; each is dragged, pinched and turned
 * by the finger within its place, and the canvas is saved as the collage.
 */
public class FreePuzzleFragment extends PuzzleBaseFragment implements PuzzleModelActivity.PuzzleSaveImageInter {
    private FrameLayout canvasLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puzzle_free_frag_layout, container, false);
        // context must be set before super.init, which receives it, and before the views below are
        // built from it.
        context = getActivity();
        super.init(context, "FreePuzzleFragment");
        canvasLay = (FrameLayout) view.findViewById(R.id.free_canvas);
        // The caller must pass a serializable list under imageBeans. If there is no argument
        // bundle, this call throws, and if there is no list under that key, size() below throws.
        List<ImageBean> imageBeans = (List<ImageBean>) getArguments().getSerializable("imageBeans");
        int side = ScreenUtils.getScreenWidth(context) / 2;
        for (int i = 0; i < imageBeans.size(); i++) {
            PosterSpaceView photo = new PosterSpaceView(context);
            photo.setPics(imageBeans.get(i).getPath(), side, side, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(side, side);
            // The photos go two to a row: index i lands in column i % 2 and row i / 2. For
            // example, i = 2 sits at left 0 and top side, and i = 3 at left side and top side.
            params.leftMargin = i % 2 * side;
            params.topMargin = i / 2 * side;
            canvasLay.addView(photo, params);
        }
        // Registered after the cells are built, through a static call, so the activity's save
        // action reaches saveImage here.
        PuzzleModelActivity.setSaveImageInter(this);
        return view;
    }

    @Override
    public void saveImage() {
        // RGB_565 drops alpha and uses 2 bytes per pixel. A 1080 × 1620 canvas therefore takes
        // 1080 × 1620 × 2 = 3,499,200 bytes. The layout must already be measured, because
        // createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(canvasLay.getWidth(), canvasLay.getHeight(), Bitmap.Config.RGB_565);
        canvasLay.draw(new Canvas(bitmap));
        try {
            // The millisecond stamp gives each save its own name, so repeated saves do not
            // overwrite each other unless two happen in the same millisecond.
            File file = FileUtil.saveBitmapJPG(context, "dd" + System.currentTimeMillis(), bitmap);
            Intent intent = new Intent(context, SaveSuccessActivity.class);
            intent.putExtra("filePath", file.getAbsolutePath());
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(context, "自由拼图保存失败");
        }
    }
}
