/*
 * Drives the phone-side file screens under Robolectric: the local and card video lists built from
 * files written under external storage, the folder chooser, the help pager and the crash dialog.
 * Each test writes its files with AppTest.file, opens screens with open or openNext, and lets the
 * main looper run briefly before reading rows or checking files. Clicks are checked by the intents
 * they leave behind, read from the application's queue of started activities.
 */
package com.prinero.auvilink;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.CheckFolderActivity;
import com.prinero.auvilink.activity.CrashActivity;
import com.prinero.auvilink.activity.HelpActivity;
import com.prinero.auvilink.activity.PhotoDateActivity;
import com.prinero.auvilink.activity.VideoActivity;
import com.prinero.auvilink.activity.VideoCardActivity;
import com.prinero.auvilink.mainapp.CrashHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilesTest extends AppTest {

    /**
     * Reads the name text of row i from the list's child views, so only rows already laid out on
     * screen can be read.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString();
    }

    /** A tap on a row sends the player a video/mp4 view intent for that file. */
    private void assertPlays(ListView list, int i, File video) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call checks
        // exactly the activity this one click started.
        list.getChildAt(i).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals("file://" + video.getPath(), intent.getDataString());
    }

    @Test
    public void localVideosNewestFirstOpenSelectAllAndDelete() throws Exception {
        // Files are written out of name order, and the expected rows follow the names read
        // backwards, so the screen must sort them rather than list them in writing order.
        file("drone/video/2026-12-01-10-00-00.mp4", new byte[1]);
        File newest = file("drone/video/2026-12-03-10-00-00.mp4", new byte[1]);
        File middle = file("drone/video/2026-12-02-10-00-00.mp4", new byte[1]);
        VideoActivity videos = open(VideoActivity.class);
        ListView list = videos.findViewById(R.id.list_video);
        run(10);
        assertEquals("2026-12-03-10-00-00.mp4", row(list, 0));
        assertEquals("2026-12-02-10-00-00.mp4", row(list, 1));
        assertEquals("2026-12-01-10-00-00.mp4", row(list, 2));
        assertPlays(list, 0, newest);

        // The header's right button switches the list into selection mode before any row click
        // counts as a pick.
        videos.findViewById(R.id.common_header_right).performClick();
        run(10);
        list.getChildAt(0).performClick();
        videos.findViewById(R.id.tv_checked).performClick();
        run(10);
        // Row 0 was picked, then tv_checked marked all three; clicking rows 0 and 2 again takes
        // them back out, so only the middle file is deleted and two rows remain.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        videos.findViewById(R.id.tv_delete).performClick();
        run(10);
        assertFalse(middle.exists());
        assertTrue(newest.exists());
        assertEquals(2, list.getCount());

        // Second round: selection mode, select all and delete remove both remaining files, which
        // empties the list.
        videos.findViewById(R.id.common_header_right).performClick();
        videos.findViewById(R.id.tv_checked).performClick();
        videos.findViewById(R.id.tv_delete).performClick();
        run(10);
        assertEquals(0, list.getCount());
    }

    @Test
    public void cardVideosNewestLastAndOpen() throws Exception {
        // The card screen lists the oldest name first and leaves out the file that is not an mp4,
        // so three rows show.
        File oldest = file("drone/video/2026-12-01-10-00-00.mp4", new byte[1]);
        file("drone/video/2026-12-03-10-00-00.mp4", new byte[1]);
        file("drone/video/2026-12-02-10-00-00.mp4", new byte[1]);
        file("drone/video/notes.txt", new byte[1]);
        ListView list = open(VideoCardActivity.class).findViewById(R.id.list_video);
        run(10);
        assertEquals(3, list.getCount());
        assertEquals("2026-12-01-10-00-00.mp4", row(list, 0));
        assertEquals("2026-12-03-10-00-00.mp4", row(list, 2));
        assertPlays(list, 0, oldest);
    }

    @Test
    public void folderChooserOpensItsThreeScreens() {
        // Each button starts its screen; openNext checks the class of the started intent and opens
        // it above the chooser, whose buttons are then clicked while it sits stopped below.
        CheckFolderActivity folders = open(CheckFolderActivity.class);
        folders.findViewById(R.id.btn_photo).performClick();
        openNext(PhotoDateActivity.class);
        folders.findViewById(R.id.btn_video).performClick();
        openNext(VideoActivity.class);
        folders.findViewById(R.id.btn_card).performClick();
        openNext(VideoCardActivity.class);
        folders.findViewById(R.id.btn_back).performClick();
        assertTrue(folders.isFinishing());
    }

    @Test
    public void helpPagesFollowTheArrowsAndBack() {
        // Four help pages: two right arrows reach index 2 and one left arrow comes back to 1.
        HelpActivity help = open(HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.help_bg_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        help.findViewById(R.id.viewpager_right).performClick();
        help.findViewById(R.id.viewpager_right).performClick();
        assertEquals(2, pager.getCurrentItem());
        help.findViewById(R.id.viewpager_left).performClick();
        assertEquals(1, pager.getCurrentItem());
        help.findViewById(R.id.viewpager_bg_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void crashDialogShowsTheMessage() throws Exception {
        // The app's handler of uncaught exceptions, short of the process exit that follows it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.start(app);
        // handleException is private, so it is reached by reflection on the instance that start
        // made the default handler.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(Thread.getDefaultUncaughtExceptionHandler(), new IllegalStateException("boom"));
        openNext(CrashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The class name ends in Exception, followed by a colon, a newline, the message and a
        // newline; the full dialog message is printed if the check does not hold.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains("Exception: \nboom\n"));
    }
}
