/*
 * Displays decoded YUV video frames through an OpenGLRender in when-dirty render mode, with a 60
 * ms timer supplying the redraw requests. It also turns one-finger drags and two-finger pinches
 * into offset and scale calls on that renderer. DrawYUV marks the view as playing, starts the
 * timer on its first call and hands each frame to the renderer. Each timer tick posts message 1 to
 * m_msgHandler, which requests a render and announces playback over EventBus. Snapshot and capture
 * requests go to the renderer, capture with a folder built from the package name and today's date.
 * Stop cancels the timer, so timer-driven redraws stop until the next DrawYUV call recreates it.
 */
package com.prinero.auvilink.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.SDcardUtil;
import com.prinero.auvilink.utils.SharedPrefHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import renvirex.sdk.p2ptransdk;

public class OpenGLDrawer extends GLSurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    PointF downP = new PointF();
    PointF curP = new PointF();
    private boolean m_bCapture = false;
    private boolean isSaveBmp = false;
    private final int MSG_CHECK_IS_PLAYING = 2;
    private boolean isReconnect = false;
    private boolean isSendPlayState = false;
    Timer m_timer = null;
    TimerTask m_task = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this view. Ticks sent from the Timer thread are therefore handled there, not on
     * the Timer thread.
     */
    Handler m_msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    HandleTimer();
                    // Each DrawYUV call with a non-null buffer clears isSendPlayState, so the
                    // com.auvilink.playing event is posted on the first tick after every such
                    // call, not only once per session.
                    if (isPlaying && !isSendPlayState) {
                        MyEvent event = new MyEvent("com.auvilink.playing");
                        EventBus.getDefault().post(event);
                        isSendPlayState = true;
                    }
                }
                break;
                case MSG_CHECK_IS_PLAYING:
                    nowTime = SystemClock.uptimeMillis();
                    // Sets isReconnect only when more than 3000 ms have passed since startTime
                    // while a uuid is set and frames have arrived; nothing in this handler clears
                    // it again.
                    if (nowTime - startTime > 3000 && !TextUtils.isEmpty(uuid) && isPlaying) {
                        if (!isReconnect) {
                            isReconnect = true;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String mDeviceType;
    private String uuid;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;
    private String bitName;
    SharedPrefHelper spfs;
    OnSingleTouchListener onSingleTouchListener;
    private boolean isPlaying = false;
    long startTime = 0;
    long nowTime = 0;
    public boolean isStop = false;
    private float m_origDist = 0; //收缩大小
    private PointF m_StartPoint = new PointF(); //保存坐标
    /**
     * 0 means no gesture, 1 a one-finger drag tracked from m_StartPoint, and 2 a two-finger pinch
     * measured against m_origDist. ACTION_DOWN, ACTION_POINTER_DOWN and ACTION_POINTER_UP switch
     * between these modes.
     */
    private int m_pinchedMode = 0;    // 是否缩放状态

    private GestureDetector m_GestureDetector = null;
    private OpenGLRender m_render = null;
    PointF currentFirstP = new PointF(0, 0);
    PointF currentCenterP = new PointF(0, 0);

    public OpenGLDrawer(Context context, int index) {
        super(context);
        System.gc();
        mContext = context;
        // The detector is fed every event in onTouch, but its result is ignored; drag, pinch and
        // tap handling all happen in onTouch itself.
        m_GestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        setLongClickable(true);
        // GLSurfaceView requires the EGL client version to be set before setRenderer, which also
        // starts the GL thread, so this order must be kept.
        setEGLContextClientVersion(2);
        m_render = new OpenGLRender(0, context, index);
        setRenderer(m_render);
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public int getmScreenHeight() {
        return mScreenHeight;
    }

    public void setmScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public boolean isSendPlayState() {
        return isSendPlayState;
    }

    public void setSendPlayState(boolean sendPlayState) {
        isSendPlayState = sendPlayState;
    }

    public int Start() {
        // Must run after setRenderer, which the constructor calls. In when-dirty mode a frame is
        // drawn only on requestRender or a surface change, so the timer ticks are what drive the
        // display.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        return 0;
    }

    public int Stop() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
            m_task = null;
        }
        return 0;
    }

    int HandleTimer() {
        // Redraws are requested only while the timer exists. A tick message already queued when
        // Stop clears m_timer does nothing.
        if (m_timer == null) {
            return 0;
        }
        this.requestRender();
        return 0;
    }

    public int DrawRGB(int[] buffer, int width, int height) {
        return 0;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSaveBmp() {
        return isSaveBmp;
    }

    public void setSaveBmp(boolean isSaveBmp) {
        this.isSaveBmp = isSaveBmp;
        // Works as a one-shot trigger: a true argument asks the renderer to save an image named by
        // uuid. The flag is cleared before returning, so isSaveBmp reads false afterwards.
        if (this.isSaveBmp) {
            m_render.saveImg(uuid);
        }
        this.isSaveBmp = false;
    }

    public boolean isM_bCapture() {
        return m_bCapture;
    }

    public void setM_bCapture(boolean capture) {

        m_bCapture = capture;

        // Unlike setSaveBmp, this flag stays set after the capture request, and every call with
        // true triggers a new capture.
        if (m_bCapture) {
            String pictureCorePath = "/drone/picture/";
            try {
                String packageName = AppConst.getInstance().getPackageManager().getPackageInfo(AppConst.getInstance().getPackageName(), 0).packageName;
                int start = packageName.indexOf(".");
                int end = packageName.lastIndexOf(".");
                Time time = new Time();
                time.setToNow();
                String months = time.month + 1 < 10 ? ("0" + (time.month + 1)) : (time.month + 1) + "";
                String monthDay = time.monthDay < 10 ? ("0" + time.monthDay) : time.monthDay + "";
                String currentDate = time.year + "-" + months + "-" + monthDay;
                // The folder is the part of the package name between its first and last dot, plus
                // the date. For example, package a.b.c with month index 2 and day 5 gives
                // /b/picture/YYYY-03-05/ with the current year. Time.month counts from 0, hence
                // the +1 and the zero padding. If the package lookup throws NameNotFoundException,
                // the /drone/picture/ default is kept.
                pictureCorePath = "/" + packageName.substring(start + 1, end) + "/picture/" + currentDate + "/";
                Log.d("packageNames++", pictureCorePath);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // bitName supplies the file name, so it should be set through setBitName before
            // capturing.
            m_render.imageShort(pictureCorePath, bitName, ".jpg");
        }
    }

    public Bitmap getBitmap() {
        if (m_render != null) {
            return m_render.getBitmap();
        } else {
            return null;
        }

    }

    public void imageShortNum(int num) {
        m_render.imageShortNum(num);
    }

    public boolean isShortBmp() {
        return m_render.isShortBmp;

    }

    public String getBitName() {
        return bitName;
    }

    public void setBitName(String bitName) {
        this.bitName = bitName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int DrawYUV(byte[] buffer, int width, int height, int index) {

        // A null buffer leaves isPlaying unchanged. It still starts the timer and, unless isStop
        // is set, is passed to the renderer.
        if (buffer != null) {
            isPlaying = true;
            setSendPlayState(false);
        }

        if (m_timer == null) {
            m_timer = new Timer();
            m_task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    m_msgHandler.sendMessage(message);
                }
            };

            // The first tick comes after 60 ms and then every 60 ms, about 16 redraw requests per
            // second, whatever the incoming frame rate.
            m_timer.schedule(m_task, 60, 60);
        }

        // isStop drops frames only after the playing flag and the timer have been updated, so the
        // timer keeps requesting redraws while frames are dropped.
        if (isStop) {
            return 0;
        }
        m_render.SetYUV(buffer, width, height);

        return 0;
    }

    public void startVideo() {

        String videoFolderPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/AuviLink/";
        File videoFolder = new File(videoFolderPath);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
        // The recording is named by whole seconds since the epoch, with no extension; for example,
        // 12345678 ms gives .../AuviLink/12345. The folder is created first if it is missing.
        long videoName = System.currentTimeMillis();
        /******************开启录屏*********************/
        p2ptransdk.AVIOpen(videoFolderPath + videoName / 1000);
        /**********************************************/

    }

    /**
     * 将view转换成bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // 测量view的宽高
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // 设置view的大小及其位置（l, t, r, b），拿到view的实际宽高
        view.layout(0, 0, 640, 480);
        // 获取view的bitmap绘图缓存
        view.buildDrawingCache();
        // //绘图缓存生成bitmap
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * 将bitmap以高质量的JPEG格式保存到SD卡指定目录下
     *
     * @param folderName 一级目录名
     * @param uuid       uuid
     * @param suffix     文件后缀
     */
    public void imageShort(String folderName, String uuid, String suffix) {
        if (SDcardUtil.isHasSdcard()) {
            AppLog.d("savebmp", "imageShort");
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + folderName;
            File folder = new File(path);
            // folderName is joined to the storage root and to uuid with no separator added, so it
            // must start and end with a slash. For example, /x/ with abc and .jpg gives
            // root/x/abc.jpg. This method writes the bitmap itself, whereas setM_bCapture uses the
            // renderer's own imageShort.
            String fileName = path + uuid + suffix;
            File file = new File(fileName);
            AppLog.d("savebmp", "filepath" + fileName);

            try {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                mBitmap = getBitmap();
                FileOutputStream out = new FileOutputStream(file);
                // Writes a JPEG at quality 100. The success broadcast is sent only after the file
                // is written. Any exception, including a null bitmap from getBitmap, is caught and
                // logged, and then no broadcast is sent.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Intent intent = new Intent("com.auvilink.short.success");
                mContext.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Until the first frame arrives, touches go to the default view handling, and no drag,
        // pinch or tap is processed.
        if (!isPlaying) {
            return super.onTouchEvent(event);
        }

        // curP always holds the latest position, so at ACTION_UP it is the lift point that gets
        // compared with downP.
        curP.x = event.getX();
        curP.y = event.getY();
        m_GestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downP.x = event.getX();
                downP.y = event.getY();

                m_pinchedMode = 1;    //单点触控设置为拖动模式
                m_StartPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A lift within 50 px of the down point on both axes counts as a tap. For example,
                // down (100,100) and up (130,80) fires the listener, while up (160,100) does not.
                if (Math.abs(downP.x - curP.x) < 50
                        && Math.abs(downP.y - curP.y) < 50) {
                    onSingleTouch();
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger while two or more are down ends both drag and pinch. Dragging
                // resumes only after the next ACTION_DOWN.
                m_pinchedMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {        // 多点触摸
                float fx = Spacing(event);        //两个手指之间的距离
                // Fingers closer than 10 px keep the current mode, since this distance becomes the
                // divisor of the next scale ratio.
                if (fx > 10f) {
                    m_pinchedMode = 2;    //缩放模式
                    m_origDist = fx;        // 原始两手指之间的距离
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (m_pinchedMode == 1) {        //单点触摸拖动效果
                    PointF pos = new PointF();
                    pos.set(event.getX(), event.getY());

                    // Deltas are taken from the previous move, not from the down point, and each
                    // coordinate is truncated before subtracting. For example, moving from (100.7,
                    // 50.0) to (110.2, 48.0) gives (10, -2). m_StartPoint then moves to the new
                    // position, so the offsets add up in the renderer.
                    int x = (int) pos.x - (int) m_StartPoint.x;
                    int y = (int) pos.y - (int) m_StartPoint.y;
                    m_StartPoint = pos;
                    m_render.AddCenterOffset(x, y);
                    return true;
                } else if (m_pinchedMode == 2) {    //多点触摸缩放后的效果
                    // Guards Spacing and Center, which read pointer indices 0 and 1.
                    if (event.getPointerCount() == 1)
                        return true;
                    float fx = Spacing(event);
                    PointF p = Center(event);
                    // Scale is relative to the previous step: spacing 200 then 220 gives 1.1, and
                    // m_origDist becomes 220. The renderer therefore receives a series of small
                    // incremental factors about the fingers' midpoint.
                    float ds = fx / m_origDist;
                    Log.d("point-->", p.toString() + "---" + ds);
                    m_origDist = fx;
                    m_render.AddScale(ds, p);
                    return true;

                }
                // In mode 0, move events are consumed without effect.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void scaleView(float scale) {
        //缩放
        PointF currentP = new PointF(612.0F, 341.0F);
        Log.d("scale--", scale + "");
        // Scales about the fixed point (612, 341) in view pixels.
        m_render.setScale(scale, currentP);
    }

    private PointF Center(MotionEvent event) {
        PointF point = new PointF();
        point.x = (event.getX(0) + event.getX(1)) / 2;
        point.y = (event.getY(0) + event.getY(1)) / 2;
        return point;
    }


    /**
     * Returns the straight-line distance between pointers 0 and 1; the caller must make sure two
     * pointers are present.
     */
    private float Spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @SuppressLint("NewApi")
    private void changeSurfaceSize(int x, int y) {
        //修改surfaceview 大小为 mWidth, mHeight
        ViewGroup.LayoutParams lp = this.getLayoutParams();

        // Resizes the view to mWidth by mHeight and moves it by the offset (x, y), which is added
        // up in currentFirstP across calls.
        lp.width = mWidth;
        lp.height = mHeight;
        currentFirstP.x = (currentFirstP.x + x);
        currentFirstP.y = (currentFirstP.y + y);

        Log.d("OpenGLDrawer", "offsetY" + y);
        Log.d("OpenGLDrawer", "currentFirstP.y:" + currentFirstP.y);
        Log.d("OpenGLDrawer", "mHeight - mScreenHeight=" + (mHeight - mScreenHeight));

        // Clamps the top-left corner so y stays between mScreenHeight - mHeight and 0; for
        // example, screen 1080 and surface 1500 allow y from -420 to 0. x is capped at 0 and then
        // raised to mWidth - mScreenWidth when below it, so the later check wins.
        if (currentFirstP.y < mScreenHeight - mHeight)
            currentFirstP.y = mScreenHeight - mHeight;
        if (currentFirstP.y > 0)
            currentFirstP.y = 0;

        if (currentFirstP.x > 0)
            currentFirstP.x = 0;
        if (currentFirstP.x < mWidth - mScreenWidth)
            currentFirstP.x = mWidth - mScreenWidth;

        setX(currentFirstP.x);
        setY(currentFirstP.y);
        this.setLayoutParams(lp);
    }

    public void onSingleTouch() {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    /**
     * Returning true has no effect, since onTouch discards the detector's result.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        //主要是用于滑动是的

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    public View GetView() {
        return this;
    }

    /**
     * Holds only one listener: a later call replaces it, and null turns tap callbacks off.
     */
    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        onSingleTouchListener = listener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();

    }

}
