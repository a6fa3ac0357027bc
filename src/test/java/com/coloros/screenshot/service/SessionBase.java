package com.coloros.screenshot.service;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import host.ShadowDisplay;
import launch.Launcher;

/**
 * One screenshot session a class: surefire runs each class in a fresh process, as the system starts the app. The
 * display shows a blue screen with a yellow rectangle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SessionBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected Launcher.Host host;
    protected Bitmap screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Launcher.Host(app);
        // A device still in setup: no gesture guide panel stays open after the session.
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 0);
        screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.rgb(30, 90, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(250, 200, 20));
        canvas.drawRect(40, 60, 200, 300, paint);
        File file = folder.newFile("screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.SCREEN, file.getPath());
    }

    @After
    public void tearDown() {
        host.shutdown();
        System.clearProperty(ShadowDisplay.SCREEN);
        System.clearProperty(ShadowDisplay.SECURE);
    }
}
