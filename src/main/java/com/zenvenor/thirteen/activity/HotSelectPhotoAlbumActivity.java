/*
 * Loads the device's photos into a grid and keeps the chosen ones in tap order. The strip and the
 * count on the confirm button are rebuilt from that list after every change. Only "确定" sets a
 * result (code 1, "pic"); leaving any other way sets none, so the caller's check for result code 1
 * fails.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.DevicePhotoAdapter;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.PicCursorUtil;
import com.zenvenor.thirteen.view.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片: the device's photos in a grid; a tap adds one to the strip of chosen photos (at most 9), whose
 * corner mark takes it out again; "确定" hands the chosen ones back (result code 1, "pic").
 */
public class HotSelectPhotoAlbumActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Matches the collage's upper limit of 9, which HomeActivity checks again.
     */
    private static final int MAX = 9;
    private List<ImageBean> photos;
    /**
     * Ordered by tap and handed back whole as the "pic" extra.
     */
    private final ArrayList<ImageBean> chosen = new ArrayList<>();
    private LinearLayout chosenLay;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_select_photo_album);
        ((TextView) findViewById(R.id.tv_title)).setText("选择照片");
        findViewById(R.id.iv_left).setOnClickListener(this);
        confirm = (TextView) findViewById(R.id.tv_right);
        confirm.setOnClickListener(this);
        chosenLay = (LinearLayout) findViewById(R.id.ll_selected);
        photos = PicCursorUtil.getAllPhotos(this, "");
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        grid.setAdapter(new DevicePhotoAdapter(this, photos));
        grid.setOnItemClickListener(this);
        // Draws the empty strip and sets the button to "确定(0/9)" before any tap.
        showChosen();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and the strip share the same ImageBean objects, so a photo tapped twice is not
        // added again.
        if (chosen.contains(photos.get(position))) {
            return;
        }
        // == is enough: adding is the only way the list grows, and it stops at MAX.
        if (chosen.size() == MAX) {
            Toast.makeText(this, "最多选择" + MAX + "张照片", Toast.LENGTH_SHORT).show();
            return;
        }
        chosen.add(photos.get(position));
        showChosen();
    }

    /** The strip of chosen photos, each with its mark that takes it out. */
    private void showChosen() {
        // The whole strip is rebuilt each time so that it stays in step with the list's order
        // after a removal.
        chosenLay.removeAllViews();
        for (final ImageBean photo : chosen) {
            SelectItem item = new SelectItem(this);
            ImageLoader.getInstance().displayImage("file://" + photo.getPath(), item.getmImageView());
            item.getCheckImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes that entry and redraws, which also lowers the count on the button.
                    chosen.remove(photo);
                    showChosen();
                }
            });
            chosenLay.addView(item);
        }
        confirm.setText("确定(" + chosen.size() + "/" + MAX + ")");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            // Only the confirm button returns data; the back button finishes with no result.
            setResult(1, new Intent().putExtra("pic", chosen));
        }
        finish();
    }
}
