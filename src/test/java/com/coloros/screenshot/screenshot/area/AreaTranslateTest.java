package com.coloros.screenshot.screenshot.area;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;

import java.time.Duration;

import com.coloros.screenshot.service.SessionBase;

/** The area menu's Translate with the Lens app installed: Lens gets the framed area, (40,130)-(280,220). */
public class AreaTranslateTest extends SessionBase {
    @Test
    public void translateStartsLensWithTheFramedArea() throws Exception {
        host.installLens();

        host.area("translate", Duration.ofSeconds(3));

        Intent lens = host.getStartedActivities().stream()
                .filter(intent -> "com.google.lens.action.TRANSLATE".equals(intent.getAction())).findFirst().get();
        Bitmap image = lens.getParcelableExtra("image");
        assertEquals(240, image.getWidth());
        assertEquals(90, image.getHeight());
    }
}
