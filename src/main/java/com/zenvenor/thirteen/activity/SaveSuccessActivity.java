/*
 * Confirms a save by showing the saved file and its path, with the title bar's left icon closing
 * the screen. Only the view for the file's kind is made visible: the video view for type "5", the
 * image view otherwise.
 */
package com.zenvenor.thirteen.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvenor.thirteen.R;

/**
 * 保存成功: shows what was saved, a picture ("filePath"), or with "type" "5" a video, and where it is.
 */
public class SaveSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_success);
        ((TextView) findViewById(R.id.tv_title)).setText("保存成功");
        findViewById(R.id.iv_left).setOnClickListener(this);
        String filePath = getIntent().getStringExtra("filePath");
        ((TextView) findViewById(R.id.tv_save_path)).setText("已保存到 " + filePath);
        // Calling equals on the literal lets a missing "type" fall through to the picture branch.
        if ("5".equals(getIntent().getStringExtra("type"))) {
            VideoView video = (VideoView) findViewById(R.id.vv_save_success);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(filePath);
            // The video starts playing as soon as the screen opens.
            video.start();
        } else {
            ImageView image = (ImageView) findViewById(R.id.iv_save_success);
            image.setVisibility(View.VISIBLE);
            // decodeFile returns null when the file cannot be decoded, which leaves the image view
            // empty.
            image.setImageBitmap(BitmapFactory.decodeFile(filePath));
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
