/*
 * Lets the user pick an image from the gallery or take one with the camera, shrinks it into a JPEG
 * file, shows a preview and uploads it when the user confirms. The intent extras read in initView
 * decide both where the picture comes from and which upload runs. The picker result goes through
 * onActivityResult, then doPhoto, which resolves the file path, then pic, which writes the
 * downscaled photoFile, then showPic. The confirm button posts photoFile either as a chat image,
 * whose name goes back to the caller, or as an album photo, and mHandler then closes the screen.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Photo;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the picked file path, the camera output Uri and the compressed upload file as fields,
 * because the picker result arrives in a later callback than the request that started it.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_preview;
	
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "photo_path";
	private String picPath;
	private Uri photoUri;
	private RelativeLayout mRL;
	private static final String TAG = "SelectPicActivity";
	Bitmap mBitmap;
	File photoFile;
	/**
	 * Holds the "mIndex" extra. The values "-1" and "-2" choose the picture source; otherwise it
	 * is sent as the album id and stored on each uploaded Photo.
	 */
	private String mIndex = "1";
	private Intent lastIntent;
	private int type;
	boolean headVisible = true;
	/**
	 * The mIndex value that opens the camera; SEND_IMAGE_BY_ALBUM ("-1") opens the gallery
	 * instead.
	 */
	private String SEND_IMAGE_BY_CAMERA = "-2";
	private String SEND_IMAGE_BY_ALBUM = "-1";
	private Dialog dialog;
	private String mRequestURL;
	/**
	 * Filled by uploadPic with uploaded photo id to URL pairs, which saveUploadPic walks.
	 */
	private Map<String, String> mMap = new HashMap<String, String>();
	private String temporarySendImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		// Without a logged-in user, initView is skipped, and onStart sends the user to the splash
		// screen.
		if (Contants.userID != null) {
			mRequestURL = Contants.SERVER_PHTOT + "album/upload2";
			initView();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Binds the views, reads the extras and starts the matching picker at once. Type 0 means a
	 * chat image, and any other type means an album upload when confirm is pressed.
	 */
	private void initView() {
		mRL = (RelativeLayout) findViewById(R.id.head);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		iv_preview.setOnClickListener(this);
		lastIntent = this.getIntent();
		String index = lastIntent.getStringExtra("mIndex");
		type = lastIntent.getIntExtra("type", 0);
		if (!TextUtils.isEmpty(index)) {
			mIndex = index;
		}

		if (SEND_IMAGE_BY_ALBUM.equals(mIndex) || type == 1) {
			pickPhoto();
		}
		if (SEND_IMAGE_BY_CAMERA.equals(mIndex) || type == 2) {
			takePhoto();
		}

		findViewById(R.id.btn_head_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		findViewById(R.id.btn_head_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Type 0 uses the chat endpoint, which needs no user or album parameters;
						// any other type adds the photo to album mIndex.
						if (type == 0) {
							sendImageFirst();
						} else {
							uploadPic();
						}
					}
				});
	}

	/* 发送图片 */
	public void sendImageFirst() {
		// Posts only the compressed photoFile to album/upload. On status 1 it returns the first
		// "src" entry to the caller as "nameList=<name>" with result code 10 and closes.
		RequestParams params = new RequestParams();
		if (photoFile == null) {
			Toast.makeText(this, R.string.nophoto, Toast.LENGTH_SHORT).show();
		} else {
			try {
				params.put("pic", photoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String address = Contants.SERVER_PHTOT + "album/upload";
			dialog = DIYLoadingDialgo
					.createLoadingDialog(PreviewActivity.this,
							R.string.loading);
			dialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(address, params, new JsonHttpResponseHandler() {
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						int status = response.getInt("status");
						switch (status) {
						case 1:
							JSONArray sendImageData = response
									.getJSONArray("src");
							temporarySendImage = "nameList="
									+ sendImageData.getString(0);
							Intent intent = new Intent(PreviewActivity.this,
									ChatActivity.class);
							intent.putExtra("temporarySendImage",
									temporarySendImage);
							setResult(10, intent);
							PreviewActivity.this.finish();

							dialog.dismiss();
							break;

						default:
							dialog.dismiss();
							// Any other status reaches mHandler, which shows the failure toast and
							// finishes unless the status is 1.
							mHandler.sendEmptyMessage(status);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						mHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					dialog.dismiss();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * Message 1 closes the screen quietly. Any other code, including 0 for an unreadable response,
	 * shows the failure toast before closing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				Toast.makeText(PreviewActivity.this, R.string.infofailure,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}

	};

	/**
	 * Uploads photoFile with the user id, album id mIndex and category "1" to mRequestURL. Every
	 * returned id and url pair is appended to the shared Contants.photoList when that list exists,
	 * and is also kept in mMap.
	 */
	private void uploadPic() {
		RequestParams params = new RequestParams();
		params.put("userId", Util.getUserID(this));
		params.put("albumId", mIndex);
		params.put("category", "1");
		if (photoFile == null) {
			Toast.makeText(this, R.string.nophoto, Toast.LENGTH_SHORT).show();
		} else {

			try {
				params.put("pic", photoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			dialog = DIYLoadingDialgo
					.createLoadingDialog(PreviewActivity.this,
							R.string.loading);
			dialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mRequestURL, params, new JsonHttpResponseHandler() {
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						int status = response.getInt("status");
						switch (status) {
						case 1:
							JSONArray array = response.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String url = obj.getString("url");
								String id = obj.getString("id");
								if (Contants.photoList != null) {
									Contants.photoList.add(new Photo(id, "",
											url, mIndex));
								}
								mMap.put(id, url);
							}
							dialog.dismiss();
							// Status is 1 here, so the handler finishes without a toast.
							mHandler.sendEmptyMessage(status);
							break;
						default:
							dialog.dismiss();
							mHandler.sendEmptyMessage(status);
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						mHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					dialog.dismiss();
					photoFile.delete();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					dialog.dismiss();
					photoFile.delete();

				}

			});

		}
	}

	/**
	 * Recompresses the original picture once, then stores those same bytes in the image cache
	 * under md5 of every uploaded URL. When there is no shared photo list, type 0 first opens
	 * AblumActivity for this album, and the screen then closes.
	 */
	protected void saveUploadPic() {
		Bitmap bitmap = ImageUtil.compressImageFromFile(picPath);
		byte[] bt = ImageUtil.bitmap2Bytes(bitmap);
		Set<String> set = mMap.keySet();
		try {
			for (String key : set) {
				String url = mMap.get(key);
				String imgUrl = ImageUtil.getImgCacheUrl().concat(
						ImageUtil.md5(url));
				if (Contants.photoList != null) {
					Contants.photoList.add(new Photo(key, "", url, mIndex));
				} else {
					if (type == 0) {
						Intent go = new Intent(PreviewActivity.this,
								AblumActivity.class);
						Log.i("lyc", "go ablumActivity");
						go.putExtra("index", mIndex);
						startActivity(go);
					}
					finish();
				}
				ImageUtil.saveImage(imgUrl, bt);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_preview:
			// Tapping the preview toggles the header bar so the image can be seen full screen.
			if (headVisible) {
				mRL.setVisibility(View.GONE);
				headVisible = false;
			} else {
				mRL.setVisibility(View.VISIBLE);
				headVisible = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 启动摄像头获取照片
	 */
	private void takePhoto() {
		// 拍照：
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Inserts an empty MediaStore row first so the camera writes the full-size picture to
			// photoUri; doPhoto later reads the file path back from that row.
			Intent openCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 为它设置一个此次照片存放的路径The Uri to store the big bitmap
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			openCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(openCamera, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this,R.string.nocard, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 从相册获取照片
	 */
	private void pickPhoto() {
		Intent openAlbumIntent = new Intent();
		openAlbumIntent.setType("image/*");

		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(openAlbumIntent, SELECT_PIC_BY_PICK_PHOTO);

	}

	/**
	 * Every key press closes the screen, and the event is then passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		this.finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker closes the preview, since there is nothing to show.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		} else {
			PreviewActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择图片后，获取图片的路径
	 */
	private void doPhoto(int requestCode, Intent data) {

		// For the gallery the Uri comes from the result. For the camera the Uri stored in
		// takePhoto is used, because the result intent is not read.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片
		{
			if (data == null) {
				Toast.makeText(this, R.string.nofile, Toast.LENGTH_LONG)
						.show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, R.string.nofile, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}

		String[] pojo = { MediaStore.Images.Media.DATA };
		// Reads the DATA column to turn the content Uri into a file path that BitmapFactory and
		// ImageUtil can open.
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}

		// Only .png and .jpg names, in lower or upper case, are accepted; a ".jpeg" file, for
		// example, takes the "no file" branch.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			try {
				pic(picPath);
			} catch (OutOfMemoryError e) {
				BitmapCache.getInstance().clearCache();
				Toast.makeText(this, R.string.picerror,
						Toast.LENGTH_SHORT).show();
				return;
			}
			showPic(picPath);
		} else {
			Toast.makeText(this, R.string.nofile, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示图片
	 */
	private void showPic(final String picPath) {

		if(TextUtils.isEmpty(picPath)) {
			return;
		}
		
		try {
			mBitmap = ImageUtil.compressImageFromFile(picPath);
			iv_preview.setImageBitmap(mBitmap);
			mRL.setVisibility(View.VISIBLE);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BitmapCache.getInstance().clearCache();
		}

	}

	/**
	 * 图片处理
	 */
	public void pic(String picPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(picPath, opts); // 调用BitmapFactory解析图片文件
		opts.inJustDecodeBounds = false;

		int originHeight = opts.outHeight; // 图片源高度

		float ratio = 400f; // 设置图片处理后的宽度\高度
		int sampleSize = (int) (originHeight / ratio); // 倍率
		if (sampleSize <= 0) {
			sampleSize = 1;
		}

		opts.inSampleSize = sampleSize;
		bm = BitmapFactory.decodeFile(picPath, opts); // 重新根据要求的倍率进行解析

		// A null bitmap means the file could not be decoded, so no upload file is written.
		if (bm == null) {
			Toast.makeText(this, getResources().getString(R.string.nophoto),
					Toast.LENGTH_SHORT).show();
			return;
		} 

		bm.getWidth();
		bm.getHeight();

		File path = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/perdata/images/"); // 设置照片路径
		if (!path.exists()) {
			path.mkdirs(); // 创建路径
		}
		photoFile = new File(ImageUtil.getImgCacheUrl().concat("photo.jpg"));
		try {
			FileOutputStream fos = new FileOutputStream(photoFile);
			boolean compressSucess = bm.compress(
					Bitmap.CompressFormat.JPEG, 70, fos); // 处理大小
			if (compressSucess) {
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			BitmapCache.getInstance().clearCache();
		}

	}
}
