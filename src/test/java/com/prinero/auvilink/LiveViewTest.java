/*
 * Exercises the live camera screen and the pieces under it: photos and MP4 recording from
 * on-screen buttons and remote keys, login and command routing through CameraManager, frame
 * reassembly in FragParser, hardware decoding in MyVideoHandler and microphone streaming in
 * RecordThread. Screen tests start with playing(), which waits in real time until the live picture
 * replaces the background. Camera behaviour is steered through ShadowP2ptransdk and the camera.sd
 * and camera.password system properties, which AppTest clears after each test. Saved output is
 * checked on disk under the drone folder of external storage.
 */
package com.prinero.auvilink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.CheckFolderActivity;
import com.prinero.auvilink.activity.FileSdActivity;
import com.prinero.auvilink.activity.PlayActivity;
import com.prinero.auvilink.activity.VideoCardActivity;
import com.prinero.auvilink.harddecode.FragParser;
import com.prinero.auvilink.harddecode.FrameType;
import com.prinero.auvilink.harddecode.MyVideoHandler;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.ImageDrawerManager;
import com.prinero.auvilink.network.RecordItem;
import com.prinero.auvilink.network.RecordThread;
import com.prinero.auvilink.utils.DateUtil;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import p2pstub.ShadowP2ptransdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LiveViewTest extends AppTest {
    /**
     * Set by playing() and by the login test, so helpers such as assertRecorded can read the
     * screen currently open.
     */
    private PlayActivity live;

    private PlayActivity playing() {
        live = open(PlayActivity.class);
        // The background is hidden once the live picture shows, so its GONE state marks a playing
        // camera; waitFor allows up to 20 s.
        waitFor("the live picture", () -> live.findViewById(R.id.view_main_bg).getVisibility() == View.GONE);
        return live;
    }

    private File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "drone/" + folder).listFiles();
        // listFiles returns null for a folder that does not exist yet, so an empty array is
        // returned instead and callers can read length.
        return files == null ? new File[0] : files;
    }

    private void assertPhotoSaved() {
        // Photos go into a folder named by today's date in yyyy-MM-dd form, and exactly one must
        // appear.
        String today = DateUtil.format("yyyy-MM-dd", System.currentTimeMillis());
        waitFor("a photo", () -> saved("picture/" + today).length == 1);
        Bitmap photo = BitmapFactory.decodeFile(saved("picture/" + today)[0].getPath());
        // The saved bitmap must be 320 by 240 pixels.
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
    }

    private void assertRecorded() throws Exception {
        File[] videos = saved("video");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        // Total frames of the MP4's video track; at least five shows real frames were written, not
        // just a header.
        int frames = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTrack().getMeta().getTotalFrames();
        assertTrue("frames: " + frames, frames >= 5);
        // A fresh demuxer reads the first frame, which must be a key frame so the file decodes
        // from its start.
        assertEquals(Packet.FrameType.KEY, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTrack().nextFrame().getFrameType());
        // The recording indicator must be hidden again once recording has stopped.
        assertEquals(View.GONE, live.findViewById(R.id.img_video_layout).getVisibility());
    }

    @Test
    public void liveViewPlaysTheCamera() {
        playing();
        assertEquals(View.GONE, live.findViewById(R.id.buffering_progress).getVisibility());
    }

    @Test
    public void shootButtonSavesAPhoto() {
        // After the photo, imageShort on the first image drawer writes another image under
        // drone/shots, which must also be 320 wide.
        playing().findViewById(R.id.btn_shoot).performClick();
        assertPhotoSaved();
        ImageDrawerManager.Instant().m_ImageDrawer[0].imageShort("/drone/shots/", "a", ".jpg");
        Bitmap shot = BitmapFactory.decodeFile(saved("shots")[0].getPath());
        assertEquals(320, shot.getWidth());
    }

    @Test
    public void recordButtonWritesAnMp4ThatTheCardVideosScreenLists() throws Exception {
        playing();
        long start = System.currentTimeMillis();
        // img_video_control starts recording and shows the indicator; btn_shoot pressed meanwhile
        // must save no photo.
        live.findViewById(R.id.img_video_control).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.img_video_layout).getVisibility());
        live.findViewById(R.id.btn_shoot).performClick();
        run(3500);
        assertEquals("no photo while recording", 0, saved("picture").length);
        // Measured from just before the start press to just before the stop press, e.g. about 3.5
        // s after run(3500).
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        live.findViewById(R.id.img_video_control).performClick();
        assertRecorded();
        // The file starts at the camera's first I-frame after the press: up to a second later,
        // half a second on average.
        double duration = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved("video")[0])).getVideoTrack().getMeta().getTotalDuration();
        // With 3.5 s measured, the expected duration is 3.0 s, accepted anywhere from 2.0 to 4.0
        // s.
        assertEquals(seconds - 0.5, duration, 1.0);
        // The new file appears in the card-videos list, which reads the same drone/video folder.
        ListView cardVideos = open(VideoCardActivity.class).findViewById(R.id.list_video);
        run(10);
        assertEquals(1, cardVideos.getCount());
    }

    @Test
    public void remoteKeysTakeAPhotoAndRecord() throws Exception {
        playing();
        // Key 1 takes a photo and key 2 toggles recording, as the checks after each press show.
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
        // With camera.sd set the folder button leads to FileSdActivity instead of the phone-side
        // chooser.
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
    public void loginUsesTheCamerasPasswordAndCommandsNeedItsId() {
        System.setProperty("camera.password", "secret");
        System.setProperty("camera.sd", app.getCacheDir().getPath());
        // AddCamera registers the camera without opening the live screen; run(300) lets start-up
        // commands go out before the log is cleared, so only the next command is recorded.
        CameraManager.AddCamera(ShadowP2ptransdk.CAMERA_ID, "admin", "secret", "0", false, "");
        waitFor("the login answer", () -> AppConst.getInstance().sdCardStatus == 1);
        run(300);
        ShadowP2ptransdk.commands.clear();
        // An empty camera id returns 1 and sends nothing; the camera's own id returns 0 and sends
        // exactly one command, 2024.
        assertEquals(1, CameraManager.SendCameraCMD("", 2000, 100, null, 0));
        assertEquals(0, CameraManager.SendCameraCMD(ShadowP2ptransdk.CAMERA_ID, 2024, 100, null, 0));
        assertEquals(Arrays.asList(2024), ShadowP2ptransdk.commands);
    }

    /** A fragment packet: flags (0x40 start, 0x20 end) and packet number, four bytes of data. */
    private static byte[] fragment(int flags, int packet) {
        // 25 bytes with the flags in byte 0 and the packet number little-endian at offset 7, e.g.
        // packet 12 puts 0C 00 00 00 into bytes 7 to 10.
        byte[] data = new byte[25];
        data[0] = (byte) flags;
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(7, packet);
        return data;
    }

    @Test
    public void aFrameWhoseEndWasLostDoesNotSpoilTheNext() {
        // Packets 1 and 2 start a frame that never ends; packet 10 starts another that ends at 12
        // with no gap, so that frame comes out.
        FragParser parser = new FragParser();
        parser.putFragData(fragment(0x40, 1), 25);
        parser.putFragData(fragment(0, 2), 25);
        parser.putFragData(fragment(0x40, 10), 25);
        parser.putFragData(fragment(0, 11), 25);
        parser.putFragData(fragment(0x20, 12), 25);
        assertNotNull(parser.getFragData());
        // Packet 21 is left out between start 20 and end 22, so no frame comes out.
        parser.putFragData(fragment(0x40, 20), 25);
        parser.putFragData(fragment(0x20, 22), 25);
        assertNull("a packet is missing", parser.getFragData());
    }

    @Test
    public void aFragmentedKeyFrameGoesToTheDecoderOnce() throws Exception {
        List<Integer> decoded = new ArrayList<>();
        // Each input the video/avc decoder gets adds its byte count to decoded, under the same
        // lock the checks read it with.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            synchronized (decoded) {
                decoded.add(in.remaining());
            }
        }));
        MyVideoHandler handler = MyVideoHandler.getInstance();
        handler.init(new Surface(new SurfaceTexture(0)), app, ShadowP2ptransdk.CAMERA_ID);
        byte[] end = fragment(0x20, 2);
        // Byte 1 of the end fragment is set to the IDR ordinal of FrameType, marking the joined
        // frame as a key frame.
        end[1] = (byte) FrameType.TYPE_IDR.ordinal();
        handler.process(fragment(0x40, 1), 25, 320, 240);
        handler.process(end, 25, 320, 240);
        waitFor("the decoder", () -> {
            synchronized (decoded) {
                return !decoded.isEmpty();
            }
        });
        // After the first input arrives, 300 ms more give a second, duplicate input time to show
        // up before the count is checked.
        run(300);
        handler.release();
        synchronized (decoded) {
            assertEquals(1, decoded.size());
        }
    }

    @Test
    public void recordThreadSendsTheMicrophoneUntilInterrupted() throws Exception {
        // Every microphone read fills the buffer with 7s, so a zero last byte among the sent
        // chunks would be data that did not come from the recorder.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        List<Byte> sent = new ArrayList<>();
        RecordThread thread = new RecordThread(new RecordItem() {
            @Override
            public int sendData(byte[] buffer, int len) {
                synchronized (sent) {
                    // Only the last byte of each chunk is kept, which needs len of at least 1.
                    sent.add(buffer[len - 1]);
                }
                return len;
            }
        });
        Throwable[] failure = new Throwable[1];
        // An exception thrown on the thread lands in failure[0], which must stay null.
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        Thread.sleep(200);
        // The thread runs about 200 ms, then the interrupt must end it within the 2 s join.
        thread.interrupt();
        thread.join(2000);
        assertFalse("the thread ends", thread.isAlive());
        assertNull(failure[0]);
        synchronized (sent) {
            assertFalse(sent.isEmpty());
            assertFalse("the microphone's bytes", sent.contains((byte) 0));
        }
    }

    @Test
    public void wrongPasswordStopsTheLogin() {
        System.setProperty("camera.password", "secret");
        // Starts through the app's launcher intent with camera.password set; the first camera's
        // status reaching 2 is what the wait treats as the login answer.
        live = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), PlayActivity.class);
        waitFor("the login answer", () -> CameraManager.GetCamera(0).GetCameraStatus() == 2);
        run(200);
        // 200 ms later the background must still be shown, so no live picture started.
        assertEquals(View.VISIBLE, live.findViewById(R.id.view_main_bg).getVisibility());
    }
}
