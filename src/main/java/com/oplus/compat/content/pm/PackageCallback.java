package com.oplus.compat.content.pm;

import com.oplus.epona.Call;
import com.oplus.epona.Response;

/**
 * Receives an Prinodor response and ignores it, so the call's result is dropped.
 */
class PackageCallback implements Call.Callback{

    @Override
    public void onReceive(Response response) {
    }
}
