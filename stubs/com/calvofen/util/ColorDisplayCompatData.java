// Stand-in for the vendor class com.calvofen.util.ColorDisplayCompatData, the result type of
// ColorDisplayCompatUtils.getDisplayCompatData(); no caller reads its members.
package com.calvofen.util;

public class ColorDisplayCompatData {
}
