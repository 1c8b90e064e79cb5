/*
 * Shows a user's albums from the server and lets the owner browse, add, upload into and delete
 * them. Volley requests fill the shared ablum list, or the photo list in single-album mode, and
 * post message codes to handler: 200 builds the album adapter, 400 shows one album's photos,
 * 100/101 end a deletion, and 1001 reloads after an upload. Deletion runs a GET on a plain
 * background thread, and photo upload posts a cached bitmap file through AsyncHttpClient. Grid
 * visibility, mAblumId, positions and isShowDeleteSelect together hold the screen's current mode,
 * so each path that changes mode resets all of them together.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.AblumAdapter;
import com.telnorix.saymeet.adapter.PhotoAdapter;
import com.telnorix.saymeet.bean.Ablum;
import com.telnorix.saymeet.bean.Photo;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.PageMoreDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two grids: ablumGrid lists albums and photoGrid shows the photos of one album. The
 * owner can add albums and photos, and can long-press to select albums for deletion.
 */
public class AblumActivity extends BaseActivity {

	
	/**
	 * Shared loading dialog; every request path replaces it with a new one and its callbacks
	 * dismiss whichever instance is current.
	 */
	Dialog dialog;
	public Handler handler;
	private Button deleteAblum;

	/**
	 * Shown only in deletion-selection mode, together with deleteAblum, while addAblum and
	 * backMean are hidden.
	 */
	private TextView cancleDelete;
	
	/**
	 * True while the album grid is in multi-select deletion mode; album taps then toggle selection
	 * instead of opening the album.
	 */
	private boolean isShowDeleteSelect = false;
	/**
	 * Set by a long press so that onItemClick ignores the one item click that follows the same
	 * gesture.
	 */
	private boolean isLong = false;
	/**
	 * Grid positions currently selected for deletion, kept in step with the comma-separated ids in
	 * mAblumId.
	 */
	private List<Integer> positions = new ArrayList<Integer>();
	/**
	 * Single cache file that each upload overwrites before posting it.
	 */
	private File filename;

	/**
	 * Request code for the PageMoreDialog choice; the choice itself comes back through
	 * Contants.noteDialogSelect, not the result Intent.
	 */
	private final int SELF_PAGE_PHOTO = 2000;
	
	/**
	 * 相册集合
	 */
	private List<Ablum> ablum = new ArrayList<Ablum>();
	/**
	 * 相册ID集合
	 */
	String mAblumId;
	/**
	 * Album name used as the photo grid title when the album id is neither "1" nor "2".
	 */
	String mAblumName;
	/**
	 * Id of the album currently opened; sent as "index" on upload and passed to PreviewActivity.
	 * Set to "1" in single-album mode.
	 */
	private String mIndex;
	
	private Activity activity = this;
	/**
	 * In single-album mode the back button finishes the screen at once, because there is no album
	 * grid to return to.
	 */
	private boolean isSingleAblum = false;
	/**
	 * Taken from the "page" extra (default 1) and forced to 0 in single-album mode; only page 0
	 * allows deletion mode and shifts the photo index passed to the viewer.
	 */
	public int page;
	private TextView titleName;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mQueue exists only if onCreate got past the login check, so it may still be null here.
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum);
		// With no logged-in user, all setup is skipped and onStart sends the user to
		// SplashActivity instead.
		if (Contants.userID != null) {
			BitmapCache.getInstance().clearCache();
			
			
			Intent intent = getIntent();
			// With no "id" extra this is the user's own single-album mode: page becomes 0 and
			// isSingleAblum becomes true.
			mId = intent.getStringExtra("id");
			page = intent.getIntExtra("page", 1);
			mQueue = Volley.newRequestQueue(this);
			// Every upload writes its bitmap to this one cache path, replacing the previous
			// upload.
			filename = new File(ImageUtil.getImgCacheUrl().concat("IMGXEXSEM.jpg"));

			TextView tvTitle = (TextView) findViewById(R.id.tv_back_title);
			tvTitle.setText(R.string.album);

			
			addAblum = (Button) findViewById(R.id.add_ablum);
			backMean = (Button) findViewById(R.id.bt_back_mean);
			deleteAblum = (Button) findViewById(R.id.delete_ablum);
			cancleDelete = (TextView) findViewById(R.id.bt_cancle_mean);
			titleName = (TextView) findViewById(R.id.tv_back_title);
			// userID can be non-null but empty here, so fall back to the stored id before
			// comparing it with mId.
			if (TextUtils.isEmpty(Contants.userID)) {
				Contants.userID = Util.getUserID(this);
			}

			// The add button is shown only when the requested id is the current user's own.
			if (!TextUtils.isEmpty(mId)) {
				if (mId.equals(Contants.userID)) {
					addAblum.setVisibility(View.VISIBLE);
					addAblum.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Contants.userRole == Contants.SILENT) {
								Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(AblumActivity.this,
										AddAblumActivity.class);
								startActivityForResult(intent, 200);
							}
						}
					});
				} else {
					addAblum.setVisibility(View.INVISIBLE);
				}
	
			}
			
			backMean.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// No deletion-mode branch is needed here, because backMean is hidden while
					// deletion selection is shown.
					if (isSingleAblum) {
						finish();
					} else {
						if (photoGrid.getVisibility() == View.VISIBLE) {
							TextView tvTitle = (TextView) findViewById(R.id.tv_back_title);
							tvTitle.setText(R.string.album);
							photoGrid.setVisibility(View.GONE);
							ablumGrid.setVisibility(View.VISIBLE);
							if (addAblum != null) {
								// mId is non-null by now in both modes, because single-album mode
								// fills it from Util.getUserID.
								if (mId.equals(Contants.userID)) {
									addAblum.setVisibility(View.VISIBLE);
								} else {
									addAblum.setVisibility(View.INVISIBLE);
								}
							}
						} else {
							finish();
						}
					}
				}
			});
			
			

			// The request is asynchronous and Volley delivers on the main thread after onCreate
			// returns, so ablumGrid, photoGrid and handler are assigned before any response uses
			// them.
			if (mId != null) {
				onLoadAblum(mId);
				isSingleAblum = false;
			} else {
				mId = Util.getUserID(this);
				page = 0;
				isSingleAblum = true;
				mIndex = "1";
				onLoadSingleAblum();
			}

			ablumGrid = (GridView) findViewById(R.id.lv_ablum);
			photoGrid = (GridView) findViewById(R.id.gd_ablum_photoes);

			
			photoGrid.setOnItemClickListener(new MyItemListener());
			
			// Network callbacks post to this handler so that all list and view changes happen on
			// the main thread, including those from the deletion thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						// Called after onLoadAblum has filled ablum; builds the adapter and
						// attaches the grid listeners.
						onLoadData();
						break;
	
					case 400:
						// Single-album mode: the list parsed by onLoadSingleAblum becomes both the
						// shown list and the static Contants.photoList.
						list = photo;
						Contants.photoList = list;
						onLoadPhoto(photo, mAblumId);
						break;
	
					case 100:
						Toast.makeText(AblumActivity.this, R.string.infosuccess, Toast.LENGTH_SHORT).show();
	
						// By now the delete button has stripped the leading comma, so mAblumId is
						// like "7,9" and each part is matched against the album ids.
						String [] mAblumIds = mAblumId.split(",");
						for (int i = 0; i < mAblumIds.length; i++) {
							for (int j = 0; j < ablum.size(); j++) {
								if (ablum.get(j).getIndex().equals(mAblumIds[i])) {
									ablum.remove(j);
								}
							}
						}
						
						mAblumId = "";
						positions.clear();
						isShowDeleteSelect = false;
						// Leaving deletion mode after success restores the normal buttons and
						// clears the selection state, just like a cancel.
						addAblum.setVisibility(View.VISIBLE);
						backMean.setVisibility(View.VISIBLE);
						cancleDelete.setVisibility(View.INVISIBLE);
						deleteAblum.setVisibility(View.INVISIBLE);
						adapter.setIsShowDeleteSelect(isShowDeleteSelect);
						adapter.setIsShowDelete(-10);
						break;
						
					case 101:
						Toast.makeText(AblumActivity.this, R.string.infofailure, Toast.LENGTH_SHORT).show();
						mAblumId = "";
						positions.clear();
						isShowDeleteSelect = false;
						addAblum.setVisibility(View.VISIBLE);
						backMean.setVisibility(View.VISIBLE);
						cancleDelete.setVisibility(View.INVISIBLE);
						deleteAblum.setVisibility(View.INVISIBLE);
						adapter.setIsShowDeleteSelect(isShowDeleteSelect);
						adapter.setIsShowDelete(-10);
						break;
	
					case 1001:
						// After a successful upload the album list is fetched again and the album
						// grid is shown, so the new photo appears in its album.
						onLoadAblum(mId);
						addAblum.setVisibility(View.VISIBLE);
						photoGrid.setVisibility(View.GONE);
						break;
					}
				}
			};
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the guard in onCreate: with no user, this screen never stays open.
		if (Contants.userID == null) {
			Intent intent = new Intent(this,com.telnorix.saymeet.activity.SplashActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes both grids when returning from other screens such as the image viewer or
		// preview.
		if (photoGrid.getAdapter() != null) {
			 ((BaseAdapter)photoGrid.getAdapter()).notifyDataSetChanged();
		}
		if (adapter != null) {
			adapter.updateData(ablum);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the photo grid, then leaves deletion mode (which exists only when page
		// is 0), and only then closes the screen.
		if (photoGrid.getVisibility() == View.VISIBLE) {
			TextView tvTitle = (TextView) findViewById(R.id.tv_back_title);
			tvTitle.setText(R.string.album);
			photoGrid.setVisibility(View.GONE);
			ablumGrid.setVisibility(View.VISIBLE);
			if (addAblum != null) {
				if (mId.equals(Contants.userID)) {
					addAblum.setVisibility(View.VISIBLE);
				} else {
					addAblum.setVisibility(View.INVISIBLE);
				}
			}
		} else if (isShowDeleteSelect && page == 0) {
			mAblumId = "";
			positions.clear();
			isShowDeleteSelect = false;
			addAblum.setVisibility(View.VISIBLE);
			backMean.setVisibility(View.VISIBLE);
			cancleDelete.setVisibility(View.INVISIBLE);
			deleteAblum.setVisibility(View.INVISIBLE);
			adapter.setIsShowDeleteSelect(isShowDeleteSelect);
			adapter.setIsShowDelete(-10);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * poistion is the start index for ViewImageActivity, and "note" passes along this screen's
	 * page value.
	 */
	void loadPhoto(List<String> images, int poistion) {
		Intent intent = new Intent(this, ViewImageActivity.class);
		intent.putStringArrayListExtra("images", (ArrayList<String>) images);
		intent.putExtra("page", poistion);
		intent.putExtra("note", page);
		startActivity(intent);
	}
	
	
	/**
	 * Album ids "1" and "2" get fixed title strings; any other album shows mAblumName.
	 */
	private void onLoadPhoto(List<Photo> list, String ablumId) {
		photoGrid.setAdapter(new PhotoAdapter(this, list, photoGrid));
		if ("1".equals(ablumId)) {
			titleName.setText(R.string.defaultalbum);
		} else if ("2".equals(ablumId)) {
			titleName.setText(R.string.icon);
		} else {
			titleName.setText(mAblumName);
		}
		
		ablumGrid.setVisibility(View.GONE);
		if (addAblum != null) {
			addAblum.setVisibility(View.INVISIBLE);
		}
		photoGrid.setVisibility(View.VISIBLE);
	}
	GridView photoGrid;
	void opentActivity() {
		// Opens the picker dialog; onActivityResult reads its choice from
		// Contants.noteDialogSelect under request code SELF_PAGE_PHOTO.
		Intent intent = new Intent(this, PageMoreDialog.class);
		intent.putExtra("note", SELF_PAGE_PHOTO);
		startActivityForResult(intent, SELF_PAGE_PHOTO);
	}

	
	
	
	void onLoadAblum(String id) {
		// Cleared before the request, so an old list is not shown while the new one loads.
		ablum.clear();//清除集合。防止数据混乱
		String address = Contants.SERVER + "album/get";
		if (mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
		
		// POST with no body; friendId and userId go in the query string, for example
		// album/get?friendId=42&userId=7.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, address + "?friendId=" + id + "&userId=" + Contants.userID, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						JSONArray ablums = response.getJSONArray("data");
						// Cleared again on arrival, so that each response replaces the list
						// instead of appending to it.
						ablum.clear();
						for (int i = 0; i < ablums.length(); i++) {
							JSONObject json = ablums.getJSONObject(i);
							JSONArray photoes = json.getJSONArray("photos");

							String ablumname = json.getString("name");
							String ablumindex = json.getString("id");
							photo = new ArrayList<Photo>();
							// When viewing your own albums, each album's list starts with a
							// placeholder Photo, which MyItemListener treats as the add-photo cell
							// at position 0.
							if (Util.getUserID(AblumActivity.this).equals(mId)) {
								photo.add(new Photo("20141314", "", "", ablumindex));
							}

							for (int j = 0; j < photoes.length(); j++) {
								JSONObject obj = photoes.getJSONObject(j);
								String photoId = obj.getString("id");
								String description = "";
								String url = obj.getString("url");
								photo.add(new Photo(photoId, description, url, ablumindex));
							}
							ablum.add(new Ablum(ablumname, ablumindex,photo));
						}
						// Volley delivers this callback on the main thread after onLoadAblum has
						// returned, so dialog is already assigned here even though it is created
						// after the request is queued.
						dialog.dismiss();
						Message msg = new Message();
						msg.what = 200;
						handler.sendMessage(msg);
						break;
					// Any status other than 1 shows the load-error toast; a JSONException only
					// closes the dialog, with no toast.
					default:
						dialog.dismiss();
						Toast.makeText(AblumActivity.this, R.string.loadalumerror, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String info = Contants.context.getResources().getString(R.string.loadalumerror);
				dialog.dismiss();
				Toast.makeText(AblumActivity.this, info, Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
		mQueue.start();
		// The dialog is created after the request is queued; this is safe because responses arrive
		// only after the method returns.
		dialog = DIYLoadingDialgo.createLoadingDialog(this,R.string.loading);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and the request code are checked in two separate switches, so one result
		// can trigger an action in both.
		switch (resultCode) {
		
			case 100:
				// Result code 100 carries a Bitmap in the "data" extra, which is uploaded into
				// album mIndex.
				setPicToView(data);
				break;
			case 200:
				if (mId != null) {
					onLoadAblum(mId);
				}
				break;
			
		}
		
		switch (requestCode) {
		case SELF_PAGE_PHOTO:
			// Choice 1 or 2 from PageMoreDialog opens PreviewActivity with the same type number;
			// the static is reset to 0 so that a later result does not repeat the choice.
			switch (Contants.noteDialogSelect) {
			case 1:
				Intent selfPhoto = new Intent(this, PreviewActivity.class);
				selfPhoto.putExtra("mIndex", mIndex);
				selfPhoto.putExtra("type", 1);
				
				startActivityForResult(selfPhoto, 300);
				Contants.noteDialogSelect = 0;
				break;

			case 2:
				Intent selfPhoto1 = new Intent(this,
						PreviewActivity.class);
				selfPhoto1.putExtra("mIndex", mIndex);
				selfPhoto1.putExtra("type", 2);
				
				startActivityForResult(selfPhoto1, 300);
				Contants.noteDialogSelect = 0;
				break;
			}
			break;
		case 300:
			// After PreviewActivity returns, the photo grid is rebuilt from whatever
			// Contants.photoList holds at that moment.
			onLoadPhoto(Contants.photoList, mIndex);
			break;
		}
	}

	private void onLoadSingleAblum() {
		String address = Contants.SERVER + "friend_photos";
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		String id = Util.getUserID(this);
		// Fetches the current user's own photos with index=1; mId is ignored here.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, address + "?id=" + id + "&index=1", (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						// The value is discarded, but getString throws if "name" is missing, which
						// sends the whole response into the catch block.
						response.getString("name");
						JSONArray ablums = response.getJSONArray("data");

						photo = new ArrayList<Photo>();
						// The placeholder is always added here, because this mode only ever shows
						// the user's own photos.
						photo.add(new Photo("20141314", "", "", mIndex));

						for (int j = 0; j < ablums.length(); j++) {
							JSONObject obj = ablums.getJSONObject(j);
							String photoId = obj.getString("id");
							String description = obj.getString("description");
							String url = obj.getString("url");
							photo.add(new Photo(photoId, description, url, "1"));
						}
						dialog.dismiss();
						Message msg = new Message();
						msg.what = 400;
						handler.sendMessage(msg);
						break;
					default:
						dialog.dismiss();
						Toast.makeText(AblumActivity.this, R.string.loadalumerror, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String info = Contants.context.getResources().getString(R.string.loadalumerror);
				dialog.dismiss();
				Toast.makeText(AblumActivity.this, info, Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
		mQueue.start();
		dialog = DIYLoadingDialgo.createLoadingDialog(this,R.string.loading);
		dialog.show();
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// With no extras the upload is skipped silently.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadPic(photo);
		}
	}

	private void uploadPic(final Bitmap pic) {
		RequestParams params = new RequestParams();
		params.put("id", Contants.userID);
		// mIndex + "" sends the current album id as text, so the upload goes into the album last
		// opened or set.
		params.put("index", mIndex + "");

		/***
		 * 头像
		 */
		if (pic != null) {
			if (filename == null) {
				filename = new File(ImageUtil.getImgCacheUrl().concat("IMGXEXSEM.jpg"));
			}

			try {
				FileOutputStream fos = new FileOutputStream(filename);
				// The quality value has no effect for PNG, which Android always compresses
				// losslessly.
				pic.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
				fos.close();
				// If writing the file fails, "icon" is not added and the request is still posted
				// without it.
				if (filename != null) {
					params.put("icon", filename);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String address = Contants.SERVER_PHTOT + "album/upload2";
		dialog = DIYLoadingDialgo.createLoadingDialog(this,R.string.loading);
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						dialog.dismiss();
						Toast.makeText(activity,	activity.getResources().getString(R.string.infosuccess),Toast.LENGTH_SHORT).show(); // 提交成功
						// The server returns the stored image URLs; for each one, the local bitmap
						// is cached under the MD5 of that URL, so that URL can be shown without
						// downloading it again.
						JSONArray array = response.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							String imgUrl = array.getString(i);
							String imagePath = ImageUtil.getImgCacheUrl()
									.concat(ImageUtil.md5(imgUrl));
							byte[] bt = ImageUtil.bitmap2Bytes(pic);
							if (imagePath != null && bt != null) {
								try {
									ImageUtil.saveImage(imagePath, bt);

								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Message 1001 triggers a full album reload, which shows its own loading
						// dialog.
						handler.sendEmptyMessage(1001);
						break;
					default:
						dialog.dismiss();
						Toast.makeText(activity,activity.getResources().getString(R.string.adderror),Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Toast.makeText(activity, activity.getResources().getString(R.string.adderror),Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				dialog.dismiss();
				Toast.makeText(activity,
						activity.getResources().getString(R.string.adderror),
						Toast.LENGTH_SHORT).show(); // 失败错误
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// A string-body failure is sent to the JSON variant, so both kinds of failure show
				// the same toast.
				onFailure(arg0, (JSONObject) null);
			}

		});
	}

	
	private void onLoadData() {
		if (mId == null) {
			mId = Util.getUserID(this);
		}
		for (int i = 0; i < ablum.size(); i++) {
			Log.i("tag", "ablum : " + ablum.get(i).getName());
		}
		// A new adapter and new listeners are created on every 200 message, replacing those from
		// any earlier load.
		adapter = new AblumAdapter(this, ablum, mId);

		adapter.notifyDataSetChanged();
		
		ablumGrid.setAdapter(adapter);

		ablumGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Deletion mode is available only when page is 0; each long press switches it on
				// or off.
				if (page == 0) {
					isLong = true;
					if (isShowDeleteSelect) {
						mAblumId = "";
						positions.clear();
						isShowDeleteSelect = false;
						adapter.setIsShowDelete(-10);
						addAblum.setVisibility(View.VISIBLE);
						backMean.setVisibility(View.VISIBLE);
						cancleDelete.setVisibility(View.INVISIBLE);
						deleteAblum.setVisibility(View.INVISIBLE);
					} else {
						addAblum.setVisibility(View.INVISIBLE);
						backMean.setVisibility(View.INVISIBLE);
						cancleDelete.setVisibility(View.VISIBLE);
						deleteAblum.setVisibility(View.VISIBLE);
						isShowDeleteSelect = true;
					}
					adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				}
				// Returning false leaves the long press unconsumed, so the grid still delivers an
				// item click when the finger lifts; isLong makes onItemClick swallow that one
				// click.
				return false;
			}
		});
		
		ablumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!isShowDeleteSelect) {
					BitmapCache.getInstance().clearCache();
					// Opening an album copies its list, id and name into the shared fields that
					// the photo grid, uploads and previews read.
					list = ablum.get(position).getList();
					mIndex = ablum.get(position).getIndex();
					mAblumName = ablum.get(position).getName();
					Contants.photoList = list;
					mAblumId = ablum.get(position).getIndex();
					onLoadPhoto(list, mAblumId);
				} else {
					if (!isLong && page == 0) {
						// The first two grid positions can never be selected for deletion.
						if (position == 0 || position == 1) {
							return;
						}
						adapter.setIsShowDelete(position);
			
						if (positions.size() !=0) {
							boolean isRemove = false;
							for (int i = 0; i < positions.size(); i++) {
								if (position == positions.get(i)) {
									positions.remove(i);
									// Deselecting removes ",<id>" only when it is followed by a
									// comma or the end of the string, so ids that share a prefix
									// stay; ",5,12" with 5 removed becomes ",12".
									String mAblumIdCancle = "," + ablum.get(position).getIndex();
									if (mAblumId.split(",").length < 1) {
										mAblumId = "";
										positions.clear();
									} else {
										mAblumId = mAblumId.replaceAll(mAblumIdCancle + "(?=,|$)", "");
									}
									isRemove = true;
									break;
								}
							}
							
							if (!isRemove) {
								positions.add(position);
								
								mAblumId += ","+ ablum.get(position).getIndex();
							}
						} else {
							positions.add(position);
							// The first selection overwrites mAblumId, which may still hold the id
							// of the album last opened, and starts the list with a leading comma.
							mAblumId = "," + ablum.get(position).getIndex();
						}
					} else {
						// This is the click left over from a long press (or any click when page is
						// not 0): clear the flag and do nothing.
						isLong = false;
						return;
					}
				}
			}
		});
		
		deleteAblum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Contants.userRole == Contants.SILENT) {
					Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
				} else {
					if (positions.size() > 0) {
						dialog = DIYLoadingDialgo.createLoadingDialog(AblumActivity.this,R.string.loading);
						dialog.show();
						
						// Drops the leading comma, so ",7,9" becomes "7,9" and the query becomes
						// albumId=7,9&userId=...&token=...&category=1.
						mAblumId = mAblumId.substring(1, mAblumId.length());
						final String requestData = "albumId=" + mAblumId + "&" + "userId=" + Contants.userID + "&" + "token=" + Contants.token + "&category=1";
						new Thread() {
							public void run() {
								// A blocking GET, so it runs on its own thread; results go back
								// through handler codes 100 and 101.
								String jsonData = HttpUtil.visitHttpByGet(Contants.SERVER + "album/remove" + "?" + requestData);
								try {
									JSONObject obj = new JSONObject(jsonData);
									int status = obj.getInt("status");
									switch (status) {
									case 1:
										dialog.dismiss();
										handler.sendEmptyMessage(100);
										break;
	
									default:
										dialog.dismiss();
										handler.sendEmptyMessage(101);
										break;
									}
								} catch (JSONException e) {
									dialog.dismiss();
									handler.sendEmptyMessage(101);
									e.printStackTrace();
								}
							};
						}.start();
					} else {
						return;
					}
				}
			}
		});
		
		cancleDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel resets the same state as a long press that leaves deletion mode, and also
				// clears the adapter's selection marks.
				mAblumId = "";
				positions.clear();
				isShowDeleteSelect = false;
				addAblum.setVisibility(View.VISIBLE);
				backMean.setVisibility(View.VISIBLE);

				cancleDelete.setVisibility(View.INVISIBLE);
				deleteAblum.setVisibility(View.INVISIBLE);
				adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				adapter.setIsShowDelete(-10);
			}
		});
		
	}
	
	class MyItemListener  implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 is the placeholder only when viewing your own albums; for anyone else it
			// is a real photo.
			if (position == 0 && Util.getUserID(AblumActivity.this).equals(mId)) {
				if (Contants.userRole == Contants.SILENT) {
					Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
				} else {
					opentActivity();
				}
			} else {
				List<String> images = new ArrayList<String>();
				for(int i = 0; i < list.size(); i++) {
					// Turns any "_p" followed by digits in a URL into "_p0", so "a_p3.jpg" becomes
					// "a_p0.jpg".
					String url = list.get(i).getUrl().replaceAll("_p\\d+", "_p0");
					images.add(url);
				}

				Contants.listPhoto = list;
	
				// When page is 0 the index passed is one less than the tapped position; tapping
				// position 3 opens at index 2.
				if (page == 0) {
					loadPhoto(images, position - 1);
				} else {
					loadPhoto(images, position);
				}
			}
		}
	}
	
	/**
	 * Album grid built in onLoadData; hidden whenever photoGrid is visible.
	 */
	private GridView ablumGrid;


	/**
	 * Id whose albums are shown; set from the "id" extra or, in single-album mode, the current
	 * user's id.
	 */
	public String mId;

	private Button backMean;
	private Button addAblum;

	public AblumAdapter adapter;
	
	/**
	 * Photo list built by the latest response; after a multi-album load it refers to the last
	 * album parsed.
	 */
	private List<Photo> photo;
	
	/**
	 * Photos currently shown in photoGrid; MyItemListener builds the viewer's URL list from it.
	 */
	public List<Photo> list;

	/**
	 * Volley queue created in onCreate, or lazily by the loaders if it is still null.
	 */
	public RequestQueue mQueue;

	
	
}
