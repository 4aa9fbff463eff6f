/*
 * Lets a user write a post of up to 200 characters, attach pictures from an album screen or the
 * camera, and publish it over HTTP with xUtils. Chosen pictures live in imageBeans, which is
 * handed to the grid adapter; the grid cell at index imageBeans.size() opens the picker, and any
 * lower index offers removal. With no pictures, confirm sends the text alone as type 1. With
 * pictures, confirm first uploads all files as one multipart request, stores the parsed reply in
 * mList, then publishes type 2 with that reply's data as the url. The back key and the back arrow
 * ask before leaving, and onDestroy cancels any pending request.
 */
package com.zenvenor.thirteen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.AddPicAdapter;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContributeActivity extends ThirteenBaseActiviyt implements View.OnClickListener {
	private TextView mTextViewTitle;
	private TextView mTextViewConfirm;
	private ImageView mImageViewBack;
	private EditText mEditText;
	private GridView mGridView;
	private TextView mTextView;
	private AddPicAdapter mAdapter;
	protected static final int TAKE_PICTURE = 1;
	/**
	 * Handle of the multipart picture upload started in getUrl, kept so onDestroy can cancel it.
	 */
	private Cancelable mPostCancleable;
	/**
	 * Parsed replies of picture uploads; getData reads only the first entry, so getUrl's success
	 * must have added one before getData runs.
	 */
	private List<UpLoadPic> mList = new ArrayList<>();
	private boolean isAdd;
	private final int IMAGE_OPEN = 0;
	/**
	 * Pictures chosen so far, in grid order; it is passed to the adapter in initData, and each
	 * change here is followed by notifyDataSetChanged so the grid redraws.
	 */
	private List<ImageBean> imageBeans = new ArrayList<>();

	/**
	 * Created once in initData, shown before any publish starts and dismissed in the request
	 * callbacks.
	 */
	private ProgressDialog progressDialog;
	private boolean isClick;

	/**
	 * Handles of the text-only publish and the with-picture publish, each cancelled in onDestroy
	 * if still pending.
	 */
	private Cancelable mPostCancleableNoPic;
	private Cancelable mPostCancleableHavePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan rather than resize, so the soft keyboard slides the window instead of squeezing the
		// layout; the screen is also locked to portrait.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_contribute);
	}

	@Override
	protected void setListener() {
		mTextViewConfirm.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The counter shows the current length against MAX_NUM, e.g. 37 characters show
				// 37/200.
				mTextView.setText(editable.length() + "/" + MAX_NUM);
				// Over the limit the extra tail is cut: at 205 characters delete(200, 205) leaves
				// 200, and that edit runs this watcher again, which then shows 200/200 with no
				// warning.
				if (editable.length() > MAX_NUM) {
					Toast.makeText(app, "您已超过限制，请控制在200字之内",
							Toast.LENGTH_SHORT).show();
					editable.delete(MAX_NUM, editable.length());
				}

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// An index equal to the picture count is the slot after the last picture, e.g.
				// with 3 pictures positions 0 to 2 ask to remove and position 3 opens the chooser.
				if (position == getDataSize()) {
					showChoosePicDialog();
				} else {
					dialog(position);
				}
			}

		});
	}

	@Override
	protected void setData() {
		mTextViewTitle.setText(R.string.tougao);
		mTextViewConfirm.setText("确定");
		// Restores text passed in the content extra; showChoosePicDialog also sends the current
		// text to the album screen under the same key.
		if (getIntent().getStringExtra("content") != null) {
			mEditText.setText(getIntent().getStringExtra("content"));
		} else {
			mEditText.setText("");
		}
	}

	@Override
	protected void initData() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传");
		mAdapter = new AddPicAdapter(this, imageBeans);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initView() {
		mTextViewTitle = (TextView) findViewById(R.id.tv_title);
		mTextViewConfirm = (TextView) findViewById(R.id.tv_right);
		mImageViewBack = (ImageView) findViewById(R.id.iv_left);
		mEditText = (EditText) findViewById(R.id.et_contribute_content);
		mGridView = (GridView) findViewById(R.id.gridView_contribute);
		mTextView = (TextView) findViewById(R.id.tv_contribute);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				show();
				break;
			case R.id.tv_right:

				//无图模式
				if (getDataSize() == 0) {
					type = "1";
					if (mEditText.getText().toString().isEmpty()){
						Toast.makeText(app, "您还没有输入内容和图片", Toast.LENGTH_SHORT).show();
						return;
					}else {
						progressDialog.show();
						getData1();
					}
				} else {
					progressDialog.show();
					type="2";
					getUrl();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Asks before removing the picture at position; the index is captured when the dialog opens
	 * and used as is when confirmed.
	 */
	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						imageBeans.remove(position);
						mAdapter.notifyDataSetChanged();

					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Publishes the text plus a picture url; it is called only from getUrl's success, after mList
	 * has been given an entry.
	 */
	private void getData() {
		String content = mEditText.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			// userId comes from the flag preferences under id, or an empty string when none is
			// stored.
			json.put(
					"userId",
					getSharedPreferences("flag", MODE_PRIVATE).getString("id",
							""));
			json.put("content", content);
			json.put("type", 2);
			// The post's url is the data field of the first upload reply.
			json.put("url", mList.get(0).getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPostCancleableHavePic = x.http().post(Tool.getParams(json.toString(), this,
				"http://api.example:8080/13/rest/microblog/publish.shtml"), new CacheCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Shows the msg field of the reply parsed as UpLoadPic; the progress dialog is not
				// touched here because getUrl's callback dismisses it.
				Toast.makeText(ContributeActivity.this,
						new Gson().fromJson(result, UpLoadPic.class).getMsg(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ContributeActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public boolean onCache(String result) {
				// Returning false tells xUtils not to use a cached reply, so the network result is
				// awaited.
				return false;
			}
		});
	}

	/**
	 * Uploads every chosen picture in one multipart request to the image endpoint, with folder set
	 * to microblog.
	 */
	private void getUrl() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(
					"userId",
					getSharedPreferences("flag", MODE_PRIVATE).getString("id",
							""));
			jsonObject.put("folder", "microblog");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = Tool.getParams(jsonObject.toString(), this,
				"http://api.example:8080/13/admin/addImage.shtml");
		// Multipart lets the files added below travel as file parts rather than as form text.
		params.setMultipart(true);

		// Each picture goes under the same part name files, in grid order.
		for (int i = 0; i < imageBeans.size(); i++) {
			params.addBodyParameter("files", new File(imageBeans.get(i)
					.getPath()));
		}

		Log.d("jsonObject", params.toString());
		mPostCancleable = x.http().post(params,
				new CacheCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.d("result", "请求返回" + result);
						// The reply is parsed, stored and used to fire the publish; the activity
						// then closes without waiting for the publish reply.
						UpLoadPic loadpic = new Gson().fromJson(result,
								UpLoadPic.class);
						mList.add(loadpic);
						getData();
						progressDialog.dismiss();
						finish();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// On failure the dialog closes and the screen stays open with its
						// pictures, so confirm can be tried again.
						progressDialog.dismiss();
						Toast.makeText(ContributeActivity.this, "图片上传失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public boolean onCache(String result) {
						return false;
					}
				});
	}
	private String type;
	/**
	 * Publishes the trimmed text as type 1; success closes the screen, while failure keeps it open
	 * with the text.
	 */
	private void getData1() {
		String content = mEditText.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			json.put(
					"userId",
					getSharedPreferences("flag", MODE_PRIVATE).getString("id",
							""));
			json.put("content", content);
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPostCancleableNoPic = x.http().post(Tool.getParams(json.toString(), this,
				"http://api.example:8080/13/rest/microblog/publish.shtml"), new CacheCallback<String>() {

			@Override
			public void onSuccess(String result) {
				progressDialog.dismiss();
				Toast.makeText(ContributeActivity.this,
						new Gson().fromJson(result, UpLoadPic.class).getMsg(),
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialog.dismiss();
				Toast.makeText(ContributeActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public boolean onCache(String result) {
				return false;
			}
		});
	}


	/**
	 * Offers album or camera: the album opens HotSelectPhotoAlbumActivity with request code 100,
	 * and the camera uses request code 1, matching the two branches of onActivityResult.
	 */
	protected void showChoosePicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择照片");
		String[] items = new String[]{"选择本地照片", "拍照"};
		builder.setNegativeButton("取消", null);
		builder.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						switch (which) {

							case 0:
								Intent intent=new Intent(ContributeActivity.this,HotSelectPhotoAlbumActivity.class);
								intent.putExtra("content",mEditText.getText().toString());
								startActivityForResult(intent, 100);
								break;
							case 1:
								takePhoto();
								break;
							default:
								break;
						}

					}
				});
		builder.create().show();
	}

	/**
	 * Picture count, with a null list counted as zero.
	 */
	private int getDataSize() {
		return imageBeans == null ? 0 : imageBeans.size();
	}

	/**
	 * Path of the file the camera was told to write, read back in onActivityResult for request
	 * code 1.
	 */
	private String picpath = "";

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// Asks a camera app to save the full picture into a file under myimage on external
		// storage, named by the current time in milliseconds.
		Intent openCameraIntent = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// 指定照片保存路径（SD卡），文件名为当前时间戳
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// A new name gets its parent folders created; an existing file of that name is deleted so
		// the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else { // 照片已经存在，就直接删除
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		picpath = vFile.getPath();
		Log.d("picpath", picpath + "hahah");
		// A file Uri is passed as EXTRA_OUTPUT, so the picture is found through the path in
		// picpath and not through the result intent.
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, 1);
	}
	@Override
	public void onBackPressed() {
		show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
			mPostCancleable.cancel();
		}
		if (mPostCancleableHavePic != null && !mPostCancleableHavePic.isCancelled()) {
			mPostCancleableHavePic.cancel();
		}
		if (mPostCancleableNoPic != null && !mPostCancleableNoPic.isCancelled()) {
			mPostCancleableNoPic.cancel();
		}
	}

	/**
	 * Exit confirmation: the positive button finishes the activity, and the negative button only
	 * closes the dialog.
	 */
	private void show() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("确认要退出编辑吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ContributeActivity.this.finish();
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	List<ImageBean> incomingDataList;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 1) {
			incomingDataList = (List<ImageBean>) data
					.getSerializableExtra("pic");
			if (incomingDataList != null) {
				Log.d("incomingDataList",incomingDataList.size()+"haha");
				imageBeans.addAll(incomingDataList);
				mAdapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == 1 && resultCode == RESULT_OK){
			Log.d("picpath",picpath+"");
			if (this.picpath != null) {
				ImageBean image = new ImageBean();
				if (picpath != null) {
					Log.d("picpath",picpath+"");
					image.setPath(picpath);
					// Either branch ends with the new photo appended as the last picture.
					if (imageBeans.size() == 0) {
						imageBeans.clear();
						imageBeans.add(image);
					} else {
						imageBeans.add(image);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Character limit for the post text, used by the counter and the trimming watcher.
	 */
	private final int MAX_NUM = 200;

}
