/*
 * Shows help pages in a ViewPager backed by HelpPagerAdapter, which receives this activity;
 * onClick closes the screen or steps one page back or forward.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.HelpPagerAdapter;

public class HelpActivity extends Activity implements View.OnClickListener {
	
	private ViewPager viewPager;
	private HelpPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		viewPager = (ViewPager) findViewById(R.id.help_bg_viewpager);
		adapter = new HelpPagerAdapter(this);
		viewPager.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewpager_bg_back:
			this.finish();
			break;
		case R.id.viewpager_left:
			// ViewPager clamps the requested index to its page range, so stepping past the first
			// or last page stays put.
			viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
			break;
		case R.id.viewpager_right:
			viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
			break;
		default:
			break;
		}
	}

}
