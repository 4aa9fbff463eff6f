/*
 * Drives the label panel of the edit activity: a horizontal list fed by LabelAdapter shows saved
 * labels. Choosing a label either stamps its image onto the activity's shared WatermarkView or
 * opens WatermarkEditActivity to edit it first. Labels also arrive as a local broadcast carrying a
 * file path, which the receiver decodes and adds to the same view. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it listens only while the view exists. The
 * fragment also serves as the WatermarkView's show-listener, letting that view switch the activity
 * to this panel, and the activity must be passed in through newInstance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.WatermarkEditActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.LabelAdapter;
import com.xinlan.imageeditlibrary.editimage.model.StickerBean;
import com.xinlan.imageeditlibrary.editimage.utils.StickerType;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkPop;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.table.DbModel;

/**
 * 编辑图片时标签Fragment
 */
public class LabelFragment extends Fragment implements WatermarkView.IsShowLabelFragment,View.OnClickListener {
	public static final String TAG = LabelFragment.class.getName();
	/**
	 * Gallery position and activity mode value for this panel, used both when the view is
	 * registered and in isShow.
	 */
	public static final int INDEX = 11;
	public static final String STICKER_FOLDER = "stickers";

	private EditImageActivity activity;
	private WatermarkView mStickerView;// 贴图层View
	private View mainView;
	private RecyclerView stickerList;
	private ImageView mCancel;
	private TextView mEmptyTips;
	private LabelAdapter mStickerAdapter;
	private WatermarkPop mWatermarkPop;
	private LocalBroadcastManager broadcastManager;
	private WatermarkBroadCast receiver;

	public static LabelFragment newInstance(EditImageActivity activity) {
		LabelFragment fragment = new LabelFragment();
		fragment.activity = activity;
		return fragment;
	}
    private List<StickerBean> stickerBeanList = new ArrayList<StickerBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
		// Registers this fragment as the WatermarkView's listener, so isShow below is called from
		// that view.
		activity.mWatermarkView.setIsShowLabelFragmentListener(this);
		mStickerView = activity.mWatermarkView;
		stickerList = (RecyclerView) mainView.findViewById(R.id.watermark_list);
		mCancel = (ImageView) mainView.findViewById(R.id.cancel);
		// The pop is built with this fragment as its click listener; its story and mywatermark
		// buttons are handled in onClick.
		mWatermarkPop = new WatermarkPop(getActivity(),this,"标签模版库");
		mEmptyTips = (TextView) mainView.findViewById(R.id.empty_tips);
		mEmptyTips.setText("还没有标签，去模版库下载吧~");
		LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(activity);
		stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		stickerList.setLayoutManager(stickerListLayoutManager);
		mStickerAdapter = new LabelAdapter(this);
		stickerList.setAdapter(mStickerAdapter);
		activity.bottomGallery.setObjectForPosition(mainView, LabelFragment.INDEX);
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Must match the action string checked in WatermarkBroadCast.onReceive.
		IntentFilter counterActionFilter = new IntentFilter("com.zenvenor.thirteen.editLabel");
		receiver =  new WatermarkBroadCast();
		// The receiver lives as long as the view: onDestroyView unregisters it.
		broadcastManager.registerReceiver(receiver,counterActionFilter);
		return mainView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The adapter reloads its items on every resume, so labels added while another screen was
		// open appear on return. More than one item hides the empty tip; a count of 0 or 1 shows
		// it.
		mStickerAdapter.addStickerImages();
		if(mStickerAdapter.getItemCount()>1){
			mEmptyTips.setVisibility(View.GONE);
		}else{
			mEmptyTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backToMain();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		broadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * Opens the material center screen by explicit package and class name with type 3, the same
	 * target as the story button in onClick.
	 */
	public void showPop(){
		Intent intent = new Intent();
		intent.setClassName("com.zenvenor.thirteen", "com.zenvenor.thirteen.activity.MaterialCenterActivity");
		intent.putExtra("type",3);
		startActivity(intent);
	}

	public void selectedStickerItem(DbModel dbModel) {
		// Local entries ("isLocation" true) are decoded from the stored path and placed at once;
		// other entries go to WatermarkEditActivity with type 1 and the entry's id.
		if (dbModel.getBoolean("isLocation")){
			Bitmap bitmap = BitmapFactory.decodeFile(dbModel.getString("path"));
			mStickerView.addBitImage(bitmap, StickerType.LABEL);
		}else {
			Intent intent = new Intent(getActivity(), WatermarkEditActivity.class);
			intent.putExtra("type",1);
			intent.putExtra("id",dbModel.getString("id"));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// Both choices close the pop first; story opens the material center with type 3, and
		// mywatermark opens AlbumSelectActivity with type 4.
		if (view.getId() == R.id.story){//打开素材中心
			mWatermarkPop.dismiss();
			Intent intent1 = new Intent();
			intent1.setClassName("com.zenvenor.thirteen", "com.zenvenor.thirteen.activity.MaterialCenterActivity");
			intent1.putExtra("type",3);
			startActivity(intent1);
		}else if (view.getId() == R.id.mywatermark){//打开相册选择
			mWatermarkPop.dismiss();
			Intent intent = new Intent();
			intent.setClass(getActivity(), AlbumSelectActivity.class);
			intent.putExtra("type",4);
			startActivity(intent);
		}
	}

	@Override
	public void isShow(boolean isShow) {
		if (isShow){
			activity.mode = INDEX;
			activity.topLayout.setVisibility(View.INVISIBLE);
			activity.bottomGallery.setCurrentItem(INDEX);
		}
	}

	private class WatermarkBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bitmap decoded from the broadcast's path extra is added as a LABEL; the extras
			// are read without a null check, so senders must include a path.
			if(intent.getAction().equals("com.zenvenor.thirteen.editLabel")){
				Bitmap bitmap = BitmapFactory.decodeFile(intent.getExtras().getString("path"));
				activity.mWatermarkView.addBitImage(bitmap, StickerType.LABEL);
			}
		}
	}

	public void backToMain() {
		// Resets the activity to mode 0 and gallery item 0, shows the top bar and refreshes the
		// watermark view.
		activity.mode = 0;
		activity.bottomGallery.setCurrentItem(0);
		activity.topLayout.setVisibility(View.VISIBLE);
		mStickerView.reFresh();
	}

	/**
	 * Click handler that only calls backToMain.
	 */
	private final class BackToMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backToMain();
		}
	}

}
