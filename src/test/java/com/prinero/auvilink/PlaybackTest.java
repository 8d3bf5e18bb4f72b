/*
 * Plays back recordings from the camera's card: openPlayback writes two empty files named by
 * today's date, start time and length in seconds into a cache folder, points camera.sd at it, then
 * goes from the live screen through FileSdActivity to HistoryVideoActivity. The tests check the
 * list, title and time text, pausing, seeking through the seekbar listener, the snapshot button,
 * the date picker and the message for a camera without a card.
 */
package com.prinero.auvilink;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.FileSdActivity;
import com.prinero.auvilink.activity.HistoryVideoActivity;
import com.prinero.auvilink.activity.PlayActivity;
import com.prinero.auvilink.adapter.HistoryListAdapter;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import p2pstub.ShadowP2ptransdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SD-card playback: the card holds two of today's recordings, 20 s at 00:10:00 and 3 s at
 * 00:20:00.
 */
public class PlaybackTest extends AppTest {
    private HistoryVideoActivity history;

    private String text(int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    private HistoryListAdapter list() {
        return (HistoryListAdapter) ((ListView) history.findViewById(R.id.history_list)).getAdapter();
    }

    /**
     * setProgress alone does not report a finished drag, so the listener's onStopTrackingTouch is
     * called directly to start the seek.
     */
    private void seekTo(int percent) {
        SeekBar bar = history.findViewById(R.id.history_seekbar);
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void openPlayback() throws Exception {
        File card = new File(app.getCacheDir(), "card");
        String today = DateUtil.format("yyyy-MM-dd", System.currentTimeMillis());
        // Names take the form date-HH-mm-ss_seconds, e.g. a 20 s recording starting at 00:10:00
        // today; mkdirs creates the card folder first.
        new File(card, today + "-00-10-00_20").getParentFile().mkdirs();
        new File(card, today + "-00-10-00_20").createNewFile();
        new File(card, today + "-00-20-00_3").createNewFile();
        System.setProperty("camera.sd", card.getPath());
        PlayActivity live = open(PlayActivity.class);
        // The folder button opens the card screen only once the card status has come in.
        waitFor("the card status", () -> AppConst.getInstance().sdCardStatus == 1);
        live.findViewById(R.id.btn_folder).performClick();
        openNext(FileSdActivity.class).findViewById(R.id.files_sd).performClick();
        history = openNext(HistoryVideoActivity.class);
    }

    @Test
    public void playsTodaysRecordingsPausesSeeksAndMovesToTheNext() throws Exception {
        openPlayback();
        waitFor("the first recording playing", () -> list() != null && list().getCount() == 2
                && history.findViewById(R.id.history_bg).getVisibility() == View.GONE);
        assertTrue(text(R.id.history_title_tv), text(R.id.history_title_tv).endsWith(" 00:10:00"));
        // The time reads elapsed/total, and the pattern wants 1 to 9 s into the 20 s file.
        waitFor("the playing time", () -> text(R.id.history_time).matches("00:0[1-9]/00:20"));

        // Paused, two readings 1.5 s apart must match; the second press resumes.
        history.findViewById(R.id.history_play).performClick();
        run(1500);
        String paused = text(R.id.history_time);
        run(1500);
        assertEquals(paused, text(R.id.history_time));
        history.findViewById(R.id.history_play).performClick();

        // 50 % of 20 s is 10 s, so the elapsed part must start with 00:1.
        seekTo(50);
        waitFor("the seek", () -> text(R.id.history_time).startsWith("00:1"));

        history.findViewById(R.id.history_camera).performClick();
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());

        // 90 % is 18 s, and playback must then move on to the second recording, index 1, titled
        // 00:20:00.
        seekTo(90);
        waitFor("the next recording", () -> list().getIndex() == 1);
        assertTrue(text(R.id.history_title_tv), text(R.id.history_title_tv).endsWith(" 00:20:00"));
    }

    @Test
    public void aDayWithoutRecordingsSaysSo() throws Exception {
        openPlayback();
        waitFor("today's list", () -> list() != null && list().getCount() == 2);
        history.findViewById(R.id.history_calender).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        // The date listener is called directly; its month is 0-based, so the title check adds 1
        // and joins year, month and day without zero padding.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback().onDateSet(null,
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        waitFor("the message", () -> "No recordings on this day".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_list_error).getVisibility());
        assertEquals(yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-"
                + yesterday.get(Calendar.DAY_OF_MONTH), text(R.id.history_title_tv));
    }

    @Test
    public void aCameraWithoutCardSaysSo() {
        // No camera.sd is set here, so the connected camera has no card.
        PlayActivity live = open(PlayActivity.class);
        waitFor("the live picture", () -> live.findViewById(R.id.view_main_bg).getVisibility() == View.GONE);
        ShadowP2ptransdk.commands.clear();
        // For a camera id that is not connected, command 2002 must not be sent within a second.
        open(HistoryVideoActivity.getIntent(app, "another camera"), HistoryVideoActivity.class);
        run(1000);
        assertFalse("no search for a device that is not there", ShadowP2ptransdk.commands.contains(2002));
        // For the connected camera without a card, the screen shows the no-card message.
        history = open(HistoryVideoActivity.getIntent(app, ShadowP2ptransdk.CAMERA_ID), HistoryVideoActivity.class);
        waitFor("the message", () -> "The camera has no SD card".equals(ShadowToast.getTextOfLatestToast()));
    }
}
