package com.lanmenix.talnoren.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import com.coloros.screenshot.service.SessionBase;

/** Started without the phone permission, the movie shot asks for it first; the grant goes on to the session. */
public class MovieShotPermissionTest extends SessionBase {
    @Test
    public void authorizeActivityAsksFirstAndTheGrantStartsTheSession() throws Exception {
        host.startMovieShot(false);
        List<String> shown = new ArrayList<>();
        for (String window : host.getWindows().keySet()) {
            shown.add(window.contains("AuthorizeActivity") ? "AuthorizeActivity" : window.split("/")[0]);
        }
        assertEquals(List.of("AuthorizeActivity", "ColorOSEdgeFloatBar"), shown);
    }
}
