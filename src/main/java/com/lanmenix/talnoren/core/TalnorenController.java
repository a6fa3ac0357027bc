/*
 * Turns numbered controller messages into actions: capture, finishing, stitching, saving and
 * opening the edit screen. Most actions start a TalnorenTaskType task or open a TalnorenUIType
 * screen. Stitch and save actions send the stitch type through a ConcurrentBundle under
 * "MultiSceneStitchType". Edit-screen actions send the screen type under "TalnoRenScreen". The
 * isProcessing flag is shared state that other code reads through isProcessing().
 */
package com.lanmenix.talnoren.core;

import android.os.Message;

import com.coloros.screenshot.common.core.BaseController;
import com.lanmenix.talnoren.R;
import com.lanmenix.talnoren.task.TalnorenTaskType;
import com.lanmenix.talnoren.ui.TalnorenUIType;

import data.MovieShotSelection;

import service.TalnorenService;

import state.StateEventHandler;

import app.log.ConcurrentBundle;

/**
 * Routes controller messages by their numeric code to capture, stitch, save and edit-screen
 * actions; isProcessing is set on capture and cleared when the session stops.
 */
public class TalnorenController extends BaseController<TalnorenService, StateEventHandler> {
    /**
     * Set only by codes 2 and 5. Cleared by codes 3 and 4 and by onStopped.
     */
    private boolean isProcessing;
    public TalnorenController(TalnorenService context) {
        super(context);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Codes that are not listed are ignored.
        switch (message.what) {
            case 2:
            case 5:
                isProcessing = true;
                showManualCapture();
                break;
            // Code 4 shows the save-success prompt and then runs the code 3 path, so a completed
            // save also ends the session.
            case 4:
                doSaveCompleted();
                // falls through to finish
            case 3:
                doFinish();
                isProcessing = false;
                break;
            case 38:
                doTalnoren();
                break;
            case 65:
                showManuelStitch();
                break;
            // Code 7 opens the same edit screen as code 66, with screen type 66.
            case 7:
            case 66:
                showTalnorenEditScreen(66);
                break;
            case 67:
                showLinesPreview();
                break;
            // For codes 33, 36 and 37, arg1 carries the stitch type.
            case 33:
                startMultistitch(message.arg1);
                break;
            case 36:
                startSaveStitch(message.arg1);
                break;
            case 37:
                startSharedStitch(message.arg1);
                break;
            case 34:
                startSaveSelected();
                break;
            case 35:
                startSharedSelected();
                break;
        }
        // Always returns false, whichever code arrived.
        return false;
    }

    private void doFinish() {
        // The shot selection is released before the session is stopped with arguments 0 and false.
        MovieShotSelection.release();
        mContext.stop(0, false);
    }

    private void doSaveCompleted() {
        mContext.showPrompt(mContext.getContext().getString(R.string.save_success_msg));
    }

    private void startSharedSelected() {

    }

    private void startSaveSelected() {
        TalnorenTaskType.SAVE_SELETED_SHOTS.execute(null);
    }

    private void startSaveStitch(int stitchType) {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("MultiSceneStitchType", stitchType);
        TalnorenTaskType.SAVE_STITCH_RESULT.execute(params);
    }

    private void startSharedStitch(int stitchType) {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("MultiSceneStitchType", stitchType);
        TalnorenTaskType.SHARED_STITCH_RESULT.execute(params);
    }

    /**
     * Only stitch type 1 and stitch type 2 lead to an action. Type 1 saves the stitch straight
     * away, type 2 opens the manual stitch screen, and any other type does nothing.
     */
    private void startMultistitch(int stitchType) {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("MultiSceneStitchType", stitchType);
        switch (stitchType) {
            case 1:
                startSaveStitch(stitchType);
                break;
            case 2:
                showManuelStitch();
                break;
            }
    }

    public void doTalnoren() {
        TalnorenTaskType.CAPTURE_SINGLE_SCENE.execute(null);
    }

    /**
     * The edit screen learns which view to show from the "TalnoRenScreen" key. It is 65 here, 67
     * in showLinesPreview, and the caller's value in showTalnorenEditScreen.
     */
    private void showManuelStitch() {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("TalnoRenScreen", 65);
        TalnorenUIType.TALNOREN_EDIT_SCREEN.show(params, 0);
    }

    private void showLinesPreview() {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("TalnoRenScreen", 67);
        TalnorenUIType.TALNOREN_EDIT_SCREEN.show(params, 0);
    }

    private void showTalnorenEditScreen(int screenType) {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("TalnoRenScreen", screenType);
        TalnorenUIType.TALNOREN_EDIT_SCREEN.show(params, 0);
    }

    /**
     * If the edit screen is already showing, codes 2 and 5 only set isProcessing and open no
     * capture screen.
     */
    private void showManualCapture() {
        if (!TalnorenUIType.TALNOREN_EDIT_SCREEN.isShowing()){
            ConcurrentBundle params = new ConcurrentBundle();
            TalnorenUIType.TALNOREN_MANUEL_CAPTURE.show(params, 0);
        }
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * The session has stopped (finished here, stopped by the caller or by the turn to portrait): no movie shot
     * is in progress any more.
     */
    public void onStopped() {
        isProcessing = false;
    }
}
