package com.prinero.auvilink;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as it starts on a phone with mounted storage, with the camera
 * stand-in; activities are opened from the intents the app sends and closed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppTest {
    protected Application app;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        for (CameraItem camera : new ArrayList<>(CameraManager.m_lstCamera)) {
            CameraManager.DeleteCamera(camera.GetCameraID());
        }
        CameraManager.DeInit();
        System.clearProperty("camera.sd");
        System.clearProperty("camera.password");
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(new Intent(app, screen), screen);
    }

    protected <T extends Activity> T open(Intent intent, Class<T> screen) {
        // As on a phone: the screen below pauses, the new one starts, then the one below stops.
        ActivityController<? extends Activity> below = opened.isEmpty() ? null : opened.get(opened.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        if (below != null) {
            below.stop();
        }
        opened.add(controller);
        return controller.get();
    }

    /** Opens the activity the app started last; it must be of the given class. */
    protected <T extends Activity> T openNext(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return open(intent, screen);
    }

    /** Lets real time and the main looper run together until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            run(20);
        }
    }

    protected void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    /** A file under external storage, with its folders, holding the given bytes. */
    protected static File file(String path, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }
}
