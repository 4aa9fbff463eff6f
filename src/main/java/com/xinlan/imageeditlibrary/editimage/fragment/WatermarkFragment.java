/*
 * Runs the watermark panel shown at position INDEX of the host activity's bottom gallery. It lists
 * watermark templates in a horizontal list. Picking a local template decodes its image file into
 * the host's watermark view; other templates open an edit screen. A local broadcast carrying a
 * file path also adds that image to the view. The watermark view calls isShow to open the opacity
 * slider and switch the host into this mode, and backToMain or losing visibility calls reFresh on
 * it. The host's mode, bottomGallery, topLayout and mWatermarkView are changed directly, so the
 * fragment must be built with newInstance.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.WatermarkEditActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.WatermarkAdapter;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.utils.StickerType;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkPop;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkView;

import org.xutils.db.table.DbModel;

public class WatermarkFragment extends Fragment implements WatermarkView.IsShowAlpha, View.OnClickListener {
    /**
     * Used both as this panel's position in bottomGallery and as the value of activity.mode while
     * the panel is active.
     */
    public static final int INDEX = 6;

    public static final String TAG = WatermarkFragment.class.getName();
    public static final String STICKER_FOLDER = "stickers";

    /**
     * Set only by newInstance; a fragment built any other way keeps it null, and onCreateView
     * would throw on its first use.
     */
    private EditImageActivity activity;

    private View mainView;
    private RecyclerView mWatermarkList;
    private WatermarkAdapter watermarkAdapter;

    /**
     * The opacity slider, its close button and its percentage label, shown by isShow(true) and
     * hidden by isShow(false).
     */
    private RelativeLayout progresss_layout;
    private SeekBar progresss;
    private ImageView mCancel;
    private TextView progresss_tips;

    private TextView mEmptyTips;
    private WatermarkPop mWatermarkPop;

    private LocalBroadcastManager broadcastManager;
    private WatermarkBroadCast receiver;

    public static WatermarkFragment newInstance(EditImageActivity _activity) {
        WatermarkFragment fragment = new WatermarkFragment();
        fragment.activity = _activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_edit_image_watermark, null);
        // Registers this fragment with the watermark view, so that view's show and hide events
        // arrive in isShow.
        activity.mWatermarkView.setIsShowAlphaListener(this);
        mWatermarkList = (RecyclerView) mainView.findViewById(R.id.watermark_list);
        mCancel = (ImageView) mainView.findViewById(R.id.cancel);
        progresss_layout = (RelativeLayout) mainView.findViewById(R.id.progresss_layout);
        progresss = (SeekBar) mainView.findViewById(R.id.progresss);
        progresss_tips = ((TextView) mainView.findViewById(R.id.progresss_tips));
        mEmptyTips = (TextView) mainView.findViewById(R.id.empty_tips);
        LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(activity);
        stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWatermarkList.setLayoutManager(stickerListLayoutManager);
        watermarkAdapter = new WatermarkAdapter(this);
        mWatermarkList.setAdapter(watermarkAdapter);
        // Fills the list from Contants.WATERMARK; onResume does this again on every return.
        watermarkAdapter.addStickerImages(Contants.WATERMARK);
        activity.bottomGallery.setObjectForPosition(mainView, INDEX);

        // The popup gets this fragment as its click listener, so its two buttons end up in onClick
        // below.
        mWatermarkPop = new WatermarkPop(getActivity(), this, "水印模版库");

        // The receiver lives as long as the view: onDestroyView unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The action string must match the one checked in WatermarkBroadCast.onReceive, or
        // received intents are dropped.
        IntentFilter counterActionFilter = new IntentFilter("com.zenvenor.thirteen.editwatermark");
        receiver = new WatermarkBroadCast();
        broadcastManager.registerReceiver(receiver, counterActionFilter);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        watermarkAdapter.addStickerImages(Contants.WATERMARK);
        // A count of 1 still counts as empty here, so the tip shows for 0 or 1 items and hides
        // from 2 upward.
        if (watermarkAdapter.getItemCount() > 1) {
            mEmptyTips.setVisibility(View.GONE);
        } else {
            mEmptyTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view has exactly one live
        // receiver.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
        progresss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pg, boolean fromUser) {

                // Values below 10 are pushed back to 10. That setProgress call runs this listener
                // again with 10, and the label and alpha update in that second call. For example,
                // 50 shows "50%" and passes 150 to setAlphaBitmap.
                if (pg < 10) {
                    progresss.setProgress(10);
                } else {
                    progresss_tips.setText(pg + "%");
                    activity.mWatermarkView.setAlphaBitmap(pg + 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void isShow(boolean isShow) {
        if (isShow) {
            // The mode switch happens only once on entry; later calls while already in this mode
            // just show the slider.
            if (activity.mode != INDEX) {
                activity.mode = INDEX;
                activity.bottomGallery.setCurrentItem(INDEX);
                activity.topLayout.setVisibility(View.INVISIBLE);
            }
            progresss_layout.setVisibility(View.VISIBLE);
        } else {
            progresss_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the host to mode 0 and gallery item 0, shows the top bar again and refreshes the
     * watermark view.
     */
    public void backToMain() {

        activity.mode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.topLayout.setVisibility(View.VISIBLE);
        activity.mWatermarkView.reFresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs reFresh each time the panel stops being visible. This can happen before
        // onCreateView, so activity must already be set.
        if (!getUserVisibleHint()) {
            activity.mWatermarkView.reFresh();
        }
    }

    /**
     * Called from the adapter built with this fragment. The "isLocation" flag picks the path: true
     * decodes the file at "path" and adds it, false opens WatermarkEditActivity with the
     * template's "id".
     */
    public void selectedStickerItem(DbModel dbModel) {
        if (dbModel.getBoolean("isLocation")) {
            // decodeFile returns null for a missing or unreadable file, and that null is passed on
            // to addBitImage as it is.
            Bitmap bitmap = BitmapFactory.decodeFile(dbModel.getString("path"));
            activity.mWatermarkView.addBitImage(bitmap, StickerType.WATERMARK);
        } else {
            Intent intent = new Intent(getActivity(), WatermarkEditActivity.class);
            intent.putExtra("id", dbModel.getString("id"));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.story) {
            mWatermarkPop.dismiss();
            Intent intent = new Intent();
            // Starts an activity in another package by explicit class name, with type 1.
            intent.setClassName("com.zenvenor.thirteen", "com.zenvenor.thirteen.activity.MaterialCenterActivity");
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.mywatermark) {
            mWatermarkPop.dismiss();
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumSelectActivity.class);
            // Opens the album picker with type 2.
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Requires onCreateView to have run, since both the popup and its anchor view are created
     * there.
     */
    public void showPop() {
        mWatermarkPop.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private class WatermarkBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenvenor.thirteen.editwatermark")) {
                Bundle extras = intent.getExtras();
                // The "path" extra is decoded and added as a watermark, the same way as a local
                // template.
                String path = extras.getString("path");
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                activity.mWatermarkView.addBitImage(bitmap, StickerType.WATERMARK);
            }
        }
    }
}
