/*
 * Pages through a post's photos: each page is a new ImageView whose picture the image loader
 * fetches asynchronously from the server plus the photo's path. The title shows "position/total",
 * set once at start and then on every page change.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvenor.thirteen.R;

import java.util.List;

/**
 * 查看图片: a post's photos ("list"), one screen each, starting at the tapped one ("position").
 */
public class HotPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private List<String> photos;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_photo);
        // "list" must be present, since getCount and the title read its size.
        photos = getIntent().getStringArrayListExtra("list");
        title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_hot_photo);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView, so a page matches only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView photo = new ImageView(HotPhotoActivity.this);
                // The entries are paths appended to a fixed server prefix, not full addresses.
                ImageLoader.getInstance().displayImage("http://images.example:8080/13" + photos.get(position), photo);
                container.addView(photo);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager drops pages that move out of its range; their views are removed here
                // and rebuilt if needed.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText((position + 1) + "/" + photos.size());
            }
        });
        // Set by hand because choosing page 0, the current page, triggers no onPageSelected;
        // position 2 of 5 shows "3/5".
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        title.setText((position + 1) + "/" + photos.size());
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so any click closes the screen.
        finish();
    }
}
