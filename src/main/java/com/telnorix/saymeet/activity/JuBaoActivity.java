package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.JuBaoAdapter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Report screen: the user picks a reason from a list, may type extra text, and submits a report
 * against the user whose id comes from the "id" extra. Tapping a row stores its position in
 * reasonType and has JuBaoAdapter highlight it. The submit button and the title edit button both
 * call juBao. juBao shows a loading dialog and posts on a background thread, and results come back
 * to the main thread through handler.
 */
public class JuBaoActivity extends Activity implements View.OnClickListener {
	private ListView reasonList;
	private JuBaoAdapter adapter;
	private String[] jubaoArray;
	private EditText inputReason;
	private String friendId;
	/**
	 * Stays -1 until a row is tapped; juBao sends it as is, so a report with no reason chosen goes
	 * out as type=-1.
	 */
	private int reasonType=-1;
	private String reasonStr="";
	private Dialog dialog;
	/**
	 * Runs on the main thread. Message 1 toasts success and closes the screen; message 2 toasts
	 * failure and leaves the screen open for another try.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 case 1:
				 Toast.makeText(JuBaoActivity.this, JuBaoActivity.this.getResources()
							.getString(R.string.infosuccess), Toast.LENGTH_SHORT).show();
				 finish();
				break;
			 case 2:
					 Toast.makeText(JuBaoActivity.this, JuBaoActivity.this.getResources()
								.getString(R.string.infofailure), Toast.LENGTH_SHORT).show();
			 default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubao_layout);
		reasonList=(ListView)findViewById(R.id.testlist);
		inputReason=(EditText)findViewById(R.id.input_reason);
		TextView title=(TextView)findViewById(R.id.info_title);
		title.setText(R.string.report);
		jubaoArray=JuBaoActivity.this.getResources().getStringArray(R.array.jubao_array);
		adapter=new JuBaoAdapter(this,jubaoArray);
		friendId=getIntent().getStringExtra("id");
		reasonList.setAdapter(adapter);
		reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter draws the selection, so it is told the position and redrawn.
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				reasonType=position;
			}
		});
		findViewById(R.id.btn_jubao).setOnClickListener(this);
		findViewById(R.id.info_back_title).setOnClickListener(this);
		findViewById(R.id.info_title_edit).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title edit button and the report button share the same submit path.
		case R.id.info_title_edit:
		case R.id.btn_jubao:
			 String content=inputReason.getText().toString().trim();
			 juBao(reasonType, content);
			break;
		case R.id.info_back_title:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void juBao(int type, String content) {
		dialog = DIYLoadingDialgo.createLoadingDialog(this, R.string.loading);
		// Taps outside the loading dialog don't close it while the report is in flight.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final String path = Contants.SERVER + "user/report";
		try {
			// Encodes the typed text for the form body; if encoding fails, the raw text is kept.
			// An empty field sends content with no value.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		final String requestData = "reportedId=" + friendId + "&userId="
				+ Contants.userID + "&category=1" + "&type=" + type
				+ "&content=" + content;
		new Thread() {
			public void run() {
				// The reply is parsed on this thread, and toast and finish go through handler
				// because they must run on the main thread. A missing or unparsable reply, or a
				// missing status, sends message 2.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						handler.sendEmptyMessage(1);
						dialog.dismiss();
						break;
					default:
						handler.sendEmptyMessage(2);
						dialog.dismiss();
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					dialog.dismiss();
				}
			};
		}.start();

	}

}
