/*
 * Opens a zoom and rotate editor for one picture, passed in the starting Intent as a serialized
 * ImageBean under the key "imageBean". The three buttons forward to bigImage, smallImage and
 * rotateImage on the PuzzleEditImageView from the layout, which init loads with the bean's path.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.view.PuzzleEditImageView;

/**
 * 图片编辑，放大、缩小、旋转的实现
 *
 */
public class PosterImageActivity extends PuzzleBaseActivity {

    private ImageBean imageBean;
    private PuzzleEditImageView editImageView;
    private ImageView bigImage;
    private Button bigBtn;
    private Button smallBtn;
    private Button rotateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_edit_image_layout);

        // Cast without a check; init reads its path, so the starting Intent has to carry this
        // extra.
        imageBean = (ImageBean) getIntent().getSerializableExtra("imageBean");

        bigBtn = (Button) findViewById(R.id.bigBtn);
        smallBtn = (Button) findViewById(R.id.smallBtn);
        rotateBtn = (Button) findViewById(R.id.rotateBtn);

        // Fills editImageView here in onCreate, before any click can reach the listeners below.
        init();

        bigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImageView.bigImage();
            }
        });

        smallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImageView.smallImage();
            }
        });

        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImageView.rotateImage();
            }
        });
    }

    private void init(){
        editImageView = (PuzzleEditImageView) findViewById(R.id.editImageView);

        // Passes the picture path together with two fixed values of 500.
        editImageView.setPics(imageBean.getPath(), 500, 500);
    }
}
