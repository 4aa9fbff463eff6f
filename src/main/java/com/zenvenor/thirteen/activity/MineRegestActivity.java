/*
 * Drives the phone-number sign-up screen and the WeChat and QQ third-party sign-in from it. Phone
 * sign-up runs as a chain: request a verification code, have the server check the code, then post
 * phone and password to the registration endpoint. Third-party sign-in authorizes through ShareSDK
 * and posts the returned open id to a shared endpoint through LoadData. Both paths, on success,
 * write login flags to the "flag" preferences, replace the locally stored User and finish the
 * activity. The isClick flag and the progress dialog are shared by the WeChat and QQ flows, and
 * onDestroy cancels the countdown and any request handles still held.
 */
package com.zenvenor.thirteen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.Person;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineRegestActivity extends ThirteenBaseActiviyt implements
		View.OnClickListener {

	private ImageView mImageViewBack, mImageViewRegest;
	private TextView mTextViewTitle, mTextViewLogin, mTextViewQQ,
			mTextViewWeiXin;
	private Button mButtonGetYZM;
	private EditText mEditTextPhoneNum, mEditTextYZM, mEditTextPwd;
	/**
	 * A new instance is created on every click, before the switch, so the handle held here is the
	 * one from the latest click.
	 */
	private TimeCount time;
	/**
	 * Set to "1" only by the get-code branch; the check-code request uses the literal "1" instead
	 * of this field.
	 */
	private String type;
	private Tencent mTencent;
	private ProgressDialog progressDialog;
	private SharedPreferences mSharedPreferences;
	/**
	 * Only ever assigned 1, just before it is written to preferences under "isLogin".
	 */
	private int isLogin;
	private SharedPreferences.Editor mEditor;
	/**
	 * Guards the WeChat and QQ buttons against a second tap. It is set when authorization starts
	 * and cleared on platform error or cancel, or in LoadData's onFinished.
	 */
	private boolean isClick;
	private DbManager db;
	/**
	 * One handle per kind of POST: get code, check code, third-party registration and phone
	 * registration. Kept so onDestroy can cancel them.
	 */
	private Cancelable mPostCancleableGetYZM,
			mPostCancleableCheckYZM, mPostCancleableThried,
			mPostCancleablePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_regest);
		// The database comes from the application's DAO config. It is used only to replace the
		// single cached User after a successful sign-in.
		db = x.getDb(((ThirteenApplication) getApplicationContext())
				.getDaoConfig());
	}

	@Override
	protected void setListener() {
		mImageViewBack.setOnClickListener(this);
		mTextViewLogin.setOnClickListener(this);
		mButtonGetYZM.setOnClickListener(this);
		mImageViewRegest.setOnClickListener(this);
		mTextViewWeiXin.setOnClickListener(this);
		mTextViewQQ.setOnClickListener(this);
	}

	@Override
	protected void setData() {
		mTextViewTitle.setText(R.string.regist);
		mTextViewLogin.setText(R.string.login);
	}

	@Override
	protected void initData() {
		// Private preferences file "flag". Pending edits from the third-party callbacks and the
		// success handlers all go through this one editor.
		mSharedPreferences = getSharedPreferences("flag", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		progressDialog = new ProgressDialog(this);
		// Shown only while a WeChat or QQ authorization and its follow-up request are in flight.
		progressDialog.setMessage("正在登录");
	}

	@Override
	protected void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.iv_left);
		mTextViewTitle = (TextView) findViewById(R.id.tv_title);
		mTextViewLogin = (TextView) findViewById(R.id.tv_right);
		mButtonGetYZM = (Button) findViewById(R.id.btn_regest_getyzm);
		mImageViewRegest = (ImageView) findViewById(R.id.iv_regest_regest);
		mEditTextPhoneNum = (EditText) findViewById(R.id.et_regest_phonenum);
		mEditTextYZM = (EditText) findViewById(R.id.et_regest_writeyzm);
		mEditTextPwd = (EditText) findViewById(R.id.et_regest_writepwd);
		mTextViewWeiXin = (TextView) findViewById(R.id.tv_mineregest_weixin);
		mTextViewQQ = (TextView) findViewById(R.id.tv_mineregest_qq);

	}

	@Override
	public void onClick(View v) {
		// 60 seconds in total with a tick every second, used for the resend-code button countdown.
		time = new TimeCount(60000, 1000);
		String phone = mEditTextPhoneNum.getText().toString().trim();
		String yzm = mEditTextYZM.getText().toString().trim();
		String pwd = mEditTextPwd.getText().toString().trim();

		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			startActivity(new Intent(this, MinePhoneLoginActivity.class));
			MineRegestActivity.this.finish();
			break;
		case R.id.btn_regest_getyzm:
			type = "1";
			// The code is requested only for a non-empty number that Tool.isPhoneNum accepts; any
			// other input gets a toast and no request.
			if (!TextUtils.isEmpty(phone) && Tool.isPhoneNum(phone)) {
				Map<String, String> mapGetYZM = new HashMap<String, String>();
				mapGetYZM.put("phone", phone);
				mapGetYZM.put("type", type);
				// The phone and type map is serialized to JSON, then handed with the endpoint to
				// Tool.getParams to build the POST.
				final String jsonGetYZM = new Gson().toJson(mapGetYZM);
				mPostCancleableGetYZM = x.http().post(Tool.getParams(jsonGetYZM,
						MineRegestActivity.this, "http://app.example:8080/13/rest/appuser/getCode.shtml"),
						new CacheCallback<String>() {

							@Override
							public void onCancelled(CancelledException cex) {
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								Toast.makeText(MineRegestActivity.this,
										"网络请求失败，请检查您的网络", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onFinished() {
							}

							@Override
							public void onSuccess(String result) {
								Log.d("yzm", "获取验证码" + result);
								// A ret of 0 only shows the server message. Any other ret also
								// starts the 60-second countdown, which disables the button.
								if (new Gson().fromJson(result, UpLoadPic.class)
										.getRet() == 0) {
									Toast.makeText(
											app,
											new Gson().fromJson(result,
													UpLoadPic.class).getMsg(),
											Toast.LENGTH_SHORT).show();
								} else {
									time.start();	
									Toast.makeText(app, new Gson().fromJson(result,UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public boolean onCache(String result) {
								return false;
							}
						});
			} else {
				Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_regest_regest:
			// All three fields must be non-empty before any request is made; the password's format
			// is checked only after the server accepts the code.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(yzm)
					|| TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "手机号或验证码或密码为空", Toast.LENGTH_SHORT).show();
			} else {
				if (Tool.isPhoneNum(phone)) {
					Map<String, String> mapCheckYZM = new HashMap<String, String>();
					mapCheckYZM.put("phone", phone);
					// The code type sent here is always "1", matching the type used when the code
					// was requested.
					mapCheckYZM.put("type", "1");
					mapCheckYZM.put("code", yzm);
					final String jsonCheckYZM = new Gson().toJson(mapCheckYZM);
					Log.i("jsonCheckYZM", jsonCheckYZM);
				mPostCancleableCheckYZM = x.http().post(Tool.getParams(jsonCheckYZM, MineRegestActivity.this, "http://app.example:8080/13/rest/appuser/checkCode.shtml"), new CacheCallback<String>() {

							@Override
							public void onCancelled(CancelledException cex) {
								
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								Toast.makeText(MineRegestActivity.this, "网络请求失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinished() {
								
							}

							@Override
							public void onSuccess(String result) {
								// Only ret == 1 counts as an accepted code. The password must then
								// pass Tool.isPwd before sendTO registers the account; otherwise a
								// format toast is shown.
								if (new Gson().fromJson(result, UpLoadPic.class).getRet() == 1) {
									if (!TextUtils.isEmpty(pwd)&& Tool.isPwd(pwd)) {
										sendTO(phone, pwd);
									} else {
										Toast.makeText(app, "密码为6-20数字字母组合",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											MineRegestActivity.this,
											new Gson().fromJson(result,
													UpLoadPic.class).getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public boolean onCache(String result) {
								return false;
							}
						});
				} else {
					Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_mineregest_weixin:
			// The WeChat flow runs only when Tool.isWeixinAvilible reports the client installed;
			// the QQ branch has no such check.
			if (Tool.isWeixinAvilible(this)) {
				if (isClick) {
					Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT)
							.show();
				} else {
					isClick = true;
					Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
					// Any authorization still held for the platform is removed first, so showUser
					// starts a fresh authorization.
					if (wechat.isValid()) {
						wechat.removeAccount();
					}
					wechat.SSOSetting(false);
					wechat.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int arg1,
								Throwable arg2) {
							progressDialog.dismiss();
							isClick = false;
						}

						@Override
						public void onComplete(Platform platform, int arg1,
								HashMap<String, Object> arg2) {
							String openidWX = platform.getDb().getUserId();
							String nameWX = platform.getDb().getUserName();
							// These edits are not committed here. They reach storage only if
							// LoadData's success path later calls mEditor.commit().
							mEditor.putString("type", "wxOpenId");
							mEditor.putString("typeid", openidWX);
							mEditor.putString("nikename", nameWX);
							Log.d("nameWX", nameWX);
							JSONObject jsonWeiXin = new JSONObject();
							try {
								// The body carries the JPush registration ID as clientId, plus the
								// open id and nickname taken from the platform's stored user data.
								jsonWeiXin.put("clientId",
										JPushInterface
												.getRegistrationID(MineRegestActivity.this));
								jsonWeiXin.put("wxOpenId", openidWX);
								jsonWeiXin.put("nikename", nameWX);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// LoadData's onFinished dismisses the dialog and clears isClick when
							// this request ends.
							LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonWeiXin.toString(),
									MineRegestActivity.this);

						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
							progressDialog.dismiss();
							isClick = false;
						}
					});
					// Starts authorization and the user-info fetch; the result arrives in the
					// listener set above, while the dialog is shown right away.
					wechat.showUser(null);
					progressDialog.show();
				}
			} else {
				Toast.makeText(this, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_mineregest_qq:
			// Mirrors the WeChat branch, but sends the open id under "qqOpenId" and stores
			// "qqOpenId" as the login type.
			if (isClick) {
				Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT).show();
			} else {
				isClick = true;
				Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
				if (qq.isValid()) {
					qq.removeAccount();
				}
				qq.SSOSetting(false);
				qq.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int arg1,
							Throwable arg2) {
						progressDialog.dismiss();
						isClick = false;
					}

					@Override
					public void onComplete(Platform platform, int arg1,
							HashMap<String, Object> arg2) {
						String openidQQ = platform.getDb().getUserId();
						String nameQQ = platform.getDb().getUserName();
						mEditor.putString("type", "qqOpenId");
						mEditor.putString("typeid", openidQQ);
						mEditor.putString("nikename", nameQQ);
						Log.d("QQName", nameQQ);

						JSONObject jsonWeiXin = new JSONObject();
						try {
							jsonWeiXin.put("clientId",
									JPushInterface
											.getRegistrationID(MineRegestActivity.this));
							jsonWeiXin.put("qqOpenId", openidQQ);
							jsonWeiXin.put("nikename", nameQQ);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonWeiXin.toString(),
								MineRegestActivity.this);

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						progressDialog.dismiss();
						isClick = false;
					}
				});
				qq.showUser(null);
				progressDialog.show();
			}
			break;

		}

	}

	// 第一次进行注册
	private void sendTO(final String phone, final String pwd) {
		// Registers a phone account with phone, password and the application's registration ID,
		// after the server has accepted the verification code.
		Map<String, String> mapRegest = new HashMap<String, String>();
		mapRegest.put("phone", phone);
		mapRegest.put("password", pwd);
		mapRegest.put("clientId", ThirteenApplication.getRegistrationID());
		String jsonRegest = new Gson().toJson(mapRegest);
		mPostCancleablePhone = x.http().post(Tool.getParams(jsonRegest, MineRegestActivity.this,"http://app.example:8080/13/rest/appuser/registe.shtml"), new CacheCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						
					}

					@Override
					public void onFinished() {
						
					}

					@Override
					public void onSuccess(String result) {
						Log.d("haha", result);
						Person person =  new Gson().fromJson(result, Person.class);
					 // The server message is shown whatever ret is; only ret == 1 goes on to store
					 // the login.
					 Toast.makeText(app,new Gson().fromJson(result, Person.class).getMsg(), Toast.LENGTH_SHORT).show();
						if (person.getRet() == 1) {
							isLogin = 1;
							// Stores the login flag, type "1", the credentials, the JPush ID and
							// the server's user id, and commits them together.
							mEditor.putInt("isLogin", isLogin);
							mEditor.putString("type", "1");
							mEditor.putString("phone", phone);
							mEditor.putString("password", pwd);
							mEditor.putString("clientId",JPushInterface.getRegistrationID(MineRegestActivity.this));
							mEditor.putString("id", person.getData()
									.getUser().getId());
							mEditor.commit();
							// A new User entity is filled field by field from the response's user
							// object, messages and collected data.
							User user = new User();
							user.setAccount(person.getData()
									.getUser().getAccount());
							user.setHeadImg(person.getData()
									.getUser().getHeadImg());
							user.setId(person.getData()
									.getUser().getId());
							user.setIsMember(person.getData().getUser().isIsMember());
							user.setNikename(person.getData()
									.getUser().getNikename());
							user.setPhone(person.getData().getUser().getPhone());
							user.setQqOpenId(person.getData().getUser().getQqOpenId());
							user.setWxOpenId(person.getData().getUser().getWxOpenId());
							user.setMessages(person.getData().getMessages());
							user.setCollected(person.getData().getCollected());
							user.setMemberDay(person.getData().getUser().getMemberDay());
							user.setPhone(person.getData().getUser().getPhone());
							try {
								// All rows in the User table are deleted before saving, so the
								// table ends with just this user.
								db.executeUpdateDelete("delete from User");
								db.save(user);
							} catch (DbException e) {
								e.printStackTrace();
							}
							MineRegestActivity.this.finish();
						}
					}

					@Override
					public boolean onCache(String result) {
						return false;
					}
				});
	}

	/**
	 * Posts a third-party registration body to url. Success is decided by the server message text,
	 * not by ret; only on success does it commit the prefs, replace the cached User and finish.
	 */
	public void LoadData(String url, String osob, final Context context) {
			mPostCancleableThried =		x.http().post(Tool.getParams(osob, context, url),
					new CacheCallback<String>() {
						@Override
						public void onSuccess(String result) {
							progressDialog.dismiss();
							Person person = new Gson().fromJson(result,
									Person.class);
							Toast.makeText(app, person.getMsg(),
									Toast.LENGTH_SHORT).show();
							Log.d("HAHA", result);
							// Compares the response message with the fixed login-success text; any
							// other message shows the failure toast and keeps the activity open.
							if (person.getMsg().equals("登录成功")) {
								isLogin=1;
								mEditor.putInt("isLogin",isLogin);
								// The commit also persists the type, typeid and nickname staged
								// earlier by the WeChat or QQ callback.
								mEditor.putString("clientId",JPushInterface.getRegistrationID(MineRegestActivity.this));
								mEditor.putString("id", person.getData()
										.getUser().getId());
								mEditor.commit();
								User user = new User();
								try {
									// The User table is dropped before the new user is saved, so
									// earlier stored users are cleared.
									db.dropTable(User.class);
									db.delete(user);
								} catch (DbException e1) {
									e1.printStackTrace();
								}
									user.setAccount(person.getData()
											.getUser().getAccount());
									user.setHeadImg(person.getData()
											.getUser().getHeadImg());
									user.setId(person.getData()
											.getUser().getId());
									user.setIsMember(person.getData().getUser().isIsMember());
									user.setNikename(person.getData()
											.getUser().getNikename());
									user.setPhone(person.getData().getUser().getPhone());
									user.setQqOpenId(person.getData().getUser().getQqOpenId());
									user.setWxOpenId(person.getData().getUser().getWxOpenId());
									user.setMessages(person.getData().getMessages());
									user.setCollected(person.getData().getCollected());
									user.setMemberDay(person.getData().getUser().getMemberDay());
									user.setPhone(person.getData().getUser().getPhone());
									try {
										db.save(user);
									} catch (DbException e) {
										e.printStackTrace();
									}
								
									
								
								MineRegestActivity.this.finish();
							} else {
								Toast.makeText(MineRegestActivity.this, "登录失败",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(context, "网络异常，请检查您的网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancelled(CancelledException cex) {

						}

						// Runs after success, error or cancel alike, so the dialog is always
						// dismissed and the third-party buttons are re-enabled here.
						@Override
						public void onFinished() {
							progressDialog.dismiss();
							isClick = false;
						}

						@Override
						public boolean onCache(String result) {
							return false;
						}

					});
		
	}

	/**
	 * Countdown for the resend-code button. It keeps the button unclickable while ticking, then
	 * re-enables it with a resend label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mButtonGetYZM.setText("重新验证");
			mButtonGetYZM.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mButtonGetYZM.setClickable(false);
			// Remaining seconds use integer division: 42500 ms left gives 42500 / 1000 = 42, so
			// the button shows "42秒".
			mButtonGetYZM.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results returned to this activity to the Tencent SDK, which reports the outcome
		// to a new LoginListener.
		IUiListener myListener = new LoginListener();
		Tencent.onActivityResultData(requestCode, resultCode, data,
				myListener);
	}

	private class LoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
					.show();
			try {
				// The response is cast to JSONObject to read "openid"; a missing key throws
				// JSONException, which skips the LoadData call.
				String openidQQ = ((JSONObject) response)
						.getString("openid");
				Log.d("openidQQ", openidQQ);
				JSONObject jsonQQ = new JSONObject();
				try {
					jsonQQ.put("clientId",
							JPushInterface
									.getRegistrationID(MineRegestActivity.this));
					jsonQQ.put("qqOpenId", openidQQ);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonQQ.toString(),
						MineRegestActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a click has run onClick.
		if (time != null) {
			time.cancel();
		}
		// Each request handle that exists and is not already cancelled is cancelled, so its
		// callbacks are stopped when the activity is destroyed.
		if(mPostCancleableGetYZM!=null&&!mPostCancleableGetYZM.isCancelled()){
			mPostCancleableGetYZM.cancel();
		}
		if(mPostCancleableCheckYZM!=null&&!mPostCancleableCheckYZM.isCancelled()){
			mPostCancleableCheckYZM.cancel();
		}
		if(mPostCancleableThried!=null&&!mPostCancleableThried.isCancelled()){
			mPostCancleableThried.cancel();
		}
		if(mPostCancleablePhone!=null&&!mPostCancleablePhone.isCancelled()){
			mPostCancleablePhone.cancel();
		}
	}
}
