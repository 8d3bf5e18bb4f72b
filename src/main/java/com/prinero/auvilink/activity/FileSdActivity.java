/*
 * Shows a fullscreen file menu for one device, whose id arrives in the deviceID extra set by
 * getIntent. The files entry opens the folder screen, the SD entry opens history video for that
 * device, and back finishes. The SD entry is visible only while the shared sdCardStatus is
 * nonzero; the activity registers with EventBus in initView, rechecks visibility on each event
 * whose string is 20001, and unregisters in onDestroy.
 */
package com.prinero.auvilink.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.amcap.jsx.R;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;

import de.greenrobot.event.EventBus;

public class FileSdActivity extends BaseActivity {
	
	private String mDeviceID;
	
	public static Intent getIntent(Context context, String deviceID){
		Intent intent = new Intent(context, FileSdActivity.class);
		intent.putExtra("deviceID", deviceID);
		return intent;
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_filesd);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Read before initView so the SD click handler has the id; it is null when the extra is
		// absent.
		mDeviceID = this.getIntent().getStringExtra("deviceID");
		
	}

	@Override
	public void initView() {
		EventBus.getDefault().register(this);
		//全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.files_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FileSdActivity.this, CheckFolderActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.files_sd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = HistoryVideoActivity.getIntent(FileSdActivity.this, mDeviceID);
				startActivity(intent);
				
			}
		});
		findViewById(R.id.files_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		isSdView();
	}
	
	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
				
	}
	
	public void isSdView(){
		if (AppConst.getInstance().sdCardStatus == 0) {
			findViewById(R.id.files_sd).setVisibility(View.GONE);
		}else{
			findViewById(R.id.files_sd).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Events carrying any other string are ignored.
	 */
	public void onEvent(MyEvent event){
		if (event.get_string().equals("20001")){
			isSdView();
		}
	}

}
