/*
 * Plays back recordings stored on a camera for one chosen day. A search for today's recordings
 * starts at launch through SearchReplayTask, which sends the search command up to three times.
 * Results come back as EventBus events in onEvent, which fill the list and auto-play the first
 * item. Playback position arrives as replay.seek events, which mHandler turns into updateTime
 * calls; these drive the time label and seek bar and move on to the next list item. The drawer
 * view is built in enter on every resume and torn down in onStop, and currTime carries the
 * position across so playback resumes where it was.
 */
package com.prinero.auvilink.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.HistoryListAdapter;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.network.BufferOut;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.FileList;
import com.prinero.auvilink.network.ImageDrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.TimeUtil;
import com.prinero.auvilink.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import renvirex.sdk.p2ptransdk;

public class HistoryVideoActivity extends BaseActivity {

    /**
     * The list shown by mListAdapter. It is cleared and refilled only when a search result with at
     * least one file arrives, so an empty result keeps the previous day's entries.
     */
    private ArrayList<FileList.FileItem> data = new ArrayList<FileList.FileItem>();
    private HistoryListAdapter mListAdapter;
    private View historyLayout;
    /**
     * True while the recording list panel is visible. switchListVisible and isCloseList flip it
     * together with the panel's visibility.
     */
    private boolean isShowList = false;
    private boolean isPlaying = false;
    private boolean isFirst = true;
    /**
     * Position of fileItem in data. updateNextVideo advances it, and it also picks the highlighted
     * row.
     */
    private int fileItemIndex = 0;
    private boolean isShowControl = true;
    private TextView titleTv;
    private ImageView playImg;
    private TextView mTimeTv;
    private SeekBar mSeekBar;
    private ListView historyListView;
    private View progressView;
    private String mDeviceID;
    private OpenGLDrawer imageDrawer;
    private String mVideoDuration;
    /**
     * The file whose time span drives the seek bar and time label. Seeks play a copy that starts
     * later but leave this field pointing at the whole file, so progress stays measured from the
     * file's real beginning.
     */
    private FileList.FileItem fileItem;
    private DatePickerDialog dlg;
    /**
     * Milliseconds from fileItem's beginning to the last reported playback time. It is kept so
     * that enter can restart at that point after the activity comes back.
     */
    private long currTime;
    private ProgressBar mVideoProgress;
    private int mSendTimeCount = 2;
    private boolean mGetSendTime = false;
    private boolean mGetSendTimeZone = true;

    private SearchReplayTask searchReplayTask = new SearchReplayTask();

    private static final int MSG_SEND_REPLAY_TIME = 1;
    private static final int MSG_IMAGE_SHORT_SUCCESS = 2;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking only restarts the stream while playing. When paused, moving the thumb
            // changes the bar alone.
            if(isPlaying){
                playProgressVideo();
            }
        }
    };

    /**
     * Restarts playback at the position selected on the seek bar.
     */
    public void playProgressVideo() {
        int progress = mSeekBar.getProgress();
        // The bar runs from 0 to 100, so the offset is that share of the file length. For example,
        // a 600000 ms file with the thumb at 25 gives 150000 ms.
        long timeOffset = fileItem.getDuration() * progress / 100;
        playVideoWithOffset(timeOffset);
    }

    /**
     * Restarts playback of the current file at the given offset from its beginning.
     *
     * @param timeOffset
     */
    public void playVideoWithOffset(long timeOffset) {
        // Absolute start time of the new stream: the file's own begin time plus the offset.
        long videoBeginTime = timeOffset + fileItem.fileBeginTime.getTimeLong();
        stopPlay();

        FileList.FileTime newFileTime = new FileList.FileTime(videoBeginTime);
        // The copy keeps the file's end, name and handle and changes only the begin time, so the
        // camera plays the same recording from a later point.
        final FileList.FileItem newFileItem = new FileList.FileItem();
        newFileItem.fileBeginTime = newFileTime;
        newFileItem.fileEndTime = fileItem.fileEndTime;
        newFileItem.strFileName = fileItem.strFileName;
        newFileItem.fileHandler = fileItem.fileHandler;
        imageDrawer.setSendPlayState(false);
        AppLog.d( "zzz---progress", fileItem.fileBeginTime.toString() + "  " + newFileItem.fileBeginTime.toString());
        // An offset that lands exactly on the file's end moves the highlight to the next row,
        // because nothing of this file remains to play.
        if (newFileTime.getTimeLong() == fileItem.fileEndTime.getTimeLong()) {
            fileItemIndex++;
            mListAdapter.setIndex(fileItemIndex);
        }
        // The new play request waits one second after stopPlay. The same delay is used for list
        // taps.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageDrawer.setSendPlayState(false);
                playFileItem(newFileItem);
            }
        }, 1000);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_history_video);
    }

    /**
     * Builds the launch intent. The "deviceID" extra is the key initView reads back.
     */
    public static Intent getIntent(Context context, String deviceID) {
        Intent intent = new Intent(context, HistoryVideoActivity.class);
        intent.putExtra("deviceID", deviceID);
        return intent;
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The device getIntent was given. Without one, the isEmpty guards below and in stopPlay,
        // pauseVideo, initDatePicker and saveImage send nothing.
        mDeviceID = getIntent().getStringExtra("deviceID");
        findViewById(R.id.history_file).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.history_title_tv);
        playImg = (ImageView) findViewById(R.id.history_play);
        findViewById(R.id.history_back).setOnClickListener(this);
        findViewById(R.id.history_calender).setOnClickListener(this);
        findViewById(R.id.history_camera).setOnClickListener(this);
        findViewById(R.id.history_bg).setOnClickListener(this);
        playImg.setOnClickListener(this);

        mTimeTv = (TextView) findViewById(R.id.history_time);
        mSeekBar = (SeekBar) findViewById(R.id.history_seekbar);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        historyLayout = findViewById(R.id.history_list_fragment);
        historyListView = (ListView) findViewById(R.id.history_list);
        progressView = findViewById(R.id.progressBar);
        // The adapter holds the same list object as data, so clearing and refilling data changes
        // what the list shows.
        mListAdapter = new HistoryListAdapter(this, this);
        mListAdapter.setData(data);
        historyListView.setAdapter(mListAdapter);
        FileList.FileTime nowTime = FileList.FileTime.getNowTime();
        setTitel(nowTime.getYear() + "-" + nowTime.getMonth() + "-" + nowTime.getDay());
        if (!TextUtils.isEmpty(mDeviceID)) {
            searchReplayDate(nowTime);
        }
        mVideoProgress = (ProgressBar) findViewById(R.id.history_progress);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mListAdapter.setIndex(i);
                // Set to true so that the following switchListVisible flips it back to false,
                // which closes the panel after a tap.
                isShowList = true;
                switchListVisible();
                stopPlay();
                fileItemIndex = i;
                fileItem = mListAdapter.getItem(i);
                setTitel(fileItem.strFileName);
                imageDrawer.setSendPlayState(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageDrawer.setSendPlayState(false);
                        playFileItem(fileItem);
                    }
                }, 1000);
            }
        });
        EventBus.getDefault().register(this);

    }

    public void setTitel(String title) {
        titleTv.setText(title);
    }

    /**
     * Asks the camera for the recordings of the whole given day.
     **/
    private void SendSearch(String deviceID, int year, int month, int day) {
        // The device ID goes into a fixed 24-byte field one character per byte, with unused bytes
        // left zero. The ID must therefore be at most 24 characters.
        byte[] deviceByte = new byte[24];
        for (int i = 0; i < deviceID.length(); i++) {
            deviceByte[i] = (byte) deviceID.charAt(i);
        }
        int[] startTime = new int[2];
        // Time2HL packs a date and time into two ints. The search covers the whole day, from
        // 00:00:00.000 to 23:59:59.999.
        p2ptransdk.Time2HL(year, month, day, 0, 0, 0, 0, startTime);
        int[] endTime = new int[2];
        p2ptransdk.Time2HL(year, month, day, 23, 59, 59, 999, endTime);
        BufferOut pSendData = new BufferOut(100);
        pSendData.SetByteArrayToByteBuffer(deviceByte);
        pSendData.SetIntToByteBuffer(0);//file type ,use 0
        // Each packed time is written with element 1 first and then element 0. The play request in
        // playFileItem uses the same order.
        pSendData.SetIntToByteBuffer(startTime[1]);
        pSendData.SetIntToByteBuffer(startTime[0]);
        pSendData.SetIntToByteBuffer(endTime[1]);
        pSendData.SetIntToByteBuffer(endTime[0]);
        // Command 2002 is sent with the buffer's write position as the number of bytes used.
        CameraManager.SendCameraCMD(deviceID, 2002, 100, pSendData.m_pBuffer, pSendData.m_nPos);

    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, because onStop deletes the drawers that enter
        // builds.
        enter();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.history_file:
                switchListVisible();
                break;
            case R.id.history_back:
                finish();
                break;
            case R.id.history_bg:
                isCloseList();
                break;
            case R.id.history_camera:
                saveImage();
                break;
            case R.id.history_calender:
                initDatePicker();
                break;
            case R.id.history_play:
                pauseVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading view in place of the list, then starts the repeated search. The reply
     * arrives later in onEvent.
     */
    public void searchReplayDate(FileList.FileTime fromTime) {

        loadListData();

        searchReplayTask.start(fromTime.year, fromTime.month, fromTime.day);
    }

    public void enter() {
        ImageDrawerManager.Instant().AddCameraID(0, mDeviceID);
        LinearLayout layOutVideo = (LinearLayout) findViewById(R.id.layOutVideo);
        // Drawer slot 0 is registered for this device before the drawers are created, and the
        // created drawer is then taken from that same slot.
        ImageDrawerManager.Instant().CreateAllDrawer(this);
        imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        imageDrawer.Start();
        imageDrawer.requestFocus();
        // Starts not playing. It becomes true only when the "playing" event reaches
        // videoStartPlaying.
        imageDrawer.setPlaying(false);
        imageDrawer.setOnSingleTouchListener(new OpenGLDrawer.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                isShowControlView();
            }
        });

        layOutVideo.removeAllViews();
        layOutVideo.addView(imageDrawer);

        StartAllLive();

        // After a stop and resume, playback restarts from currTime within the last file. On the
        // first resume fileItem is still null, so nothing replays yet.
        if (fileItem != null) {
            playVideoWithOffset(currTime);
        }
    }

    private int StartAllLive() {
        String camID = ImageDrawerManager.Instant().GetCameraID(0);
        if (camID != null) {
            // Sent only when slot 0 holds a camera ID. The method always returns 0.
            CameraManager.StartPlayback(mDeviceID, 0, 0, 0);
        }

        return 0;
    }

    /**
     * Every event type is matched on its string. The handlers are independent ifs, so one event
     * can trigger at most the branch whose string it equals.
     */
    public void onEvent(MyEvent event) {
        if (event.get_string().equals("com.auvilink.getreplay.success")) {
            // The result is read from the FileList singleton, not from the event. onDateSet clears
            // it before each new search.
            FileList.SearchResult result = FileList.Instant().GetSearchResult();
            if (result.fileItem.size() > 0) {
                data.clear();
                data.addAll(result.fileItem);
                mListAdapter.setData(data);
                mListAdapter.notifyDataSetChanged();
                hideHistoryLoading();
                // Only the first result after a search auto-plays. isFirst is set again in
                // onDateSet.
                if (isFirst) {
                    mListAdapter.setIndex(0);
                    fileItem = result.fileItem.get(0);
                    imageDrawer.setSendPlayState(false);
                    setTitel(fileItem.strFileName);
                    playFileItem(fileItem);
                    isFirst = false;
                }
            }
        }
        if (event.get_string().equals("com.auvilink.playing")) {
            videoStartPlaying();
        }
        if (event.get_string().equals("com.auvilink.replay.seek")) {
            Bundle bundle = event.get_bundle();
            // Time reports are forwarded to mHandler, so updateTime runs in handleMessage on the
            // handler's thread and not on the thread that delivered the event.
            Message msg = new Message();
            msg.obj = bundle;
            msg.what = MSG_SEND_REPLAY_TIME;
            mHandler.sendMessage(msg);
        }
        if (event.get_string().equals("com.auvilink.short.success")) {
            mHandler.sendEmptyMessage(MSG_IMAGE_SHORT_SUCCESS);
        }

        if (event.get_string().equals("2019")) {
            mGetSendTimeZone = true;
            if (mGetSendTimeZone && mGetSendTime) {
                mSendTimeCount = 0;
            }
        }
        if (event.get_string().equals("2021")) {
            mGetSendTime = true;
            if (mGetSendTimeZone && mGetSendTime) {
                mSendTimeCount = 0;
            }
        }
        if( event.get_string().equals("com.auvilink.none_replay")){
            ToastUtils.showToast(this, getResources().getString(R.string.history_no_video));
            loadListDataError();
        }

        if( event.get_string().equals("com.auvilink.none_sdcard")){
            Toast.makeText(this, getResources().getString(R.string.history_device_no_sd), Toast.LENGTH_SHORT).show();
            // Cancels the search retries still queued, since a device without storage has nothing
            // to list.
            mHandler.removeCallbacks(searchReplayTask);
        }
    }

    public void videoStartPlaying() {
        // Hides the loading spinner and the background overlay, and marks the drawer and the play
        // button as playing.
        mVideoProgress.setVisibility(View.GONE);
        findViewById(R.id.history_bg).setVisibility(View.GONE);
        imageDrawer.setPlaying(true);
        isPlaying = true;
        stopOrPlayVideoView(isPlaying);
    }

    private void playFileItem(FileList.FileItem fileItem) {
        AppLog.d( "zzz---progress  TO  Data", fileItem.fileBeginTime.toString());
        mVideoProgress.setVisibility(View.VISIBLE);
        int year = fileItem.fileBeginTime.year;
        int month = fileItem.fileBeginTime.month;
        int day = fileItem.fileBeginTime.day;
        // A zero year, month or day sends no play request.
        if (year == 0 || month == 0 || day == 0) {
            return;
        }
        int[] time = new int[2];
        p2ptransdk.Time2HL(year, month, day,
                fileItem.fileBeginTime.hour, fileItem.fileBeginTime.minute, fileItem.fileBeginTime.second,
                0, time);
        // Element 1 of the packed time goes in as the first time value and element 0 as the
        // second, the same order SendSearch writes.
        playVideo(fileItem.fileHandler, time[1], time[0]);
    }

    private void playVideo(int[] videoHandler, int yearMonth, int dayTime) {
        CameraManager.Play(mDeviceID, videoHandler, yearMonth, dayTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSendTimeCount = 0;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Used from onStop. The drawers are deleted here and rebuilt by enter on the next resume.
     */
    private void stopPlayBack() {
        stopPlay();
        if (imageDrawer != null) {
            imageDrawer.Stop();
        }
        ImageDrawerManager.Instant().DeleteAllDrawer();
        if (mDeviceID != null) {
            CameraManager.StopPlayback(mDeviceID, 0, 0);
        }
    }

    private void stopPlay() {
        if (TextUtils.isEmpty(mDeviceID)) {
            return;
        }
        isPlaying = false;
        // The stop command is sent only when the drawer reports playing. isPlaying is cleared in
        // every case once a device ID is present.
        if (imageDrawer != null && imageDrawer.isPlaying()) {
            CameraManager.Stop(mDeviceID);
            imageDrawer.setPlaying(false);
            stopOrPlayVideoView(isPlaying);
        }
    }

    private void showHistoryLoading() {
        progressView.setVisibility(View.VISIBLE);
        historyListView.setVisibility(View.GONE);
        findViewById(R.id.history_list_error).setVisibility(View.GONE);
    }

    private void hideHistoryLoading() {
        progressView.setVisibility(View.GONE);
        historyListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error view in place of the recording list.
     */
    public void loadListDataError() {
        // The list's visibility is set after hideHistoryLoading shows it, so the error view ends
        // up in its place.
        hideHistoryLoading();
        findViewById(R.id.history_list_error).setVisibility(View.VISIBLE);
        historyListView.setVisibility(View.GONE);
    }

    public void loadListData() {
        showHistoryLoading();
        findViewById(R.id.history_list_error).setVisibility(View.GONE);
    }

    public void switchListVisible() {
        isShowList = !isShowList;
        if (isShowList) {
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.history_list_show));
        } else {
            historyLayout.setVisibility(View.GONE);
            historyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.history_list_hide));
        }
    }

    // Updates the time label and seek bar from the playback time reported by the camera
    public void updateTime(FileList.FileTime nowTime) {
        // Time reports that arrive before any file is chosen are ignored.
        if(fileItem == null) return;
        long nowLong = nowTime.getTimeLong();
        long beginLong = fileItem.fileBeginTime.getTimeLong();
        // This example traces the computation. A begin time of 10:00:00 and a reported 10:01:05
        // give 65000 ms, so the label reads "01:05/" followed by the file length.
        currTime = nowLong - beginLong;
        // A time before the file's start, or past its length, is shown as 0.
        if (currTime < 0 || currTime > fileItem.getDuration()) {
            AppLog.d( "zz>>>>>", currTime + ",,,");
            currTime = 0;
        }
        int min = (int) (currTime / 60 / 1000);
        int second = (int) (currTime / 1000 % 60);
        mTimeTv.setText(String.format("%02d:%02d/%s", min, second, getVideoTime()));
        float progressTime = (float) currTime / fileItem.getDuration();
        AppLog.d(
                "zz", currTime + "," + TimeUtil.getDateToString(nowLong, "yyyy-MM-ss hh-mm-ss") + ","
                  + TimeUtil.getDateToString(beginLong, "yyyy-MM-ss hh-mm-ss")
                  + "," + fileItem.getDuration() + ", " + progressTime);
        long endLong = fileItem.fileEndTime.getTimeLong();
        // The bar is forced to full when the new time is past the file's end and the previous
        // report was less than 3 short of that end.
        if ((endLong - lastNowTime) < 3 && nowLong > endLong) {
            progressTime = 1;
        }
        setTitel(nowTime.toString());
        // A full bar hands over to the next file. Anything below 1 only moves the thumb.
        if (progressTime < 1) {
            updateProgressBar(progressTime);
        } else {
            updateProgressBar(1);
            updateNextVideo(nowTime);
        }
        // Remembered for the end-of-file test on the next report.
        lastNowTime = nowLong;
    }

    public void updateProgressBar(float progress) {
        // Converts a 0–1 fraction to the bar's 0–100 scale, truncating. For example, 0.257 becomes
        // 25.
        mSeekBar.setProgress((int) (progress * 100));
    }

    public void updateNextVideo(FileList.FileTime nowTime) {
        // Stop after the last file; otherwise move on to the next one in the list
        if (fileItemIndex + 1 >= data.size()) {
            stopPlay();
            return;
        }
        fileItemIndex++;
        mListAdapter.setIndex(fileItemIndex);
        fileItem = mListAdapter.getItem(mListAdapter.getIndex());
        // Measures the same reported time again against the new file, so the label and bar switch
        // to that file at once.
        updateTime(nowTime);
        setTitel(fileItem.strFileName);
        AppLog.d("zz.....", fileItem.strFileName);
    }

    public String getVideoTime() {
        // A length, not a clock time: minutes run past 59 for an hour or more.
        mVideoDuration = String.format("%02d:%02d", fileItem.getDuration() / 60000, fileItem.getDuration() / 1000 % 60);
        return mVideoDuration;
    }

    private DatePickerDialog.OnDateSetListener m_DateOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            AppLog.d( "mReplay", "year:" + year + "monthOfYear:" + monthOfYear + "dayOfMonth:" + dayOfMonth);

            // Clears the stored search result so that nothing from the previous day is read back
            // before the new reply arrives.
            FileList.Instant().SetSearchResult("", (short) 0, (short) 0, null);
            FileList.FileTime newTime = new FileList.FileTime();
            newTime.setYear(year);
            // The picker gives months from 0, while FileList times and the title use months from
            // 1.
            newTime.setMonth(monthOfYear + 1);
            newTime.setDay(dayOfMonth);
            newTime.setHour(0);
            newTime.setMinute(0);
            newTime.setSecond(0);
            newTime.setMillisecond(0);
            setTitel(year + "-" + newTime.month + "-" + dayOfMonth);
            fileItemIndex = 0;
            // Lets the first file of the new day auto-play when its result comes in.
            isFirst = true;
            searchReplayDate(newTime);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initDatePicker() {
        if (TextUtils.isEmpty(mDeviceID)) {
            return;
        }
        AppLog.d( "mReplay", "initDatePicker");
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current file's day. Calendar months start at 0, hence the minus
        // one. Without a file it opens on today.
        if (fileItem != null) {
            calendar.set(fileItem.fileBeginTime.year, fileItem.fileBeginTime.month - 1, fileItem.fileBeginTime.day);
        }
        dlg = new DatePickerDialog(this, m_DateOnDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pauseVideo();
            }
        });
        // The back key cancels the dialog without the button, so it resumes here too.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pauseVideo();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        // Toggles playback off while the dialog is open. Only Cancel or back toggles it again;
        // choosing a date leaves that to the new search's auto-play.
        pauseVideo();
        dlg.show();
    }

    private void pauseVideo() {
        if (TextUtils.isEmpty(mDeviceID)) {
            return;
        }
        AppLog.d("ImageDrawer isPlaye", imageDrawer.isPlaying() + "--");
        // The icon is set from the state being entered, and only then is the flag flipped. Pause
        // and resume send the same Pause command.
        stopOrPlayVideoView(!isPlaying);
        CameraManager.Pause(mDeviceID);
        isPlaying = !isPlaying;
    }

    private void stopOrPlayVideoView(boolean isPlay) {
        if (isPlay) {
            playImg.setImageResource(R.drawable.history_stop_btn);
        } else {
            playImg.setImageResource(R.drawable.history_play_btn);
        }
    }

    /**
     * Captures a still image from the live picture.
     */
    private void saveImage() {
        if (TextUtils.isEmpty(mDeviceID)) {
            return;
        }
        Time t = new Time();
        t.setToNow();
        // Every field after the year is two digits, so no two times give the same name.
        String imageName = t.format("%Y%m%d%H%M%S");
        // The drawer is given the file name and a capture flag. The "short.success" event later
        // leads to the saved-image toast in mHandler.
        imageDrawer.setBitName(imageName);
        imageDrawer.setM_bCapture(true);
    }

    public void isShowControlView() {
        // A tap while the list is open only closes the list and hides the controls. A tap while it
        // is closed shows or hides the controls in turn.
        if (isCloseList()) {
            if (isShowControl) {
                findViewById(R.id.history_top).setVisibility(View.VISIBLE);
                findViewById(R.id.history_bottom).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.history_top).setVisibility(View.GONE);
                findViewById(R.id.history_bottom).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.history_top).setVisibility(View.GONE);
            findViewById(R.id.history_bottom).setVisibility(View.GONE);
        }
        isShowControl = !isShowControl;
    }

    /**
     * Returns true when the list was already closed. When it was open, it closes the list and
     * returns false.
     */
    public boolean isCloseList() {
        if (isShowList) {
            historyLayout.setVisibility(View.GONE);
            historyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.history_list_hide));
            isShowList = !isShowList;
            return false;
        }
        return true;
    }

    private void startSyncTime() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mSendTimeCount > 0) {
                    sendSetTime(mDeviceID);
                    sendSetTimeZone();
                    mHandler.postDelayed(this, 500);
                }
            }
        };
        mHandler.postDelayed(runnable, 500);
    }

    private void sendSetTime(String deviceID) {
        TimeZone gmt = TimeZone.getTimeZone("Etc/GMT+0");
        Time t = new Time(gmt.toString());
        t.setToNow();
        int[] time = new int[2];
        p2ptransdk.Time2HL(t.year, t.month + 1, t.monthDay, t.hour, t.minute, t.second, 0, time);
        BufferOut pSendData = new BufferOut(100);
        pSendData.SetIntToByteBuffer(time[1]);
        pSendData.SetIntToByteBuffer(time[0]);
        CameraManager.SendCameraCMD(deviceID, 2020, 100, pSendData.m_pBuffer, pSendData.m_nPos);
    }

    private void sendSetTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        BufferOut pSendData = new BufferOut(300);
        int gmt = (tz.getRawOffset()/1000)/60;
        String timezoneId = tz.getID();
        pSendData.SetIntToByteBuffer(gmt);
        pSendData.SetStringToByteBuffer(timezoneId, 256);
        pSendData.SetByteArrayToByteBuffer(new byte[10]);
        CameraManager.SendCameraCMD(mDeviceID, 2018, 100, pSendData.m_pBuffer, pSendData.m_nPos);
    }

    /**
     * Sends the recording search a few times, 500 ms apart.
     */
    private class SearchReplayTask implements Runnable {
        /**
         * Sends still to make before stopping. start sets it to 3, so one search goes out at once
         * and then two more, 500 ms apart.
         */
        int reSearchTime;

        int mYear;
        int mMonth;
        int mDay;

        public void start(int year, int month, int day) {
            this.reSearchTime = 3;
            this.mYear = year;
            this.mMonth = month;
            this.mDay = day;
            // The first send happens on the handler's next pass. Each run queues the next one
            // until the count reaches zero.
            mHandler.post(this);
        }

        public void cancel() {
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (reSearchTime > 0) {
                SendSearch(mDeviceID, mYear, mMonth, mDay);
                mHandler.postDelayed(this, 500);
                reSearchTime--;
            }
        }
    }

    /**
     * Time of the previous report, in the same units as getTimeLong, used by the end-of-file test
     * in updateTime.
     */
    private long lastNowTime = 0;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_REPLAY_TIME:
                    // Reports still waiting in the queue are dropped, so a burst of reports leads
                    // to a single update.
                    mHandler.removeMessages(MSG_SEND_REPLAY_TIME);
                    Bundle bundle = (Bundle) msg.obj;
                    int timeH = bundle.getInt("highTime");
                    int timeL = bundle.getInt("lowTime");
                    int[] timeFields = new int[7];
                    // Unpacks the camera's high and low ints into seven time fields, which build
                    // the FileTime passed to updateTime.
                    p2ptransdk.HL2Time(timeH, timeL, timeFields);
                    FileList.FileTime nowTime = new FileList.FileTime(timeFields);
                    updateTime(nowTime);
                    break;
                case MSG_IMAGE_SHORT_SUCCESS:
                    ToastUtils.showToast(HistoryVideoActivity.this, getResources().getString(R.string.screen_shot_saved));
                    break;

            }

        }
    };


}
