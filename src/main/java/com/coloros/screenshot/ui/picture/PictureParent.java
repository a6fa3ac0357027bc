/*
 * Marker type with no members, implemented by PictureGroup and held as each child's parent.
 */
package com.coloros.screenshot.ui.picture;

public interface PictureParent {
}
