/*
 * Uploads a new profile image with the user id, category and token. It shows a progress dialog
 * until the request finishes. On status 1 it stores the returned icon name with its size part
 * rewritten, resets iconTag, and sends 1001 to the handler.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.widget.NetDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHead
{
	/**
	 * Static, so the dialog shown by one upload is the one that upload's callbacks dismiss. A
	 * second upload started before the first ends replaces it.
	 */
	private static ProgressDialog dialog;
	public static void uploadIcon(final Activity activity,final Handler handler,String iconFilePathString)
	{
		 final File file = new File(iconFilePathString);
		 // A missing file shows a toast, and no request is sent.
		 if(file.exists())
		 {
			 try
			 {
				 RequestParams params = new RequestParams();
				 params.put("image",file);
				 params.put("userId",Contants.userID);
				 params.put("category", "1");
				 params.put("token", Contants.token);
				 String url = Contants.SERVER_PHTOT+"icon/upload2";
				 dialog = NetDialog.getNetDialog(activity,StringUtil.getString(activity, R.string.loading));
					dialog.show();
				 AsyncHttpClient client = new AsyncHttpClient();
				 client.post(url, params, new JsonHttpResponseHandler()
				 {
						@Override
						public void onSuccess(JSONObject response)
						{
							super.onSuccess(response);
							// The dialog is dismissed before parsing, so it closes even when the
							// response has a status other than 1 or fails to parse.
							dialog.dismiss();
							try
							{
								switch (response.getInt("status"))
								{
								case 1:
									Toast.makeText(activity, activity.getResources().getString(R.string.addfriend), Toast.LENGTH_SHORT).show();
									/*
									 * 更新自己头像
									 */
									Contants.userIcon = response.getString("data").replaceAll("_i\\d+", "_i80");
									/*
									 * 通知所有显示头像的地方更新
									 */
									Contants.iconTag = 0;
									handler.sendEmptyMessage(1001);// 更新用户头像
									break;
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse)
						{
							super.onFailure(e, errorResponse);
							dialog.dismiss();
						}

						@Override
						public void onFailure(Throwable e, String content)
						{
							// String failures go through the JSON failure handler, so the dialog
							// is dismissed there as well.
							onFailure(e, (JSONObject) null);
						}

				 });
			 }catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		 }else{
			 Toast.makeText(activity,"图片错误！",Toast.LENGTH_SHORT).show();
		 }
	}
}
