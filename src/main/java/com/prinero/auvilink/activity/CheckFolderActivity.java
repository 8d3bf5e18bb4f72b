/*
 * Shows a menu screen whose photo, video and card buttons each open their own activity, while the
 * back button closes it. The activity itself is the click listener for all four and dispatches by
 * view id in onClickEvent.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amcap.jsx.R;

public class CheckFolderActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_check_folder);

	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		// Each button registers this activity as its listener, so a click from any other id falls
		// to the default case and does nothing.
		ImageView photo = (ImageView) findViewById(R.id.btn_photo);
		photo.setOnClickListener(this);
		ImageView video = (ImageView) findViewById(R.id.btn_video);
		video.setOnClickListener(this);
		// The card entry is looked up as a plain View, so its layout element need not be an
		// ImageView.
		View btnCard = findViewById(R.id.btn_card) ;
		btnCard.setOnClickListener(this);
//		设置返回键
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			startActivity(new Intent(this, PhotoDateActivity.class));
			break;
		case R.id.btn_video:   //点击查看视频文件展示界面
			startActivity(new Intent(this, VideoActivity.class));
			break;
		case R.id.btn_card:
			startActivity(new Intent(this, VideoCardActivity.class));
			break;
//		返回键
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
