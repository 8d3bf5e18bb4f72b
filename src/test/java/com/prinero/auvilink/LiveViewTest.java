package com.prinero.auvilink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.CheckFolderActivity;
import com.prinero.auvilink.activity.FileSdActivity;
import com.prinero.auvilink.activity.PlayActivity;
import com.prinero.auvilink.activity.VideoCardActivity;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.utils.DateUtil;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import p2pstub.ShadowP2ptransdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveViewTest extends AppTest {
    private PlayActivity live;

    private PlayActivity playing() {
        live = open(PlayActivity.class);
        waitFor("the live picture", () -> live.findViewById(R.id.view_main_bg).getVisibility() == View.GONE);
        return live;
    }

    private File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "drone/" + folder).listFiles();
        return files == null ? new File[0] : files;
    }

    private void assertPhotoSaved() {
        String today = DateUtil.format("yyyy-MM-dd", System.currentTimeMillis());
        waitFor("a photo", () -> saved("picture/" + today).length == 1);
        Bitmap photo = BitmapFactory.decodeFile(saved("picture/" + today)[0].getPath());
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
    }

    private void assertRecorded() throws Exception {
        File[] videos = saved("video");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        int frames = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTrack().getMeta().getTotalFrames();
        assertTrue("frames: " + frames, frames >= 5);
        assertEquals(View.GONE, live.findViewById(R.id.img_video_layout).getVisibility());
    }

    @Test
    public void liveViewPlaysTheCamera() {
        playing();
        assertEquals(View.GONE, live.findViewById(R.id.buffering_progress).getVisibility());
    }

    @Test
    public void shootButtonSavesAPhoto() {
        playing().findViewById(R.id.btn_shoot).performClick();
        assertPhotoSaved();
    }

    @Test
    public void recordButtonWritesAnMp4ThatTheCardVideosScreenLists() throws Exception {
        playing();
        long start = System.currentTimeMillis();
        live.findViewById(R.id.img_video_control).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.img_video_layout).getVisibility());
        live.findViewById(R.id.btn_shoot).performClick();
        run(3500);
        assertEquals("no photo while recording", 0, saved("picture").length);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        live.findViewById(R.id.img_video_control).performClick();
        assertRecorded();
        // The file starts at the camera's first I-frame after the press: up to a second later,
        // half a second on average.
        double duration = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved("video")[0])).getVideoTrack().getMeta().getTotalDuration();
        assertEquals(seconds - 0.5, duration, 1.0);
        ListView cardVideos = open(VideoCardActivity.class).findViewById(R.id.list_video);
        run(10);
        assertEquals(1, cardVideos.getCount());
    }

    @Test
    public void remoteKeysTakeAPhotoAndRecord() throws Exception {
        playing();
        ShadowP2ptransdk.pressKey(1);
        assertPhotoSaved();
        ShadowP2ptransdk.pressKey(2);
        waitFor("recording", () -> live.findViewById(R.id.img_video_layout).getVisibility() == View.VISIBLE);
        run(2500);
        ShadowP2ptransdk.pressKey(2);
        waitFor("the end of recording", () -> live.findViewById(R.id.img_video_layout).getVisibility() == View.GONE);
        assertRecorded();
    }

    @Test
    public void folderButtonOpensTheCardScreenWhenTheCameraHasACard() {
        System.setProperty("camera.sd", app.getCacheDir().getPath());
        playing().findViewById(R.id.btn_folder).performClick();
        openNext(FileSdActivity.class);
    }

    @Test
    public void folderButtonOpensThePhoneScreensWithoutACard() {
        playing().findViewById(R.id.btn_folder).performClick();
        openNext(CheckFolderActivity.class);
    }

    @Test
    public void wrongPasswordStopsTheLogin() {
        System.setProperty("camera.password", "secret");
        live = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), PlayActivity.class);
        waitFor("the login answer", () -> CameraManager.GetCamera(0).GetCameraStatus() == 2);
        run(200);
        assertEquals(View.VISIBLE, live.findViewById(R.id.view_main_bg).getVisibility());
    }
}
