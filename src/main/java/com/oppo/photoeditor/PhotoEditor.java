/*
 * Declares an enum naming the editor's three effect types: clip, doodle, done.
 */
package com.oppo.photoeditor;

public class PhotoEditor {

    public enum EffectType {
        Clip, Doodle, Done
    }

}
