/*
 * A full-screen popup built from the same search layout. Each text change queries
 * UserDao.fastSearch and puts the results in the list. The caller supplies the search button's
 * listener. Releasing a touch above the panel dismisses the popup. It is focusable and asks for
 * the input method, so the keyboard can type into the box.
 */
package com.telnorix.saymeet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.FindAdapter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;

import java.util.List;

public class SearchPopupWindow extends PopupWindow {
	private EditText et;
	private UserDao mDao;
	private Button btn_search;
	private View mMenuView;
	private ListView mLv;
	private Context mContext;
	private List<User> list;

	public SearchPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.search_alert_dialog, null);
		btn_search = (Button) mMenuView.findViewById(R.id.btn_contants_search);
		et = (EditText) mMenuView.findViewById(R.id.et_serarch);
		mLv = (ListView) mMenuView.findViewById(R.id.lv_serarch_contants);
		if(mDao == null){
			mDao = new UserDao(context);
		}
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				if(list != null && list.size() > 0){
					list.clear();
				}
				// An empty box hides the list, yet the search still runs with this single space.
				// UpadateListView then shows the list again with whatever that returns.
				String str = " "; 
				if(TextUtils.isEmpty(s.toString())){
					mLv.setVisibility(View.GONE);
				}else{
  					str = s.toString();
				}
				list = mDao.fastSearch(str);
				UpadateListView(list);
			}
		});
		btn_search.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// A touch lifted above pop_layout's top edge dismisses the popup. With that top at
				// 300, lifting at y=120 closes it and y=400 keeps it. Returning true consumes
				// every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){ 
						dismiss();
					}
				}				
				return true;
			}
		});
	}
	// 更新listview内容
	protected void UpadateListView(List<User> list) {
		// Each update attaches a new FindAdapter, so no adapter state carries over between
		// queries.
		mLv.setVisibility(View.VISIBLE);
		mLv.setAdapter(new FindAdapter(mContext, list, mLv));
	}

}
