/*
 * Shows a screen where a signed-in user either buys a membership tier or tops up gold, and hands
 * the chosen purchase to PaypalActivity. onCreate wires seven tier rows and five gold rows. A tier
 * click sets the shared fields mMoney, mLong, mType and sign, then opens a confirmation dialog; a
 * gold click goes through onClick and showDialog instead. Both paths start PaypalActivity for a
 * result and also copy the choice into static fields on Contants. When that activity returns, a
 * second dialog appears whose buttons both call searchGold, which asks the server for the current
 * balance and refreshes the gold label.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DiySystemDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeActivity extends Activity implements View.OnClickListener{

	/**
	 * Tier rows. There is no row with index 4, so the codes in use are 0 to 3 and 5 to 7, matching
	 * the switch in showUpdateDialog.
	 */
	private RelativeLayout updateButton0,updateButton1,updateButton2,updateButton3,updateButton5,updateButton6,updateButton7;
	private LinearLayout getGold1,getGold2,getGold3,getGold4,getGold5;
	private RequestQueue mQueue;
	private TextView updateTitle,userGold;
	private RadioGroup radioGroup;
	/**
	 * The radio buttons run in reverse order of the gold rows: radioButton5 belongs to
	 * select_gole_one and radioButton1 to select_gole_five.
	 */
	private RadioButton radioButton1,radioButton2,
	radioButton3,radioButton4,radioButton5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		// Without a user ID the views are never looked up or wired. onStart runs next and sends
		// the user to SplashActivity, so no handler touches the unset fields.
		if(Contants.userID==null){
			return;
		}
		updateTitle=(TextView)findViewById(R.id.tv_back_title);
		userGold=(TextView)findViewById(R.id.user_gold);
		updateButton0=(RelativeLayout)findViewById(R.id.rl_type0);
		updateButton1=(RelativeLayout)findViewById(R.id.rl_type1);
		updateButton2=(RelativeLayout)findViewById(R.id.rl_type2);
		updateButton3=(RelativeLayout)findViewById(R.id.rl_type3);
		updateButton5=(RelativeLayout)findViewById(R.id.rl_type5);
		updateButton6=(RelativeLayout)findViewById(R.id.rl_type6);
		updateButton7=(RelativeLayout)findViewById(R.id.rl_type7);
		getGold1=(LinearLayout)findViewById(R.id.select_gole_one);
		getGold2=(LinearLayout)findViewById(R.id.select_gole_two);
		getGold3=(LinearLayout)findViewById(R.id.select_gole_three);
		getGold4=(LinearLayout)findViewById(R.id.select_gole_four);
		getGold5=(LinearLayout)findViewById(R.id.select_gole_five);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		radioButton1=(RadioButton)findViewById(R.id.radiobt1);
		radioButton2=(RadioButton)findViewById(R.id.radiobt2);
		radioButton3=(RadioButton)findViewById(R.id.radiobt3);
		radioButton4=(RadioButton)findViewById(R.id.radiobt4);
		radioButton5=(RadioButton)findViewById(R.id.radiobt5);
		updateTitle.setText(R.string.updatevip);
		// The balance comes from the static Contants.userGold, which searchGold later overwrites.
		userGold.setText(Contants.userGold+" "+getResources().getString(R.string.gold));
		findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// A nonzero TYPE extra opens the screen on the gold panel instead of the tier panel; a
		// missing extra defaults to 0, which keeps the tier panel.
		int type=getIntent().getIntExtra("TYPE", 0);
		if(type!=0){
			((TextView)findViewById(R.id.tv_back_title)).setText(R.string.getgold);
			findViewById(R.id.sl_getgold).setVisibility(View.VISIBLE);
			findViewById(R.id.sl_update).setVisibility(View.GONE);
		}
		getGold1.setOnClickListener(this);
		getGold2.setOnClickListener(this);
		getGold3.setOnClickListener(this);
		getGold4.setOnClickListener(this);
		getGold5.setOnClickListener(this);
	      
		findViewById(R.id.rl_type0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the purchase fields are assigned. This works because
				// its OK handler reads mMoney, mType, mLong and sign only when pressed, and by
				// then this handler has finished, so the intent carries "12", "210" and the
				// DIAMOND type.
				mMoney=getContent(0);
				showUpdateDialog(0);
				sign="2";
				mLong="12";	
				mMoney="210";
				mType=Contants.DIAMOND+"";
			}
		});
		findViewById(R.id.rl_type1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoney=getContent(1);
				showUpdateDialog(1);
				sign="2";
				mLong="6";	
				mMoney="120";
				mType=Contants.DIAMOND+"";
			}
		});
		findViewById(R.id.rl_type2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoney=getContent(2);
				showUpdateDialog(2);
				sign="2";
				mLong="3";	
				mMoney="70";
				mType=Contants.DIAMOND+"";
			}
		});
		findViewById(R.id.rl_type3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoney=getContent(3);
				showUpdateDialog(3);
				sign="2";
				mLong="1";
				mMoney="30";	
				mType=Contants.DIAMOND+"";
			}
		});
		findViewById(R.id.rl_type5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows 5 to 7 are the CROWN tiers and follow the same pattern as the DIAMOND rows.
				mMoney=getContent(5);
				showUpdateDialog(5);
				sign="2";
				mLong="6";	
				mMoney="699";	
				mType=Contants.CROWN+"";
			}
		});
		findViewById(R.id.rl_type6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoney=getContent(6);
				showUpdateDialog(6);
				sign="2";
				mLong="3";	
				mMoney="399";	
				mType=Contants.CROWN+"";
			}
		});
		findViewById(R.id.rl_type7).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoney=getContent(7);
				showUpdateDialog(7);
				sign="2";
				mLong="1";	
				mMoney="168";	
				mType=Contants.CROWN+"";
			}
		});
		
	}
	/**
	 * These defaults apply only until a tier or gold click overwrites them. sign must stay a
	 * decimal integer string because showUpdateDialog passes it through Integer.parseInt.
	 */
	protected String mType="1";
	protected String mLong="3";
	public String mMoney="50";
	public String sign="1";
	@Override
	public void onClick(View v){
		String money="100";
		// A sign of "1" marks a gold purchase; the tier handlers set "2".
		sign="1";
		// All five buttons are cleared first so that only the tapped amount is checked after the
		// switch.
		radioButton1.setChecked(false);
		radioButton2.setChecked(false);
		radioButton3.setChecked(false);
		radioButton4.setChecked(false);
		radioButton5.setChecked(false);
		// For example, tapping select_gole_two yields "70" and checks radioButton4. An unknown id
		// falls to default, leaving "100" with no button checked.
		switch (v.getId()) {
			case R.id.select_gole_one:
				money="30";
				radioButton5.setChecked(true);
				break;
			case R.id.select_gole_two:
				money="70";
				radioButton4.setChecked(true);
				break;
			case R.id.select_gole_three:
				money="100";
				radioButton3.setChecked(true);
				break;
			case R.id.select_gole_four:
				money="200";
				radioButton2.setChecked(true);
				break;
			case R.id.select_gole_five:
				money="500";
				radioButton1.setChecked(true);
				break;
	
			default:
				break;
		}
		showDialog(money);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// If the session has no user ID, the activity restarts the flow at SplashActivity and
		// closes itself; this also covers the early return in onCreate.
		if(Contants.userID==null){
			Intent intent=new Intent(TypeActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	void showDialog(final String money){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paypalinfo);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent=new Intent(TypeActivity.this,PaypalActivity.class);
						// The choice is passed both as extras and through the static fields
						// Contants.SING and Contants.money.
						intent.putExtra("MONEY", money);
						intent.putExtra("SIGN", 1);
						Contants.SING=1;
						Contants.money=money;
						// Request code 0 is used for both purchase paths, and onActivityResult
						// does not examine it.
						startActivityForResult(intent, 0);
					}
				});
		builder.create().show();
	}
	
	void showUpdateDialog(final int code){
		Contants.money=mMoney;
		// Every row is reset to its unselected background before the switch highlights the chosen
		// one.
		updateButton0.setBackgroundResource(R.color.bg_white);
		updateButton1.setBackgroundResource(R.color.bg_white);
		updateButton2.setBackgroundResource(R.drawable.upgradehot);
		updateButton3.setBackgroundResource(R.color.bg_white);
		updateButton5.setBackgroundResource(R.color.bg_white);
		updateButton6.setBackgroundResource(R.color.bg_white);
		updateButton7.setBackgroundResource(R.color.bg_white);
		switch (code) {
		case 0:
			updateButton0.setBackgroundResource(R.color.update_bg_select);
			break;
		case 1:
			updateButton1.setBackgroundResource(R.color.update_bg_select);
			break;
		case 2:
			updateButton2.setBackgroundResource(R.drawable.upgradehot);
			break;
		case 3:
			updateButton3.setBackgroundResource(R.color.update_bg_select);
			break;
		case 5:
			updateButton5.setBackgroundResource(R.color.update_bg_select);
			break;
		case 6:
			updateButton6.setBackgroundResource(R.color.update_bg_select);
			break;
		case 7:
			updateButton7.setBackgroundResource(R.color.update_bg_select);
			break;

		default:
			break;
		}
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.updatedialoginfo);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent=new Intent(TypeActivity.this,PaypalActivity.class);
						intent.putExtra("MONEY", mMoney);
						intent.putExtra("TYPE", mType);
						intent.putExtra("LONG", mLong);
						// After any tier click sign is "2", so PaypalActivity receives SIGN 2
						// along with TYPE and LONG; Contants.SING holds the same value.
						intent.putExtra("SIGN", Integer.parseInt(sign));
						Contants.SING=Integer.parseInt(sign);
						startActivityForResult(intent, 0);
					}
				});
		builder.create().show();
	}
	private String getContent(int code){
		// code indexes the update_type array directly, so for code 7 the array needs at least
		// eight entries; a shorter array throws ArrayIndexOutOfBoundsException.
		String[] strs=getResources().getStringArray(R.array.update_type);
		return strs[code];
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The confirmation dialog appears for every return from PaypalActivity, because neither
		// resultCode nor data is checked.
		showConfirmDialog();
	}
	void showConfirmDialog(){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paypalinfo);
		// The failure and success buttons both refresh the balance, so the label shows the
		// server's value either way.
		builder.setNegativeButton(R.string.payerror,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
						searchGold();
					}
				});
		builder.setPositiveButton(R.string.paysuccess,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						searchGold();
					}
				});
		builder.create().show();
	}
	
	protected void searchGold(){
		// The queue is created on first use and reused by later refreshes.
		if(mQueue==null){
			mQueue=Volley.newRequestQueue(this);
		}
		// The user ID is sent in the query string, while getBody sends the locally stored ID as
		// the form field id.
		String address=Contants.SEARCH_GOLD+"?userId="+Contants.userID;
		StringRequest sRequest=new StringRequest(Method.POST, address, new Response.Listener<String>() {

			@Override
			public void onResponse(String strRequest) {
				try {
					JSONObject object=new JSONObject(strRequest);
					int status=object.getInt("status");
					// Only status 1 updates the balance; any other status leaves the label
					// unchanged. Volley delivers this callback on the main thread, so setting the
					// TextView here is allowed.
					switch (status) {
					case 1:
						JSONObject data=object.getJSONObject("data");
						Contants.userGold=data.getLong("gold");
						userGold.setText(Contants.userGold+" "+getResources().getString(R.string.gold));
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing data or gold field is only logged, and the shown
					// balance stays as it was.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			public byte[] getBody() throws AuthFailureError {
				String id=Util.getUserID(TypeActivity.this);
				String body="id="+id;
				return body.getBytes();
			}
		};
		mQueue.add(sRequest);
		mQueue.start();
	}
}
