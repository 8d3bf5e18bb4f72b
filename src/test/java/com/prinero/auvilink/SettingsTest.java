/*
 * Drives the settings screen under Robolectric against the in-process camera in ShadowP2ptransdk.
 * Each test checks its results through the commands the camera logged, the camera's flip and
 * format state, the texts and toasts shown, and the saved preferences. Most tests start with
 * openSettings, which gives the camera a card folder holding one recording, waits for the live
 * screen to see the card and then opens settings from its button. confirm then presses the
 * positive button of the newest dialog.
 */
package com.prinero.auvilink;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.PlayActivity;
import com.prinero.auvilink.activity.SettingActivity;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import p2pstub.ShadowP2ptransdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on AppTest, whose app context and open, openNext, waitFor and run helpers these tests
 * use.
 */
public class SettingsTest extends AppTest {
    private SettingActivity settings;
    /**
     * The folder that camera.sd points the camera at as its card; the format test expects it to
     * end up empty.
     */
    private File card;

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private void openSettings() throws Exception {
        card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        // The name follows the camera's recording pattern, a date and then _60 for 60 seconds, so
        // the camera lists exactly one recording.
        new File(card, "2026-12-01-10-00-00_60").createNewFile();
        // With camera.sd set, the camera's login answer reports a card and its searches read this
        // folder.
        System.setProperty("camera.sd", card.getPath());
        PlayActivity live = open(PlayActivity.class);
        // Settings is opened only after the app shows the card as present, status 1.
        waitFor("the card status", () -> AppConst.getInstance().sdCardStatus == 1);
        live.findViewById(R.id.btn_setting).performClick();
        settings = openNext(SettingActivity.class);
    }

    private void confirm() {
        // Every dialog is answered through the newest one shown, and run(10) follows each click
        // before any caller checks a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
    }

    @Test
    public void showsVersionAndStorageAndSavesTheFlip() throws Exception {
        openSettings();
        // 1.0 is the version text the camera puts in its 2000 device reply.
        assertEquals("1.0", text(R.id.setting_soft_name));
        // The camera reports total and free space as whole MB, bytes shifted right by 20, so both
        // figures are plain digits.
        waitFor("the storage figures", () -> text(R.id.set_device_space).matches("\\d+ MB / \\d+ MB"));
        boolean flipped = SharedPrefHelper.getInstance(app).getSavePlaneData();
        settings.findViewById(R.id.set_gravity).performClick();
        // The camera stores the 20016 byte in flip, so a toggle from unflipped must send 1 and a
        // toggle from flipped must send 0.
        waitFor("the flip command", () -> ShadowP2ptransdk.flip == (flipped ? 0 : 1));
        settings.findViewById(R.id.common_header_left).performClick();
        // The stored flag is checked only after the header's left button is clicked, and by then
        // it must be the opposite of its old value.
        assertEquals(!flipped, SharedPrefHelper.getInstance(app).getSavePlaneData());
    }

    @Test
    public void readsAndSetsTheRecordModeAndKeepsItAfterATimeZoneReply() throws Exception {
        openSettings();
        // After a reset the camera's record mode is 0, which the screen must show as Off.
        waitFor("the record mode", () -> text(R.id.setting_video_mode).equals("Off"));
        settings.findViewById(R.id.setting_video_mode_layout).performClick();
        // Picking item 2 and confirming must show Always record; the camera keeps the mode byte
        // from 2026 and returns it on later 2024 reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirm();
        waitFor("the new record mode", () -> text(R.id.setting_video_mode).equals("Always record"));
        // A tap on a row that is cancelled, then a confirm without a tap, keeps the shown mode.
        settings.findViewById(R.id.setting_video_mode_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settings.findViewById(R.id.setting_video_mode_layout).performClick();
        // The log is cleared first, so a 2024 seen after this confirm proves the mode was read
        // again.
        ShadowP2ptransdk.commands.clear();
        confirm();
        waitFor("the mode read again", () -> ShadowP2ptransdk.commands.contains(2024));
        run(300);
        // Even 300 after the new read, the screen must still show the confirmed mode and not the
        // cancelled pick.
        assertEquals("Always record", text(R.id.setting_video_mode));
        settings.findViewById(R.id.setting_delete_sd).performClick();
        confirm();
        waitFor("the format", () -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // 2018 falls to the camera's default case, which answers with a zero int; the record mode
        // must survive that reply too.
        assertTrue(ShadowP2ptransdk.commands.contains(2018));
        assertEquals("Always record", text(R.id.setting_video_mode));
    }

    @Test
    public void formatEmptiesTheCardAndRereadsTheStorage() throws Exception {
        openSettings();
        // The card row's text is expected to be empty once the camera's replies are in.
        waitFor("the card's answers", () -> text(R.id.setting_video_sd).isEmpty());
        ShadowP2ptransdk.commands.clear();
        settings.findViewById(R.id.setting_delete_sd).performClick();
        confirm();
        // The camera deletes the card's files on its own thread and answers 2056 with the
        // percentage done. With the one file here, that value is 0 until the file is deleted and
        // 100 afterwards. The wait also needs a 2000 device request after the first progress poll.
        waitFor("the storage asked again", () -> ShadowP2ptransdk.commands.contains(2056)
                && ShadowP2ptransdk.commands.lastIndexOf(2000) > ShadowP2ptransdk.commands.indexOf(2056));
        assertTrue(ShadowP2ptransdk.commands.contains(2022));
        // The only recording file must be gone once the format ends.
        assertEquals(0, card.list().length);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comesBackFromTheBackground() {
        // The screen is built directly from a camera id, without openSettings, so this test only
        // checks that it survives going to the background, coming back and being destroyed.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.getIntent(app, ShadowP2ptransdk.CAMERA_ID)).setup();
        screen.pause().stop().restart().start().resume();
        screen.pause().stop().destroy();
    }

    @Test
    public void loginFlagsAreKeptApart() {
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);
        prefs.setIsLogin(true);
        // Setting the login flag must not clear the first-login flag, which reads true here.
        assertTrue(prefs.getIsFirstLogin());
        prefs.setIsFirstLogin(false);
        // Clearing first-login must leave login set, and clearing login must not bring first-login
        // back.
        assertTrue(prefs.getIsLogin());
        prefs.setIsLogin(false);
        assertFalse(prefs.getIsFirstLogin());
    }

    @Test
    public void resetRestoresTheTrim() throws Exception {
        openSettings();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);
        prefs.setSaveReviseData(1, 2, 3);
        settings.findViewById(R.id.reset_revice).performClick();
        confirm();
        // The reset must store 52, 27 and 24, whatever trim was saved before.
        assertEquals(52, prefs.getReviseDataPower());
        assertEquals(27, prefs.getReviseDataX());
        assertEquals(24, prefs.getReviseDataY());
    }
}
