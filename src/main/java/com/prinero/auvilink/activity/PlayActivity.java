/*
 * Live view and capture screen for the camera whose id comes from Constants.CAMERA_ID. Each
 * onResume registers the camera, attaches or reuses the OpenGLDrawer in ImageDrawerManager slot 0
 * and starts the live stream; onStop ends any recording, stops live and deletes the drawers.
 * EventBus events report playback start, capture results and remote button presses, and playback
 * start begins a repeating 20120 command loop that onPause halts. Buttons and remote events share
 * takePhoto and openOrCloseVideo, which do nothing until playback has been reported. A
 * "com.auvilink.updateState" broadcast triggers a short burst of time and time-zone commands.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.amcap.jsx.R;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.network.BufferOut;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.ImageDrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.SharedPrefHelper;
import com.prinero.auvilink.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

import renvirex.sdk.p2ptransdk;

public class PlayActivity extends Activity implements View.OnTouchListener,
		SurfaceHolder.Callback, View.OnClickListener {
	private OpenGLDrawer mImageDrawer;
	private String mDeviceId;

	private boolean isOpenVideo = false;// 标识是否正在录像
	private ImageView shootImg;
	/**
	 * Set only by the "com.auvilink.playing" event and cleared in onStop; capture and recording
	 * methods return early while it is false.
	 */
	private boolean isPlayVideo = false;
	private Thread picThread;
	/**
	 * Keeps the 20120 loop from getPicCapture running; onPause clears it, which ends the loop.
	 */
	private boolean isSend120 = false;
	private SeekBar mSeekBar;

    /**
     * 是否添加过设备
     */
    private boolean isAddCamera = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_rocker);
		EventBus.getDefault().register(this);
		findViewById(R.id.img_video_control).setOnClickListener(this);
		shootImg = (ImageView) findViewById(R.id.btn_shoot);
		shootImg.setOnClickListener(this);
		findViewById(R.id.btn_folder).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress linearly onto the drawer's view scale: 0 gives 2, 5 gives 4 and 10
				// gives 6.
				float scale = progress / 10f * 4f + 2f;
				mImageDrawer.scaleView(scale);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device id must be set before enter, which registers it with ImageDrawerManager on
		// the first resume.
		addDefaultCamera();
		enter();

		mSeekBar.setProgress(0);
		// Clearing the thread lets the next playing event start a new 20120 loop after a pause.
		picThread = null;
		this.registerReceiver(mRegisterReceiver, new IntentFilter("com.auvilink.updateState"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isSend120 = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared first, so capture and recording requests return early until playback is reported
		// again.
		isPlayVideo = false;
		stopSaveVideo();
		StopAllLive();

		ImageDrawerManager.Instant().DeleteAllDrawer();

		// The receiver unregisters itself after its first broadcast, so unregistering again here
		// can throw; the exception is swallowed.
		try {
			this.unregisterReceiver(mRegisterReceiver);

		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void stopSaveVideo() {
		if (isOpenVideo) {
			CameraManager.stopSaveVideo(mDeviceId);
			sendRecordMode(1);
			showVideoTime(false);
			((ImageView) findViewById(R.id.img_video_control)).setImageResource(R.drawable.btn_video_selector);
			isOpenVideo = false;
		}

	}

	private int StopAllLive() {
		
		String strCameraID = ImageDrawerManager.Instant().GetCameraID(0);
		if (strCameraID != null) {
			CameraManager.StopLive(strCameraID, 0, 0);
		}

		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void enter() {
		if (isAddCamera) {

			if (mImageDrawer != null) {
				// On later resumes the drawer kept from the first call is stored back into slot 0,
				// since onStop called DeleteAllDrawer, and the stream restarts without rebuilding
				// the view.
				ImageDrawerManager.Instant().m_ImageDrawer[0] = mImageDrawer;
			}
			StartAllLive();
			return;
		}

		isAddCamera = true;
		ImageDrawerManager.Instant().AddCameraID(0, mDeviceId);
		ImageDrawerManager.Instant().CreateAllDrawer(this);
		mImageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
		ImageDrawerManager.Instant().setPlayNum(1);

		ViewGroup vg = (ViewGroup) mImageDrawer.getParent();
		if (vg != null) {
			vg.removeView(mImageDrawer);
		}

		LinearLayout lly = (LinearLayout) findViewById(R.id.layOutVideo);
		lly.removeAllViews();
		lly.addView(mImageDrawer);
		lly.setVisibility(View.VISIBLE);

		StartAllLive();
		setScreenOn();
	}

	private void setScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
	}

	private int StartAllLive() {
		String strCameraID = ImageDrawerManager.Instant().GetCameraID(0);
		if (strCameraID != null) {
			CameraManager.StartLive(strCameraID, 0, 0, 0);
		}

		return 0;
	}

	/**
	 * EventBus calls this on the main thread for each posted MyEvent. The string selects the case,
	 * and some cases carry a Bundle with an int "result".
	 */
	public void onEventMainThread(MyEvent event) {

		if (event.get_string().equals("com.auvilink.short.success")) {
			ToastUtils.showToast(this, getResources().getString(R.string.screen_shot_saved));
		}

		if (event.get_string().equals("com.auvilink.playing")) {
			isPlayVideo = true;
			findViewById(R.id.view_main_bg).setVisibility(View.GONE);
			findViewById(R.id.buffering_progress).setVisibility(View.GONE);
			getPicCapture();
		}

		if (event.get_string().equals("2047")) {
			Bundle bundle = event.get_bundle();
			int result = bundle.getInt("result");
			AppLog.d("2047--", "" + result);
			if (result == 1) {
				AppLog.d("2047--", "" + "2047");
			}
		}

		if (event.get_string().equals("20121")) {
			Bundle bundle = event.get_bundle();
			int key = bundle.getInt("result");
			// Remote requests mirror the buttons: result 1 acts like the shoot button and result 2
			// like the video button.
			if (key == 1) {
				if (!isOpenVideo) {
					takePhoto();
				}
			} else if (key == 2) {
				// A stopped drawer is set running again through takePhoto before recording is
				// toggled.
				if (mImageDrawer.isStop) {
					takePhoto();
				}
				openOrCloseVideo();
			}

		}
	}

	public void addDefaultCamera() {
		mDeviceId = Constants.CAMERA_ID;
		CameraManager.AddCamera(mDeviceId, "admin", "admin", "0", false, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shoot:
			if (!isOpenVideo)
				takePhoto();
			break;
		case R.id.img_video_control:
			if (mImageDrawer.isStop) {
				takePhoto();
			}
			openOrCloseVideo();

			break;
		case R.id.btn_folder:
			if (AppConst.getInstance().sdCardStatus == 0) {
				startActivity(new Intent(this, CheckFolderActivity.class));
			} else {
				startActivity(new Intent(this, FileSdActivity.class).putExtra("deviceID", mDeviceId));
			}
			break;
		case R.id.btn_setting:
			startActivity(SettingActivity.getIntent(this, mDeviceId));
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (!isPlayVideo) {
			return;
		}
		// Toggles the drawer's isStop flag: a running drawer saves an image and is marked stopped,
		// and a stopped one is marked running without saving.
		if (mImageDrawer.isStop) {
			shootImg.setImageResource(R.drawable.shoot);
			mImageDrawer.isStop = false;
		} else {
			saveImage();
			shootImg.setImageResource(R.drawable.stop);
			mImageDrawer.isStop = true;
		}
	}

	private void saveImage() {
		if (!isPlayVideo) {
			return;
		}
		boolean isContinuous = SharedPrefHelper.getInstance(this).getContinuousMode();
		// Single mode requests one capture named by the current time. Continuous mode asks for a
		// burst of 3, unless isShortBmp reports one already in progress.
		if (!isContinuous) {
			Time mTime = new Time();
			mTime.setToNow();
			// Every field after the year is two digits, so names cannot coincide.
			String strBitName = mTime.format("%Y%m%d%H%M%S");
			mImageDrawer.setBitName(strBitName);
			mImageDrawer.setM_bCapture(true);
		} else {
			// 短照
			if (!mImageDrawer.isShortBmp()) {
				mImageDrawer.imageShortNum(3);
			}
		}
	}

	private void openOrCloseVideo() {
		if (!isPlayVideo) {
			return;
		}
		ImageView imageView = (ImageView) this.findViewById(R.id.img_video_control);
		if (!isOpenVideo) {
			// Each branch pairs the CameraManager save call with sendRecordMode and the on-screen
			// timer.
			CameraManager.startSaveVideo(mDeviceId);
			sendRecordMode(0);
			showVideoTime(true);
			imageView.setImageResource(R.drawable.star_video);

		} else {
			CameraManager.stopSaveVideo(mDeviceId);
			sendRecordMode(1);
			showVideoTime(false);
			imageView.setImageResource(R.drawable.btn_video_selector);
			// The scan takes a single file: the newest recording, named by its start time.
			String videoDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/drone/video/";
			String[] videos = new File(videoDir).list();
			Arrays.sort(videos);
			if (videos.length > 0)
				sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + videoDir + videos[videos.length - 1])));

		}

		isOpenVideo = !isOpenVideo;
	}

	/**
	 * 模式设定
	 * 
	 * @param mode
	 *            开始录像时为0，停止录像时为1
	 */

	private void sendRecordMode(int mode) {
		// The payload is a short 0 followed by the mode byte, and the write position m_nPos is
		// passed as the length.
		BufferOut bo = new BufferOut(100);
		bo.SetShortToByteBuffer((short) 0);
		bo.SetbyteToByteBuffer((byte) mode);
		CameraManager.SendCameraCMD(mDeviceId, 2046, 100, bo.m_pBuffer, bo.m_nPos);
	}

	private void showVideoTime(boolean isShow) {
		Chronometer c = (Chronometer) this.findViewById(R.id.chronometer);
		if (isShow) {
			this.findViewById(R.id.img_video_layout).setVisibility(View.VISIBLE);
			c.setBase(SystemClock.elapsedRealtime());
			c.start();
		} else {
			this.findViewById(R.id.img_video_layout).setVisibility(View.GONE);
			c.stop();
		}
    }
	public void getPicCapture() {
		// One loop per resume: a non-null thread means the loop has already started.
		if (picThread != null) {
			return;
		}
		isSend120 = true;
		final Handler h = new Handler();
		// run executes once on the new thread. Its postDelayed queues the same Runnable on the
		// handler created here on the calling thread, so later sends run there every 100 ms until
		// isSend120 turns false.
		picThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSend120) {
					CameraManager.SendCameraCMD(mDeviceId, 20120, 100, null, 0);
					h.postDelayed(this, 100);
				}
			}
		});
		picThread.start();
	}
	private void sendSetTime(String deviceId) {
		TimeZone timeZone = TimeZone.getTimeZone("Etc/GMT+0");
		Time time = new Time(timeZone.toString());
		time.setToNow();
		int[] timeHL = new int[2];
		// android.text.format.Time counts months from 0, hence the +1. Time2HL fills timeHL with
		// two ints, which are sent index 1 first, then index 0.
		p2ptransdk.Time2HL(time.year, time.month + 1, time.monthDay, time.hour, time.minute,
				time.second, 0, timeHL);

		BufferOut bo = new BufferOut(100);
		bo.SetIntToByteBuffer(timeHL[1]);
		bo.SetIntToByteBuffer(timeHL[0]);
		CameraManager.SendCameraCMD(deviceId, 2020, 100, bo.m_pBuffer, bo.m_nPos);
	}
	
	private void sendSetTimeZone() {
		TimeZone timeZone = TimeZone.getDefault();
		BufferOut bo = new BufferOut(300);
		// The raw offset in milliseconds becomes whole minutes: a zone two hours ahead of UTC
		// gives 7,200,000 / 1000 / 60 = 120.
		int minutes = (timeZone.getRawOffset() / 1000) / 60;
		String tid = timeZone.getID();
		bo.SetIntToByteBuffer(minutes);
		// The zone ID is written with a length of 256, followed by 10 zero bytes.
		bo.SetStringToByteBuffer(tid, 256);
		bo.SetByteArrayToByteBuffer(new byte[10]);
		CameraManager.SendCameraCMD(mDeviceId, 2018, 100, bo.m_pBuffer, bo.m_nPos);
	}


	private Handler mHandler = new Handler();
	private void startSyncTime() {
		Runnable mRunnable = new Runnable() {

			// Counting down from 5 to 0 sends both commands six times, 500 ms apart, the first 500
			// ms after startSyncTime; the seventh run sees -1 and stops.
			private int mSendTimeCount = 5;
			@Override
			public void run() {
				if (mSendTimeCount < 0)
					return;
				mSendTimeCount--;

				// 同步摄像头时间
                sendSetTime(mDeviceId);

				// 同步摄像头时区
                sendSetTimeZone();
				mHandler.postDelayed(this, 500);
			}
		};
		mHandler.postDelayed(mRunnable, 500);
	}





	/**广播接收器信息*/
	private BroadcastReceiver mRegisterReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.auvilink.updateState")) {
				// Only the first broadcast after registration starts a sync, because the receiver
				// unregisters itself right after.
				startSyncTime();
				unregisterReceiver(mRegisterReceiver);
			}
		}
	};

}
