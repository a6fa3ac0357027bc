/*
 * Loads every solution asset in the background, once. onRun reads the index through
 * SolutionParser.parseSolutionList and submits one subtask per category. Each subtask parses its
 * paths one by one, adds each result to the shared SolutionSet from DataManager and posts it to
 * the listener on the callback handler. onPrepare refuses to run without a Context, and onRelease
 * clears it.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.os.SystemClock;

import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.dataset.SolutionSet;
import com.oppo.cobox.utils.Debugger;

import java.util.List;

public class SolutionScanTask extends AsyncLoader.ConcurrencyTask {
    private static final String TAG = "SolutionScanTask";

    public interface OnSolutionScanListener extends TaskListener {
        public void onSolutionScaned(com.oppo.cobox.dataset.Solution solution);
    }

    private OnSolutionScanListener mOnSolutionScanListener = null;

    private Context mContext;

    public SolutionScanTask(final Context CONTEXT) {
        mContext = CONTEXT;
    }

    @Override
    public boolean onPrepare() {
        return mContext != null;
    }

    @Override
    public void onRun() {
        // currentThreadTimeMillis counts only this thread's CPU time, not wall-clock time, so time
        // spent waiting is left out of the logged duration.
        final long START_TIMESTAMP = SystemClock.currentThreadTimeMillis();

        parseAllSolutionXML();

        final long END_TIMESTAMP = SystemClock.currentThreadTimeMillis();
        Debugger.i(TAG, "[onRun][parseAllSolutionXML] duration = " + (END_TIMESTAMP - START_TIMESTAMP) + "ms");
    }

    @Override
    public void onRelease() {
        mContext = null;
    }

    public void setOnSolutionScanListener(OnSolutionScanListener onScanListener) {
        mOnSolutionScanListener = onScanListener;
    }

    /**
     * Reads the listener once, so the posted Runnable calls the listener set at post time even if
     * it is replaced later. With no listener nothing is posted. The callback runs on the callback
     * handler's thread, not on the parsing thread.
     */
    private synchronized void callbackSolutionScaned(final Solution solution) {
        final OnSolutionScanListener listener = mOnSolutionScanListener;
        if (listener != null) {
            getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSolutionScaned(solution);
                }
            });
        }
    }

    /**
     * Submits one subtask for a category list. Each subtask uses its own SolutionParser, because
     * the parser keeps the solution being built in a field. Cancellation is checked before each
     * asset, and a failure or null result for one asset is logged without stopping the rest. The
     * subtask reads mContext when it runs, not when it is submitted.
     */
    private void parseSpecifiedSolutions(final List<String> solutionList) {
        submitSubtask(new AsyncLoader.Task() {
            private List<String> mSolutionList = solutionList;

            @Override
            public boolean onPrepare() {
                return true;
            }

            @Override
            public void onRun() {
                if (solutionList != null) {
                    SolutionSet<Solution> slnSet = DataManager.getInstance().getSolutionSet();
                    SolutionParser slnParser = new SolutionParser(SolutionScanTask.this.mContext);

                    for (String assetPath : mSolutionList) {
                        if (isCanceled()) {
                            Debugger.e(TAG, "[parseSpecifiedSolutions] (" + assetPath + ") solution xml parse canceled!");
                            return;
                        }

                        try {
                            Solution solution = slnParser.parse(assetPath);

                            if (solution != null) {
                                slnSet.addSolution(solution);
                                callbackSolutionScaned(solution);
                            } else {
                                Debugger.e(TAG, "[parseSpecifiedSolutions] (" + assetPath + ") solution is null");
                            }
                        } catch (Exception ex) {
                            Debugger.printTrace(TAG, "[parseSpecifiedSolutions] (" + assetPath + ") solution xml parse failed", ex);
                        }
                    }
                }
            }

            @Override
            public void onRelease() {
                mSolutionList = null;
            }
        });
    }

    /**
     * Returns at once when the solution set already holds any solution, so scanning happens only
     * while the set is empty. Otherwise one subtask is submitted for each of the eleven lists,
     * empty ones included, in the same category order as parseSolutionList.
     */
    private void parseAllSolutionXML() {
        if (!DataManager.getInstance().getSolutionSet().isEmpty()) {
            Debugger.w(TAG, "parseAllSolutionXML()");
            return;
        }

        SolutionParser slnParser = new SolutionParser(mContext);
        slnParser.parseSolutionList();

        parseSpecifiedSolutions(slnParser.getTemplateSolutionList());
        parseSpecifiedSolutions(slnParser.getPosterSolutionList());
        parseSpecifiedSolutions(slnParser.getJoinSolutionList());
        parseSpecifiedSolutions(slnParser.getFreeSolutionList());
        parseSpecifiedSolutions(slnParser.getClipSolutionList());
        parseSpecifiedSolutions(slnParser.getFilterSolutionList());
        parseSpecifiedSolutions(slnParser.getBlurSolutionList());
        parseSpecifiedSolutions(slnParser.getMosaicSolutionList());
        parseSpecifiedSolutions(slnParser.getDoodleSolutionList());
        parseSpecifiedSolutions(slnParser.getFaceBeautySolutionList());
        parseSpecifiedSolutions(slnParser.getDoneSolutionList());
    }
}
