/*
 * Collects a registration form (name, password, email, gender, birthday), validates each field
 * through VerificationUtil, and stores accepted values in the shared Contants.mapRegist map. It
 * then posts that whole map to the server's open/register endpoint. A TimeFragment date dialog
 * delivers the birthday to doPositiveClick, and the submit button runs the validation chain before
 * calling setRegeister. analysisResult reads the JSON status to fill global user fields in
 * Contants and save login preferences. The loading dialog created in setRegeister is dismissed on
 * each response path, and image-crop results are chained through onActivityResult request codes 1,
 * 2 and 3.
 */
package com.telnorix.saymeet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.VerificationUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.TimeFragment;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements OnFocusChangeListener{
	/*
	 * username is user input user nickname
	 * password is user input user password
	 * email is user input user email
	 * gender is user input user gender
	 */
	public EditText username, password, email;
	/**
	 * Birthday in year-month-day order for the server, set only by doPositiveClick; while null or
	 * empty, submission stops with the birthday error toast.
	 */
	public String bir;
	public RadioButton raMain, raWoman;
	public TextView birthday;
	/**
	 * String form of Contants.MAN or Contants.WOMAN, set by the radio buttons; while null,
	 * submission stops with the gender error toast.
	 */
	public String gender;
	public Bitmap photo;
	public ImageView iv;
	public String url = ImageUtil.getImgCacheUrl().concat("head.jpg");
	public Activity activity = this;
	public boolean flag = false; 
	/**
	 * When true, Back rebuilds the form through setLayout and resets this to false instead of
	 * leaving the activity.
	 */
	public boolean next = false;
	private Dialog dialog ;
	/**
	 * Cache file head.jpg, used as the crop source when a result arrives with request code 2.
	 */
	File filename;
	File imageFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.activityList.add(this);
		if(Contants.activityList != null){
			// Resets the shared message counter and marks the registration map with category "1",
			// so every later register request carries it.
			Contants.msgSum = 0;
			filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
			Contants.mapRegist.put("category", "1");
			setLayout();
		}	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without the shared activity list the app state is gone, so it restarts at SplashActivity
		// and closes this screen.
		if(Contants.activityList == null){
			Intent intent = new Intent(this,SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Inflates the form and wires every listener; onBackPressed also calls it, so all view fields
	 * are looked up again on each call.
	 */
	private void setLayout(){
		setContentView(R.layout.activity_regist_next);
		initBack();
		username = (EditText) findViewById(R.id.et_regist_username);
		password = (EditText) findViewById(R.id.et_regist_password);
		email = (EditText) findViewById(R.id.et_regist_email);
		birthday = (TextView) findViewById(R.id.et_regist_brithday);
		birthday.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// This activity is passed as the callback target, so the chosen date comes back
				// through doPositiveClick.
				DialogFragment newFragment = TimeFragment.newInstance(Contants.context.getResources().getString(R.string.registdate),
						RegistActivity.this);
				newFragment.show(getSupportFragmentManager(), "dialog");
			}
		});
		raMain = (RadioButton) findViewById(R.id.rb_man);
		raWoman = (RadioButton) findViewById(R.id.rb_woman);
		raMain.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Records the gender and also re-checks the password, toasting its error if it
				// fails validation.
				gender = Contants.MAN + "";
				if(!VerificationUtil.passwordVerifiy(password.getText().toString().trim())){
					toastShow(RegistActivity.this, activity.getResources().getString(R.string.errorgistuserpwd));
				}			
			}
		});
		raWoman.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				gender = Contants.WOMAN + "";
				if(!VerificationUtil.passwordVerifiy(password.getText().toString().trim())){
					toastShow(RegistActivity.this, activity.getResources().getString(R.string.errorgistuserpwd));
				}			
			}
		});
		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		email.setOnFocusChangeListener(this);
		TextView tv = (TextView) findViewById(R.id.tv_link);
		String str = getResources().getString(R.string.registerzhengce);
		String shiyong = getResources().getString(R.string.register_shiyong);
		String yinsi = getResources().getString(R.string.register_yinsi);
		// Each link phrase is located inside the full policy sentence, and its span covers start
		// to start plus length; for example, a phrase found at index 10 with length 4 is clickable
		// over characters 10 to 13.
		int shiyongStart = str.indexOf(shiyong);
		int shiyongEnd = shiyongStart + shiyong.length();
		int yinsiStart = str.indexOf(yinsi);
		int yinsiEnd = yinsiStart + yinsi.length();
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(RegistActivity.this, SytkActivity.class));
			}
		}, shiyongStart, shiyongEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(RegistActivity.this, YszcActivity.class));
			}
		}, yinsiStart, yinsiEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp);
		// ClickableSpan taps only reach their onClick handlers when the TextView uses
		// LinkMovementMethod.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.btnrigst_next).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before validating, so the error toasts are not covered.
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				String user = username.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				String e_mail = email.getText().toString().trim();
				// Fields are checked in the order name, password, email, gender, birthday, and the
				// first failure toasts its message and stops. Each passing value is written into
				// mapRegist before the next check, so values from a failed attempt stay in the
				// map. Only when all five pass is setRegeister called.
				if(VerificationUtil.usernameVerifiy(user)){
					Contants.mapRegist.put("name", user);
					if(VerificationUtil.passwordVerifiy(pwd)){
						Contants.mapRegist.put("password", pwd);
						if(VerificationUtil.e_mailVerifiy(e_mail)){
							Contants.mapRegist.put("email", e_mail);
							if(gender != null && gender.length()>0){
								Contants.mapRegist.put("gender", gender);
								if(bir != null && bir.length()>0){
									Contants.mapRegist.put("birth", bir);
									setRegeister();
								} else {
									toastShow(RegistActivity.this, Contants.context.getResources().getString(R.string.errorgistuserbirth));
								}
							} else {
								toastShow(RegistActivity.this, Contants.context.getResources().getString(R.string.errorgistusergender));
							}
						} else {
							toastShow(RegistActivity.this, activity.getResources().getString(R.string.errorgistuseremail));
						}
					} else {
						toastShow(RegistActivity.this, activity.getResources().getString(R.string.errorgistuserpwd));
					}
				} else {
					toastShow(RegistActivity.this, activity.getResources().getString(R.string.errorgistusername));
				}
			}
		});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validates a field only when it loses focus, toasting that field's error message.
		if(!hasFocus){
			switch (v.getId()) {		
			case R.id.et_regist_username:
				if(!VerificationUtil.usernameVerifiy(username.getText().toString().trim())){
					toastShow(this, activity.getResources().getString(R.string.errorgistusername));
				}
				break;
			case R.id.et_regist_email:
				if(!VerificationUtil.e_mailVerifiy(email.getText().toString().trim())){
					toastShow(this, activity.getResources().getString(R.string.errorgistuseremail));
				}
				break;
			case R.id.et_regist_password:
				if(!VerificationUtil.passwordVerifiy(password.getText().toString().trim())){
					toastShow(this, activity.getResources().getString(R.string.errorgistuserpwd));
				}
				break;
			default:
				break;
			}
		}
	}
	private void initBack(){
		findViewById(R.id.bt_back_regist).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			};
			
		});
		((TextView) findViewById(R.id.iv_back_title)).setText(getResources().getString(R.string.registwel));
	}
	@Override
	public void doPositiveClick(DatePicker dp) {
		// DatePicker months start at zero, hence the +1; picking 5 March 1990 gives getMonth() of
		// 2, displays "3-5-1990" and stores bir as "1990-3-5".
		String day = (dp.getMonth()+1) + "-" + dp.getDayOfMonth() + "-" +dp.getYear();
		birthday.setText(day);
		bir = dp.getYear() + "-" + (dp.getMonth()+1) + "-" + dp.getDayOfMonth();
	}
	/**
	 * Handler regist request and response
	 * first define a regist Rquest Paramter ;
	 * and define a AsyncHttpClient to regist;
	 * the JsonObject response is handed to analysisResult.
	 */
	
	public void setRegeister() {
			// Request parameters come from the whole shared map, including the category set in
			// onCreate.
			RequestParams params = new RequestParams(Contants.mapRegist);
			String address = Contants.SERVER_LOGIN + "open/register";
			// This dialog instance is the one that analysisResult, the failure callback and doSome
			// dismiss.
			dialog = DIYLoadingDialgo.createLoadingDialog(activity, R.string.regist);
			dialog.show();
			new AsyncHttpClient().post(address, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					analysisResult(response);
				}
				@Override
				public void onFailure(Throwable e, JSONArray errorResponse) {
					e.printStackTrace();
					dialog.dismiss();
				}
			});
	
	}
	@Override
	public void onBackPressed() {
		if(next){
			next = false;
			setLayout();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 crops the picked image's Uri and code 2 crops the cached head.jpg file. Both
		// start a crop that returns with code 3, which shows the cropped bitmap when data is
		// present.
		switch (requestCode) {
		case 1:
			startPhotoZoom(data.getData());
			break;
		case 2:
			startPhotoZoom(Uri.fromFile(filename));
			break;
		case 3:
			if(data != null){
				setPicToView(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 image, 150 by 150 pixels, returned inline
		// as the "data" extra rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public void doSome() {
		super.doSome();
		dialog.dismiss();
		openActivity(activity, MainActivity.class, 1);
		activity.finish();
	}
	/**
	 * show the cropped picture in the image view
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With return-data set in startPhotoZoom, the cropped bitmap arrives as the "data"
		// parcelable extra.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			iv.setImageBitmap(photo);	
		}

	}
	
	/**
	 * Status 1 stores the profile and login data and sends message 200. Statuses 2 to 4 toast
	 * their own error, and status 5 stores name, id and icon and opens MainActivity directly. Any
	 * other status only closes the dialog. A missing required key throws JSONException, which also
	 * just closes the dialog.
	 */
	private void analysisResult(JSONObject response){
		int state;
		try {
			state = response.getInt("status");
			Map<String, String> userCookie;
			Message msg = new Message();
			switch (state) {
			case 1:
				Contants.userName = response.getString("name");
				Contants.userID = response.getString("id");
				Contants.userIcon = response.getString("icon");
				Contants.userLevel = response.getInt("membership");
				Contants.userGender = response.getInt("gender");
				Contants.iconTag = response.getInt("icon_tag");
				Contants.token = response.getString("token");
				// Role is optional in the response and defaults to 1.
				Contants.userRole = response.has("role") ? response.getInt("role") : 1;
				// Gold arrives as a string and is parsed through BigDecimal; "12.50" becomes
				// 12.5f.
				Contants.userGold = new BigDecimal(response.getString("gold")).floatValue();
				userCookie = new  HashMap<String, String>();
				userCookie.put("userId", Contants.userID);
				userCookie.put("userName", Contants.userName);
				// The response carries no password, so the saved one is the value the form put
				// into mapRegist.
				userCookie.put("password", Contants.mapRegist.get("password"));
				Contants.setPreferencesKV(userCookie);
				// Message 200 goes to the inherited handler.
				msg.what = 200;
				handler.sendMessage(msg);
				dialog.dismiss();
				break;
			case 2:
				toastShow(RegistActivity.this, Contants.context.getResources().getString(R.string.errorregist2));
				dialog.dismiss();
				break;
			case 3:
				toastShow(RegistActivity.this, Contants.context.getResources().getString(R.string.errorregist3));
				dialog.dismiss();
				break;
			case 4:
				toastShow(RegistActivity.this, Contants.context.getResources().getString(R.string.errorregist4));
				dialog.dismiss();
				break;
			case 5:
				Contants.userName = response.getString("name");
				Contants.userID = response.getString("id");
				Contants.userIcon = response.getString("icon");
				// Unlike status 1, this path sets no token or preferences and does not finish this
				// activity.
				openActivity(this, MainActivity.class, 1);
				dialog.dismiss();;			
				break;
			case 500:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
		}
	}
}
