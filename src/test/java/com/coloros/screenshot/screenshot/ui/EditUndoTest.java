package com.coloros.screenshot.screenshot.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.provider.Settings;

import com.coloros.screenshot.service.SessionBase;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/** Mark → a stroke → Undo → Done: no saved file holds the stroke. */
public class EditUndoTest extends SessionBase {
    @Test
    public void undoneStrokeIsNotSaved() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        host.pressScreenshotKeys();
        host.run(Duration.ofSeconds(1));
        host.edit("mark", true);
        for (File file : EditJobTest.saved(app)) {
            assertEquals(file.getName(), 0, EditJobTest.strokeRun(BitmapFactory.decodeFile(file.getPath())));
        }
    }
}
