/*
 * Shows a swipeable pager of photo URLs passed in the intent, and lets the user delete the shown
 * photo or crop it into a new profile icon. Deleting posts the photo id from the shared
 * Contants.listPhoto to the server. On success, the handler removes the entry from that list and
 * from the pager's URL list, keeping the two aligned. Setting the icon finds the shown image in
 * the on-disk HTTP cache, hands it to the system crop activity, and onActivityResult uploads the
 * cropped file. onStart sends users without an id to the splash screen; otherwise it registers a
 * receiver that closes the viewer or toggles the set-photo panel.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.ViewImageAdapter;
import com.telnorix.saymeet.bean.Photo;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewImageActivity extends Activity implements
		View.OnClickListener {
	private ViewPager mViewPager;
	private RelativeLayout setPhoto;
	private List<String> imageUrl;
	private ViewImageAdapter adapter;
	/**
	 * Index of the page shown first, read from the "page" extra; the counter label shows it
	 * 1-based.
	 */
	private int page = 0;
	/**
	 * Mode from the "note" extra, defaulting to 1; it decides the set-photo panel, the index
	 * offset between pager and list, and what the receiver does.
	 */
	private int note;
	private RelativeLayout setPhotoToIcon, deletePhoto;
	/**
	 * The same list object as Contants.listPhoto, so removals here change the global list; it
	 * supplies the photo id sent on delete.
	 */
	private List<Photo> list = Contants.listPhoto;
	public RequestQueue mQueue;
	private MyBroadcastReceiver broadcastReceiver;
	private TextView photoCount, photoPosition;
	public File iconFile;
	/**
	 * Fixed external-storage path that the crop activity writes to and that uploadIcon reads back.
	 */
	String iconFilePathString;
	private int gender;
	/**
	 * Created with the activity, so it handles messages on the main thread; what 1 carries the
	 * list index the server confirmed as deleted.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// delete this photo success
				int posi = (Integer) msg.obj;

				// The message holds a list index; in mode 0 the pager index is one less. For
				// example, pager page 2 was sent as 3, so list entry 3 and URL 2 are removed.
				list.remove(posi);
				
				if(note == 0){
					posi = posi - 1;
					imageUrl.remove(posi);	
				}else{
					imageUrl.remove(posi);
				}
				
				
				
				Toast.makeText(
						ViewImageActivity.this,
						Contants.context.getResources().getString(
								R.string.photosuccess), Toast.LENGTH_SHORT)
						.show();
                // Closes the viewer once nothing is left; otherwise it moves to a neighbour of the
                // removed page: the next one when the first page was removed (it is now at 0).
                if(imageUrl.size()==0){
                	ViewImageActivity.this.finish();
                }else if(posi==0){
            		photoCount.setText("/" + imageUrl.size());
					adapter.updateDate(imageUrl);
					mViewPager.setCurrentItem(posi);
            	}
            	else{
            		photoCount.setText("/" + imageUrl.size());
					adapter.updateDate(imageUrl);
					// Lands on the page before the removed one: after removing URL 2 the pager
					// shows page 1.
					mViewPager.setCurrentItem(posi - 1);
            	}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoomimage);
		// Without a user id nothing is set up and broadcastReceiver stays null, which lets onStop
		// skip unregistering; onStart then redirects to the splash screen.
		if(Contants.userID!=null){
			mViewPager = (ViewPager) findViewById(R.id.imageviewpager);
			setPhoto = (RelativeLayout) findViewById(R.id.setphoto);
			setPhotoToIcon = (RelativeLayout) findViewById(R.id.setphototoicon);
			deletePhoto = (RelativeLayout) findViewById(R.id.deletephoto);
			photoCount = (TextView) findViewById(R.id.zoom_photos_count);
			photoPosition = (TextView) findViewById(R.id.zoom_photos_item_page);	
			broadcastReceiver = new MyBroadcastReceiver();
			iconFilePathString = Environment.getExternalStorageDirectory()
					+ "/icon.jpg";
			setPhotoToIcon.setOnClickListener(this);
			deletePhoto.setOnClickListener(this);
			imageUrl = new ArrayList<String>();
			Intent intent = getIntent();
			// Replaces the empty list made above with the intent's list; the pager, the delete
			// handler and cutHeadIcon all index into it.
			imageUrl = intent.getStringArrayListExtra("images");
			page = intent.getIntExtra("page", 0);
			note = intent.getIntExtra("note", 1);
			gender = intent.getIntExtra("gender", 0);
			// Mode 0 hides the first URL from the pager while list keeps it, so pager index i
			// matches list entry i+1 from here on.
			if (note == 0) {
				imageUrl.remove(0);
				setPhoto.setVisibility(View.VISIBLE);
			} else if (note == 1) {
				setPhoto.setVisibility(View.INVISIBLE);
			} else {
				setPhoto.setVisibility(View.VISIBLE);
			}
			// Counter reads as position over total, for example "1" and "/5" for the first of five
			// pictures.
			photoCount.setText("/" + imageUrl.size());
			photoPosition.setText(page + 1 + "");
			adapter = new ViewImageAdapter(ViewImageActivity.this, imageUrl, gender);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(page);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					photoPosition.setText(position + 1 + "");
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setphototoicon:// set photo to icon
			// Silent-role users only get a notice; everyone else starts the crop of the page being
			// shown.
			if(Contants.userRole==Contants.SILENT){
				Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
			}else{
				cutHeadIcon(mViewPager.getCurrentItem());
			}
			break;
		case R.id.deletephoto:// delete photo
			Log.i("lyc",mViewPager.getCurrentItem()+"");
			// Converts the pager index to a list index, matching the offset made in onCreate.
			if(note == 0){
				photoDelete(mViewPager.getCurrentItem()+1);
			}else{
				photoDelete(mViewPager.getCurrentItem());
			}
			break;
		}
	}

	/**
	 * Builds a new Volley queue for each delete and posts form fields; position must be an index
	 * into list, not a pager index.
	 */
	void photoDelete(final int position) {
		mQueue = Volley.newRequestQueue(this);
		String url = Contants.SERVER + "photo/remove";
		StringRequest request;
		request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int status = object.getInt("status");
							// Status 1 hands the index to the handler; 2, 3 and 500 show an error;
							// any other status, or a body that is not JSON, only logs.
							switch (status) {
							case 1:
								Message msg = new Message();
								msg.obj = position;
								msg.what = 1;
								handler.sendMessage(msg);
								break;
							case 2:
							case 3:
							case 500:
								Toast.makeText(
										ViewImageActivity.this,
										Contants.context.getResources()
												.getString(R.string.photoerror),
										Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								ViewImageActivity.this,
								Contants.context.getResources().getString(
										R.string.photoerror),
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				// Volley calls this when it sends the request, so the photo id is read from list
				// at that moment.
				String body = "userId=" + Contants.userID + "&photoId="
						+ list.get(position).getPhotoId() + "&category=1";

				return body.getBytes();
			}
		};
		mQueue.add(request);
	}

	/**
	 * Derives the cache file for the shown URL: a subfolder named by the URL's second-to-last
	 * character, then "cache_" plus the URL-encoded URL with '*' removed. For a URL ending in
	 * "ab", the folder is "a".
	 */
	void cutHeadIcon(int code) {
		Log.i("liupeng", "code =" + code);
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		String cacheDirPath = sdPath + "Android/data/" + getPackageName()
				+ "/cache/http/";
		String filePath = imageUrl.get(code).substring(
				imageUrl.get(code).length() - 2,
				imageUrl.get(code).length() - 1);
		String memphoto = cacheDirPath + filePath + File.separator;
		Bitmap bp = null;
		File file = null;

		try {
			String photoString = "cache_"
					+ URLEncoder.encode(
							imageUrl.get(code).replace("*", ""), "UTF-8");
			bp = BitmapFactory.decodeFile(memphoto + photoString);
			file = new File(memphoto + photoString);
			// A missing or undecodable cache file stops here with a notice, so the crop is not
			// started on it.
			if (bp == null) {
				Toast.makeText(this,
						getResources().getString(R.string.nophoto),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPhotoZoom(Uri.fromFile(file));
	}

	/**
	 * Asks the system crop activity for a square 150x150 JPEG written to iconFilePathString rather
	 * than returned in the intent; the result comes back to onActivityResult with request code 3.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.fromFile(new File(iconFilePathString)));
		startActivityForResult(intent, 3);
	}

	/**
	 * The bitmap is only checked for null; the upload sends the cropped file at iconFilePathString
	 * with the user id fetched again through Util.
	 */
	void uploadIcon(Bitmap bitmap) {
		RequestParams params = new RequestParams();
		Contants.userID = Util.getUserID(ViewImageActivity.this);
		params.put("userId", Contants.userID);
		params.put("category", "1");
		if (bitmap != null) {
			iconFile = new File(iconFilePathString);
			try {
				params.put("icon", iconFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		String url = Contants.SERVER_PHTOT + "icon/upload2";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							switch (status) {
							case 1:
								Toast.makeText(ViewImageActivity.this,
										getResources().getString(R.string.addfriend),
										Toast.LENGTH_SHORT).show();
								// Stores the new icon URL with its size marker rewritten, for
								// example "x_i200.jpg" becomes "x_i80.jpg".
								Contants.userIcon = response.getString("data").replaceAll("_i\\d+", "_i80");
								break;
							default:
								// Other statuses show the server's own "info" text.
								Toast.makeText(ViewImageActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ViewImageActivity.this,
									R.string.iconerror, Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						Toast.makeText(ViewImageActivity.this, R.string.iconerror,
								Toast.LENGTH_SHORT).show();
						super.onFailure(e, errorResponse);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:// 返回的图片
			// A missing result intent or a file that cannot be decoded skips the upload.
			if (data != null && resultCode == RESULT_OK) {
				Bitmap bitmap = BitmapFactory.decodeFile(iconFilePathString);
				if (bitmap != null) {
					uploadIcon(bitmap);
				}
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Matches onCreate: with no user id no views were set up, so the activity hands over to
		// the splash screen.
		if(Contants.userID==null){
			Intent intent=new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}else{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.saymeet.getphoto");
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The receiver is kept between stops, so the next onStart registers the same object again.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Active only between onStart and onStop. With note 0 or 2 it toggles the set-photo panel; any
	 * other mode closes the viewer.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.saymeet.getphoto")) {
				if (note != 0 && note != 2) {
					ViewImageActivity.this.finish();
				} else {
					if (setPhoto.getVisibility() == View.VISIBLE) {
						setPhoto.setVisibility(View.INVISIBLE);
					} else {
						setPhoto.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

}
