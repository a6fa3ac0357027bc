// Stand-in for the vendor system-UI gesture service client com.coloros.exserviceui
// .GestureServiceConnector (lets the area-screenshot view receive system gestures). There is no
// such service here: the connector binds to nothing and its lifecycle calls do nothing.
package com.coloros.exserviceui;

import android.content.Context;
import android.view.View;

public class GestureServiceConnector {
    public GestureServiceConnector(Context context, View view) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }
}
