/*
 * Callback told which editing effect type has finished being applied.
 */
package com.oppo.photoeditor.process;

import com.oppo.photoeditor.PhotoEditor;

public interface OnEffectFinishListener {

    void onEffectFinished(PhotoEditor.EffectType effect);

}
