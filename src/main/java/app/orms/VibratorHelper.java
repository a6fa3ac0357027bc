/*
 * Lazily creates one shared wrapper around OplusResourceManager and uses it to send a screenshot
 * scene action with a caller-given timeout. It logs whether the manager was available.
 */
package app.orms;

import com.oplus.orms.OplusResourceManager;
import com.oplus.orms.info.OrmsSaParam;

import app.log.AppLog;

/**
 * 这是ORMS相关的封装类
 */
public class VibratorHelper {

    private static volatile VibratorHelper instance;

    private OplusResourceManager resourceManager;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ORMSManager");

    private VibratorHelper() {
        resourceManager = OplusResourceManager.getInstance(VibratorHelper.class);
    }

    public static VibratorHelper getInstance() {
        if (instance == null) {
            instance = new VibratorHelper();
        }
        return instance;
    }

    public void applyScreenshotAction(int time) {
        // If the manager lookup in the constructor returned null, the action is skipped and only a
        // log line is written.
        if (resourceManager != null) {
            OrmsSaParam param = new OrmsSaParam();
            param.action = "ORMS_ACTION_SCREEN_SHOT";
            // The caller's value is passed through unchanged as the action's timeout.
            param.timeout = time;
            resourceManager.ormsSetSceneAction(param);
            AppLog.logVerbose(AppLog.LogCategory.ORMS, TAG, "applyORMSAction: success");
        } else AppLog.logVerbose(AppLog.LogCategory.ORMS, TAG, "applyORMSAction: ORMS Manager is null");
    }
}
