/*
 * Settings screen for one camera device whose ID arrives in the "deviceID" extra. Each control
 * packs a payload into a BufferOut and sends it with CameraManager.SendCameraCMD. Replies come
 * back as MyEvent objects on EventBus and are handled in onEvent by their string code. Queries
 * that may go unanswered are resent by three self-reposting Runnables on the shared mHandler, and
 * a matching reply cancels them. SD formatting is a chain: set time, set time zone, format, then
 * poll progress each second until it reaches 100, then refresh device info. The flip toggle state
 * lives in SharedPrefHelper; initView reads it and finish writes it.
 */
package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amcap.jsx.R;
import com.prinero.auvilink.bean.MyDeviceInfo;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.network.BufferOut;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.SharedPrefHelper;
import com.prinero.auvilink.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.TimeZone;

import renvirex.sdk.p2ptransdk;

public class SettingActivity extends BaseActivity {

    private ToggleButton mSaveTb;
    private SharedPrefHelper spHelper;
    /**
     * Index of the current record mode into item; it must stay within 0..2 because updateModeView
     * reads item[mVideoModeIndex].
     */
    private int mVideoModeIndex;
    /**
     * Choice tapped in the open mode dialog; it is copied to mVideoModeIndex only when the dialog
     * is confirmed, so cancelling leaves the mode unchanged.
     */
    private int mVideoModePosition;
    private String mDeviceID;
    private TextView mVideoModeTv;
    /**
     * Display names for the three record modes, indexed by the mode value sent to and received
     * from the device.
     */
    private String[] item;

    /**
     * Runs all timed resends and polls on the main thread; onDestroy clears it so none outlive the
     * activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Each task is one reused instance, so its cancel can find and remove its own pending reposts
     * by identity.
     */
    private SendSearchDeviceInfoTask sendSearchDeviceInfoTask = new SendSearchDeviceInfoTask();
    private SearchRecordModeTask searchRecordModeTask = new SearchRecordModeTask();
    private SendRecordModeTask sendRecordModeTask  = new SendRecordModeTask();
    /**
     * The "deviceID" key must match the one read in dealLogicBeforeInitView.
     */
    public static Intent getIntent(Context context, String id ){
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("deviceID",id);
        return intent;
    }
    public void setContentLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void dealLogicBeforeInitView() {
        spHelper = SharedPrefHelper.getInstance(this);
        mDeviceID = getIntent().getStringExtra("deviceID");
    }

    public void initView() {
        ImageView leftImg = (ImageView) findViewById(R.id.common_header_left);
        leftImg.setOnClickListener(this);
        TextView languageTv = (TextView) findViewById(R.id.tv_langeage);
        languageTv.setOnClickListener(this);
        mSaveTb = (ToggleButton) findViewById(R.id.set_gravity);
        mVideoModeTv = (TextView) findViewById(R.id.setting_video_mode);
        // Restores the saved toggle before the listener below is attached, so setting it here does
        // not send a flip command.
        initTbData();
        showVersionName(this);
        // Only queues the first query on mHandler; it runs after initView returns, and by then
        // item below is set for updateModeView.
        sendSearchRecordMode();
        item = new String[]{getString(R.string.setting_close), getString(R.string.setting_follow_phone), getString(R.string.setting_open_video)};
        sendSearchDeviceInfoTask.start(mDeviceID);
        // Each change sends 1 for checked and 0 for unchecked; the state itself is stored only
        // when the screen finishes.
        mSaveTb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sendFlip((byte)1);
                else
                    sendFlip((byte)0);
            }
        });

        findViewById(R.id.setting_delete_sd).setOnClickListener(
                this );
        findViewById(R.id.setting_video_mode_layout).setOnClickListener(
                this );
        findViewById(R.id.reset_revice).setOnClickListener(this);
        isSdView();
    }

    /**
     * Shows the SD section only when the app-wide sdCardStatus is non-zero; it runs again on event
     * "20001".
     */
    public void isSdView(){
        if (AppConst.getInstance().sdCardStatus == 0)
            findViewById(R.id.sd_layout).setVisibility(View.GONE);
        else
            findViewById(R.id.sd_layout).setVisibility(View.VISIBLE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered once: a return from the background resumes again without onDestroy.
        if (!EventBus.getDefault().isRegistered( this ))
            EventBus.getDefault().register( this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister( this );
        // Drops every pending resend and poll, including the format progress polls, so no command
        // is sent for a destroyed screen.
        mHandler.removeCallbacksAndMessages( null );
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    public void initTbData() {
        boolean isChecked = spHelper.getSavePlaneData();
        mSaveTb.setChecked(isChecked);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.common_header_left:
                finish();
                break;
            case R.id.reset_revice:
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.reset_param ))
                        .setPositiveButton(getResources().getString( R.string.setting_sure ), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, stores the fixed values 52, 27 and 24 through
                                // setSaveReviseData; the dialog has no cancel button, so backing
                                // out is the only way to skip it.
                                spHelper.setSaveReviseData(52,27,24);
                            }
                        })
                        .show();
                break;
            case R.id.setting_video_mode_layout:
                showChoiceDialog();
                break;
            case R.id.setting_delete_sd:
                // The format dialog opens only when this text is empty; onEvent clears it when the
                // mode reply "2019" or the device info "2000" arrives.
                String s = ((TextView)findViewById(R.id.setting_video_sd)).getText().toString().trim();
                if(s.isEmpty())
                    showDeleteDialog();
                break;
            default:
                break;
        }
    }
    public void showChoiceDialog(){
        // The dialog opens on the shown mode, so confirming without a tap keeps it.
        mVideoModePosition = mVideoModeIndex;
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting_choose_vidoe_mode))
                .setCancelable(true)
                .setSingleChoiceItems(item, mVideoModeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//DialogInterface是所创建的对话框，which是点击的某一项的index
                        // Only records the tap; nothing is sent until the positive button is
                        // pressed.
                        mVideoModePosition = which;
                    }})
                .setPositiveButton(getResources().getString( R.string.setting_sure ), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mVideoModeIndex = mVideoModePosition;
                        AppLog.d("Dialog---",mVideoModeIndex+"");
                        // Starts the resend task; the "1006" reply stops it and queries the mode
                        // again, so the label shows what the device reports.
                        sendRecordMode(mVideoModeIndex);
                    }})
                .setNegativeButton(getResources().getString(R.string.setting_cancel), null)
                .show();
    }

    public void showDeleteDialog(){
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting_prompt))
                .setMessage(getResources().getString(R.string.setting_format_sdcard))
                .setPositiveButton(getResources().getString(R.string.setting_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Time and time zone go first; the format command follows 10 ms later on
                        // mHandler, after this dialog callback has returned.
                        sendSetTime(mDeviceID);
                        sendSetTimeZone();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendFormatSDcard();
                            }
                        },10);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.setting_no), null)
                .show();
    }

    private void sendSetTime(String deviceID)
    {
        //2020
        TimeZone ts = TimeZone.getTimeZone("Etc/GMT+0");

        Time t = new Time(ts.toString());
        t.setToNow();
        int year = t.year;
        // Time.month counts from 0, so March (2) is sent as 3.
        int month = t.month + 1;
        int day = t.monthDay;
        int hour = t.hour;
        int minute = t.minute;
        int second = t.second;

        int[] timeHL = new int[2];

        // Time2HL fills timeHL. The two halves are written index 1 first, then index 0.
        p2ptransdk.Time2HL( year,
                month,
                day,
                hour,
                minute,
                second,
                0,
                timeHL );

        BufferOut out = new BufferOut( 100 );

        out.SetIntToByteBuffer( timeHL[1] );
        out.SetIntToByteBuffer( timeHL[0] );

        // Only the m_nPos bytes written are sent, not the whole 100-byte buffer.
        CameraManager.SendCameraCMD( deviceID, 2020, 100, out.m_pBuffer, out.m_nPos );
    }

    private void sendSetTimeZone(){
        //2018
        TimeZone mTimeZone = TimeZone.getDefault();
        BufferOut out = new BufferOut( 300 );

        // The raw offset excludes daylight saving; for example, 28,800,000 ms gives 28800000 /
        // 1000 / 60 = 480.
        int tz = mTimeZone.getRawOffset() / 1000 / 60;//分钟
        String tzName = mTimeZone.getID();

        out.SetIntToByteBuffer( tz );
        // The payload order is offset minutes, then the zone ID with a field length of 256, then
        // ten zero bytes.
        out.SetStringToByteBuffer( tzName, 256 );

        byte[] bufEmpty = new byte[10];
        out.SetByteArrayToByteBuffer( bufEmpty );

        // Sent to mDeviceID rather than to a parameter, unlike sendSetTime.
        CameraManager.SendCameraCMD( mDeviceID, 2018, 100, out.m_pBuffer, out.m_nPos );
    }

    private void sendFormatSDcard(){
        // The payload is two zero shorts; command 2022 starts the format, and the "2023" reply
        // begins progress polling.
        BufferOut out = new BufferOut( 4 );
        out.SetShortToByteBuffer( (short)0 );
        out.SetShortToByteBuffer( (short)0 );

        CameraManager.SendCameraCMD( mDeviceID, 2022, 100, out.m_pBuffer, out.m_nPos );
    }

    /**
     * Sends no payload (a null buffer, length 0); each "2057" reply with a value under 100
     * schedules this again one second later.
     */
    private void getFormatPercent(){
        //2056
        CameraManager.SendCameraCMD( mDeviceID, 2056, 100, null, 0 );
    }

    private void sendFlip(byte c) {
        // One-byte payload, 1 or 0, sent under the flip request code from Constants.
        CameraManager.SendCameraCMD( mDeviceID, Constants.SETUCMDPLN_FLIPCAMERA_REQ, 100, new byte[]{c}, 1 );
    }

    private void sendRecordMode(int mode){
        sendRecordModeTask.start(mode);
    }

    private void endSendRecordMode(){
        sendRecordModeTask.cancel();
    }
    private void sendSearchRecordMode(){
        searchRecordModeTask.start();
    }

    private void endSearchRecordMode(){
        searchRecordModeTask.cancel();
    }
    public void updateModeView(){
        AppLog.d("zz",mVideoModeIndex+","+item[mVideoModeIndex]);
        mVideoModeTv.setText(item[mVideoModeIndex]);
    }
    @Override
    public void finish() {
        super.finish();
        // Saves the toggle state after super.finish; the header's back button also goes through
        // finish.
        saveData();
    }

    public void saveData() {
        boolean isChecked = mSaveTb.isChecked();
        // Read back by initTbData the next time the screen opens.
        spHelper.setSavePlaneData(isChecked);
    }

    /**
     * 当前版本名
     *
     * @param context
     */
    private void showVersionName(Context context) {
        PackageInfo mInfo = null;
        try {
            PackageManager mPackageManager = context.getApplicationContext().getPackageManager();
            mInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            TextView tvVersion = (TextView) findViewById(R.id.setting_soft_name);
            // Shows this app's own versionName, looked up by its package name; a missing package
            // only logs the trace and leaves the label as laid out.
            tvVersion.setText(mInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the event's string code; events are received only while registered, between
     * onResume and onDestroy.
     */
    public void onEvent( MyEvent event )
    {
        // Requires the "mode" key; a "2019" event without it falls through to the other codes,
        // none of which match.
        if(event.get_string().equals("2019") && event.get_bundle().containsKey("mode")){
            // The reply ends the mode polling, and the received mode becomes the shown selection.
            endSearchRecordMode();
            mVideoModeIndex = event.get_bundle().getInt("mode");
            updateModeView();
            ((TextView)findViewById(R.id.setting_video_sd)).setText("");
        }
        else if(event.get_string().equals("1006")){
            // Stops resending the mode and restarts the five-second query, so the label follows
            // the device's answer.
            endSendRecordMode();
            sendSearchRecordMode();
        }
        else if(event.get_string().equals("2023")){
            // The first progress poll waits one second; the result check below only picks which
            // toast appears.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFormatPercent();
                }
            },1000);
            // A "resule" of -1 shows the error toast; any other value shows the success toast.
            if(event.get_bundle().getInt("resule")!= -1)
                ToastUtils.showToast(this,getResources().getString(R.string.setting_set_success));
            else
                ToastUtils.showToast(this,getResources().getString(R.string.setting_set_error));
        }
        else if(event.get_string().equals("2057")){
            int percent = event.get_bundle().getInt("resule");
            Log.d("state---percent",percent+"");
            // For example, 40 schedules another poll in 1000 ms; 100 or more ends polling and
            // reruns the device-info query to show the new space.
            if(percent < 100){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFormatPercent();
                    }
                },1000);
            }
            else{
                sendSearchDeviceInfoTask.start(mDeviceID);
            }
        }
        else if(event.get_string().equals("2000")){
            if(MyDeviceInfo.Instant().getResult()!=null){
                String total = MyDeviceInfo.Instant().getResult().totalSpace;
                // Takes the number before the first space; for example, total "3000 MB" and free
                // "1200 MB" give 3000 - 1200 = 1800, shown as "1800 MB / 3000 MB".
                int total_int = Integer.valueOf(total.substring(0,total.indexOf(" ")));
                String free = MyDeviceInfo.Instant().getResult().freeSpace;
                int free_int = Integer.valueOf(free.substring(0,free.indexOf(" ")));
                int use = total_int - free_int;
                ((TextView)findViewById(R.id.set_device_space)).setText(use+" MB"+" / "+total);
                // Stops the device-info resend only once a result exists; with no result the
                // resend runs until its count is used up and the label shows zero.
                sendSearchDeviceInfoTask.cancel();
                ((TextView)findViewById(R.id.setting_video_sd)).setText("");
            }
            else{
                ((TextView)findViewById(R.id.set_device_space)).setText("0M"+" / "+"0M");
            }
        }
        else if(event.get_string().equals("20001")){
            isSdView();
        }
    }

    /**
     * Sends device-info request 2000 at once, then again each second while time is above 0, unless
     * cancel removes the pending run.
     */
    private class SendSearchDeviceInfoTask implements Runnable{
        String id ;
        int time;
        public void start(String id){
            this.time = 3;
            this.id = id;
            mHandler.post(this);
        }

        public void cancel(){
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            BufferOut out = new BufferOut( 4 );
            out.SetShortToByteBuffer( (short)0 );
            out.SetShortToByteBuffer( (short)0 );

            CameraManager.SendCameraCMD( id, 2000, 100, out.m_pBuffer, out.m_nPos );
            // Reposts before decrementing: starting from 3, sends happen at 0, 1, 2 and 3 s, and
            // the last run finds 0 and stops.
            if(time>0){
                mHandler.postDelayed(this,1000);
                time--;
            }
        }
    }

    /**
     * The same repost loop for mode query 2024, but starting from 5, so up to six requests go out
     * over five seconds.
     */
    private class SearchRecordModeTask implements Runnable{
        int time;
        public void start(){
            this.time = 5;
            mHandler.post(this);
        }

        public void cancel(){
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            BufferOut out = new BufferOut( 4 );
            out.SetShortToByteBuffer( (short)0 );
            out.SetShortToByteBuffer( (short)0 );

            CameraManager.SendCameraCMD( mDeviceID, 2024, 100, out.m_pBuffer, out.m_nPos );
            if(time>0){
                mHandler.postDelayed(this,1000);
                time--;
            }
        }
    }

    /**
     * Sends the chosen mode as command 2026, up to four times over three seconds, with the same
     * repost loop as the other tasks.
     */
    private class SendRecordModeTask implements Runnable{
        int mode;
        int time;
        public void start(int mode){
            this.time = 3;
            this.mode = mode;
            mHandler.post(this);
        }

        public void cancel(){
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            BufferOut out = new BufferOut( 100 );
            out.SetShortToByteBuffer( (short)0 );
            // The payload is a zero short, the mode byte and a zero byte; the mode fits a byte
            // because it is 0..2.
            out.SetbyteToByteBuffer( (byte)mode );
            out.SetbyteToByteBuffer( (byte)0 );

            CameraManager.SendCameraCMD( mDeviceID, 2026, 100, out.m_pBuffer, out.m_nPos );
            if(time>0){
                mHandler.postDelayed(this,1000);
                time--;
            }
        }
    }
}
