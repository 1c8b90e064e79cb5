/*
 * Shows a three-page swipeable welcome gallery with a row of three indicator images and two
 * buttons that open the login and registration screens. onCreate builds one ImageView per drawable
 * in images and hands them to an inline PagerAdapter that reuses those same views. It also
 * registers a page listener that lights the indicator for the selected page. The indicator fields
 * are looked up after the listener is registered but before onCreate returns, and the listener
 * reads them only when a page changes.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.util.ArrayList;
import java.util.List;

public class WelActivity extends BaseActivity {
	public Button registBtn;
	public Button loginBtn;
	/**
	 * Kept as a field so the anonymous listeners below can reach the activity, since this inside
	 * them refers to the listener object.
	 */
	public Activity activity=this;
	public ImageView image1;
	public ImageView image2;
	public ImageView image3;
	public int i=0;
	public int [] images={R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3};
	public List<ImageView> imageList=new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature has to come before setContentView, because Android
		// rejects window features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_wel);
	    // Registers this activity in the shared list held by Contants.
	    Contants.activityList.add(WelActivity.this);
		loginBtn =(Button) findViewById(R.id.btn_login);
		registBtn =(Button) findViewById(R.id.btn_regist);
		ViewPager vp_image =(ViewPager) findViewById(R.id.vp_image);
		// Creates one ImageView per drawable, so imageList has the same length as images and
		// getCount below can use images.length.
		for(int i=0;i<images.length;i++){
			ImageView im=new ImageView(activity);
			im.setBackgroundResource(images[i]);
			imageList.add(im);
		}
		vp_image.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				return images.length;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
			   	// The pager keys each page by its own view, since instantiateItem returns it, so
			   	// removing imageList.get(position) detaches exactly the view added for that page
			   	// while the view itself stays in imageList for reuse.
			   	container.removeView(imageList.get(position));
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imageList.get(position));
				return imageList.get(position);
			}
		});
		vp_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		
		vp_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				     // Positions 0 to 2 match the three images. The selected page's indicator gets
				     // presence_online and the other two get the platform's presence_invisible, so
				     // swiping to page 1 lights image2 only.
				     switch (position) { 
				     case 0: 
				    	 image1.setImageDrawable(activity.getResources().getDrawable(R.drawable.presence_online));
				    	 image2.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    	 image3.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    break;  
				    case 1: 
				    	 image1.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    	 image2.setImageDrawable(activity.getResources().getDrawable(R.drawable.presence_online));
				    	 image3.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    break;  
				    case 2: 
				    	 image1.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    	 image2.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.presence_invisible));
				    	 image3.setImageDrawable(activity.getResources().getDrawable(R.drawable.presence_online));
				    break;  
			    }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		image1=(ImageView) findViewById(R.id.iv_001);
	    image2=(ImageView) findViewById(R.id.iv_002);
        image3=(ImageView) findViewById(R.id.iv_003);
        // The initial state matches page 0, the pager's first page.
        image1.setImageDrawable(getResources().getDrawable(R.drawable.presence_online));
        image2.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_invisible));
        image3.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_invisible));
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openActivity(activity, LoginActivity.class,0);
			}
		});
		registBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openActivity(activity, RegistActivity.class,0);
			}
		});
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    void setImagePoint(int i){
   
    }
}
