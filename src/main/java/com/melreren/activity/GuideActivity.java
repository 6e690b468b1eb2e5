/*
 * Runs a three-page intro in a ViewPager whose adapter serves views built once in onCreate, adding
 * each on instantiate and removing it on destroy. Only the last page has a touch listener. Lifting
 * the finger there without having moved right starts MainActivity.
 */
package com.melreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	ViewPager vp_guide;
	LayoutInflater layoutInflater;
	List<View> viewList;
	RelativeLayout lastPage;

	/**
	 * The x position recorded at ACTION_DOWN on the last page, used to judge the drag direction on
	 * release.
	 */
	float downX = 0f;
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == lastPage) {// onTouch on last page's background
				System.out.println(event);
				// Returning true on ACTION_DOWN is what lets the page receive the matching UP or
				// CANCEL event; otherwise Android stops delivering that gesture to it.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					downX = event.getX();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A tap or leftward drag starts MainActivity. For example, down at 300 and up
					// at 120 opens it, while up at 400 returns false so the pager handles the
					// drag.
					if (!(event.getX() > downX)) {
						Intent intent = new Intent(GuideActivity.this, MainActivity.class);
						startActivity(intent);
						return true;
					}
				}
			}
			return false;
		}
	};

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works here because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Guards against a position beyond the list before removing the view.
			if (viewList.size() > position) {
				container.removeView(viewList.get(position));
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ExitApplication.getInstance().addActivity(this);
		layoutInflater = getLayoutInflater();

		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		viewList = new ArrayList<View>();
		viewList.add(layoutInflater.inflate(R.layout.layout_guidepage1, null));
		viewList.add(layoutInflater.inflate(R.layout.layout_guidepage2, null));
		// The last page is kept in a field so the touch listener can recognise it with v ==
		// lastPage.
		lastPage = (RelativeLayout) layoutInflater.inflate(R.layout.layout_guidepage3, null);
		lastPage.setOnTouchListener(onTouchListener);
		viewList.add(lastPage);
		vp_guide.setAdapter(pagerAdapter);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
