/*
 * Runs the QR-code sticker panel, which works on the activity's shared WatermarkView. onCreateView
 * fills a horizontal list from Contants.QRCODE_PATH through QrcodeAdapter, and onResume reloads
 * it. It also registers this fragment as the watermark view's listener, so isShow(true) can switch
 * the activity to this panel. Picking an item decodes the file and adds it to the watermark view
 * as a QRCODE sticker. QrcodePop offers three sources, each starting an activity with request code
 * 1 and a "type" extra. backToMain returns to mode 0 and refreshes the watermark view.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.EditQrcodeActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.QrcodeAdapter;
import com.xinlan.imageeditlibrary.editimage.model.StickerBean;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.utils.StickerType;
import com.xinlan.imageeditlibrary.editimage.view.QrcodePop;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码fragment
 * 
 */
public class QRcodeFragment extends Fragment implements WatermarkView.IsShowQrcodeFragment,
		View.OnClickListener {
	/**
	 * Both the panel mode and the bottom-gallery slot use this value, in isShow and onCreateView.
	 */
	public static final int INDEX = 10;
	public static final String STICKER_FOLDER = "stickers";
	public static final String TAG = QRcodeFragment.class.getName();
	private EditImageActivity activity;
	private View mainView;
	private WatermarkView mStickerView;// 旋转，缩放贴图封装view

	private RecyclerView stickerList;
	private QrcodeAdapter mStickerAdapter;

	private List<StickerBean> stickerBeanList = new ArrayList<StickerBean>();
	private ImageView mCancel;
	private TextView mEmptyTips;
	private QrcodePop mQrcodePop;

	public static QRcodeFragment newInstance(EditImageActivity activity) {
		QRcodeFragment fragment = new QRcodeFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_edit_image_sticker_type,
				null);
		// The listener is registered on the same WatermarkView that mStickerView refers to.
		activity.mWatermarkView.setIsShowQrcodeFragmentListener(this);
		mQrcodePop = new QrcodePop(getActivity(), this);
		mStickerView = activity.mWatermarkView;
		stickerList = (RecyclerView) mainView.findViewById(R.id.watermark_list);
		mCancel = (ImageView) mainView.findViewById(R.id.cancel);
		mEmptyTips = (TextView) mainView.findViewById(R.id.empty_tips);

		// 创建线性布局
		LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(
				activity);

		// 设置为水平排列
		stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		// 为效果图列表布局指定布局管理器
		stickerList.setLayoutManager(stickerListLayoutManager);
		mStickerAdapter = new QrcodeAdapter(this);
		stickerList.setAdapter(mStickerAdapter);
		// Loads the list once at creation; onResume loads it again on each return to the fragment.
		mStickerAdapter.addStickerImages(Contants.QRCODE_PATH);

		activity.bottomGallery
				.setObjectForPosition(mainView, QRcodeFragment.INDEX);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mStickerAdapter.addStickerImages(Contants.QRCODE_PATH);
		// The empty tip shows when the adapter has one item or none. For example, two items hide
		// it.
		if (mStickerAdapter.getItemCount() > 1) {
			mEmptyTips.setVisibility(View.GONE);
		} else {
			mEmptyTips.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载二维码图片
	 * 
	 * @param path
	 */
	public void selectedStickerItem(String path) {
		// decodeFile returns null for an unreadable file, and that value is passed to addBitImage
		// as is.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		mStickerView.addBitImage(bitmap, StickerType.QRCODE);
	}

	public void showQrcodePop() {
		// The popup is anchored to mainView at the bottom centre with no offset.
		mQrcodePop.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void isShow(boolean isShow) {
		if (isShow) {
			// The mode is the panel's slot; backToMain resets it to 0 and shows the top bar
			// again.
			activity.mode = QRcodeFragment.INDEX;
			activity.topLayout.setVisibility(View.INVISIBLE);
			activity.bottomGallery.setCurrentItem(QRcodeFragment.INDEX);
		}

	}

	@Override
	public void onClick(View v) {
		// cancel is in mainView. wchat, album and web are handled here because QrcodePop is built
		// with this fragment.
		if (v.getId() == R.id.cancel) {
			backToMain();
		} else if (v.getId() == R.id.wchat) {
			Intent intent = new Intent();
			// wchat and album send type 1, web sends type 2, and all three use request code 1.
			intent.putExtra("type", 1);
			intent.setClass(getActivity(), EditQrcodeActivity.class);
			startActivityForResult(intent, 1);
			mQrcodePop.dismiss();
		} else if (v.getId() == R.id.album) {
			mQrcodePop.dismiss();
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(getActivity(), AlbumSelectActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.web) {
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.setClass(getActivity(), EditQrcodeActivity.class);
			startActivityForResult(intent, 1);
			mQrcodePop.dismiss();
		}

	}

	/**
	 * Restores mode 0, gallery slot 0 and the top bar that isShow hid.
	 */
	public void backToMain() {
		activity.mode = 0;
		activity.bottomGallery.setCurrentItem(0);
		activity.topLayout.setVisibility(View.VISIBLE);
		mStickerView.reFresh();
	}

	/**
	 * Does the same as the cancel button: calls backToMain.
	 */
	private final class BackToMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backToMain();
		}
	}
}
