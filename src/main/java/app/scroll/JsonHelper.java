/*
 * Turns JSON text from a view-tree dump into scroll, window and reject data, and compares two
 * successive child-list snapshots. extractDump and extractRejects first keep only the dump's first
 * '/'-separated piece, then narrow it with extractJSON before parsing. The parse methods fill
 * lists owned by the caller, clearing them first. getScrollY, isJump and isRebound take an earlier
 * and a current child-list string and match entries by child_hash and their child_rect_full rects.
 * Each public method catches and logs its own parse failures, then returns what it has built so
 * far or a default of 0 or false.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import com.coloros.screenshot.common.core.ScreenshotComponent;
import screenshot.longshot.LongshotRectUtil;
import screenshot.longshot.LongshotScaler;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Orders children by the top edge of their full rect, ascending, so parseChildList yields them
     * top to bottom; for example, tops 400, 120, 300 sort to 120, 300, 400.
     */
    private static class TopComparator implements Comparator<ChildInfo>, Serializable {
        TopComparator() {
        }

        @Override
        public int compare(ChildInfo o1, ChildInfo o2) {
            return o1.getFullRect().top - o2.getFullRect().top;
        }
    }

    /**
     * One shared instance, created in the static block below and used only by parseChildList's
     * sort.
     */
    private static final Comparator TOP_COMPARATOR;
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("JsonHelp");

    static {
        TOP_COMPARATOR = new TopComparator();
    }

    /**
     * Builds "prefix : value"; for example, prefix("isJump", "empty=false") gives "isJump :
     * empty=false".
     */
    private static String prefix(String prefix, String value) {
        return new StringBuilder().append(prefix).append(" : ").append(value).toString();
    }

    /**
     * Replaces the contents of list with one ChildInfo per element of the JSON array str, then
     * sorts them by top edge. A null list makes this a no-op, and an empty str leaves the list
     * cleared. If parsing fails partway, the entries added before the failure stay in the list
     * unsorted, and the error is only logged.
     */
    public static void parseChildList(String str, List<ChildInfo> list) {
        long start;
        long end;
        if (list == null) {
            return;
        }
        list.clear();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        start = SystemClock.uptimeMillis();
        try {
            JSONArray opArray = new JSONArray(str);
            for (int i = 0; i < opArray.length(); i++) {
                JSONObject child = opArray.getJSONObject(i);
                // child_hash is required, so a child without it ends the parse at that element.
                int hashCode = child.getInt("child_hash");
                int scrollY;
                // child_scrollY is optional: when it is missing or not an integer it counts as 0,
                // and the rest of the child is still read.
                try {
                    scrollY = child.getInt("child_scrollY");
                } catch (JSONException e) {
                    scrollY = 0;
                    AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
                }
                // Both rects go through LongshotScaler before being stored, so ChildInfo holds
                // screen-scaled values rather than the raw dump values.
                Rect rectFull = Rect.unflattenFromString(child.getString("child_rect_full"));
                rectFull = LongshotScaler.getInstance().scaleRectToScreen(rectFull);
                Rect rectClip = Rect.unflattenFromString(child.getString("child_rect_clip"));
                rectClip = LongshotScaler.getInstance().scaleRectToScreen(rectClip);
                list.add(new ChildInfo(hashCode, scrollY, rectFull, rectClip));
            }
            // The sort runs only when every element parsed; any exception jumps past it.
            Collections.sort(list, TOP_COMPARATOR);
        } catch (JSONException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e));
        }
        end = SystemClock.uptimeMillis() - start;
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "childStringToList : spend=" + end));
    }

    /**
     * Returns null instead of throwing when str is not a JSON object, and logs the offending text;
     * callers test for null.
     */
    private static JSONObject createJsonObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, "ERROR : Failed to createJSONObject : ");
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, str);
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e));
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e2));
        }
        return jsonObject;
    }

    /**
     * Reads reject information from a dump whose first segment may hold several JSON objects, one
     * per line. Each line is parsed on its own and passed to the flag, volume and content parsers
     * in that order. All three share one result and one errorMap. An empty or unusable dump
     * returns a fresh ExtractResult.
     */
    public static ExtractResult extractRejects(String strDump, String label) {
        JSONObject jsDump;
        long start = SystemClock.uptimeMillis();
        ExtractResult result = new ExtractResult();
        if (TextUtils.isEmpty(strDump)) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : strDump is empty"));
            return result;
        }
        // Only the text before the first '/' is kept and then trimmed by extractJSON, so a dump
        // "A/B" is read from A alone.
        strDump = extractJSON(getSegment(strDump, 0));
        if (TextUtils.isEmpty(strDump)) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : extractJSON failed"));
            return result;
        }
        String[] subStr = strDump.split("\n");
        if (subStr == null) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : jsDump is null"));
            return result;
        } else if (subStr.length == 0) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : jsDump is empty"));
            return result;
        } else {
            // errorMap holds at most one pending message per field. A parser puts a message when
            // its field fails on a line and removes it when a later line supplies that field, so
            // after the loop only fields whose last attempt failed are logged.
            Map<String, String> errorMap = new ArrayMap<>();
            for (String js : subStr) {
                jsDump = createJsonObject(js);
                // Lines that are not valid JSON objects are skipped; createJsonObject has already
                // logged them.
                if (jsDump != null) {
                    parseFlags(result, jsDump, label, errorMap);
                    parseWindowVolume(result, jsDump, label, errorMap);
                    parseWindowContent(result, jsDump, label, errorMap);
                }
            }
            for (String error : errorMap.values()) {
                AppLog.logError(AppLog.LogCategory.JSON, TAG, error);
            }
            long end = SystemClock.uptimeMillis() - start;
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "extractReject=" + result + " : spend=" + end));
            return result;
        }
    }

    /**
     * Builds a DumpInfo from the dump's first JSON object: scroll views from scroll_list, float
     * and side lists as raw strings, and windows from window_list. Each of the four sections has
     * its own try block, so a missing or malformed section is logged while the others are still
     * read. component must supply a display through getSharedData, because every scroll entry
     * reads the real screen metrics.
     */
    public static DumpInfo extractDump(ScreenshotComponent component, String strDump, String label) {
        long start;
        JSONObject jsDump;
        JSONArray scrollListJson;
        int i;
        JSONObject scrollInfoJson;
        ScrollInfo scrollInfo;
        Rect rect;
        Display display;
        DisplayMetrics configuration;
        int screenWidth;
        int scrollMinHeight;
        int scrollMinBottom;
        int length;
        JSONArray windowListJson;
        JSONObject windowInfoJson;
        start = SystemClock.uptimeMillis();
        DumpInfo dump = new DumpInfo();
        if (TextUtils.isEmpty(strDump)) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : strDump is empty"));
            return dump;
        }
        strDump = extractJSON(getSegment(strDump, 0));
        if (TextUtils.isEmpty(strDump)) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : extractJSON failed"));
            return dump;
        }
        jsDump = createJsonObject(strDump);
        if (jsDump == null) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "do nothing : jsDump is null"));
            return dump;
        }
        try {
            scrollListJson = jsDump.getJSONArray("scroll_list");
            // The list is marked valid as soon as it has entries. Any entry rejected below
            // switches the flag off for the whole dump, and no later step switches it back on.
            if (!(scrollListJson == null || scrollListJson.length() <= 0)) {
                length = scrollListJson.length();
                if (length > 0) {
                    dump.setScrollListValid(true);
                }
                for (i = 0; i < length; i++) {
                    scrollInfoJson = scrollListJson.getJSONObject(i);
                    scrollInfo = new ScrollInfo();
                    // unflattenFromString returns null for a string it cannot parse. The width
                    // call below then throws, and the generic catch ends the scroll section,
                    // keeping the entries already added.
                    rect = Rect.unflattenFromString(scrollInfoJson.get("scroll_rect").toString());
                    display = component.getSharedData().getDisplay();
                    configuration = new DisplayMetrics();
                    display.getRealMetrics(configuration);
                    // This is half the real display width: on a 1080-pixel-wide screen, any scroll
                    // rect narrower than 540 pixels is rejected.
                    screenWidth = configuration.widthPixels / 2;
                    scrollMinHeight = LongShotConfig.ResourceConfig.SCROLL_MIN_HEIGHT.getDimen();
                    scrollMinBottom = LongShotConfig.ResourceConfig.SCROLL_MIN_BOTTOM.getDimen();
                    if (rect.width() < screenWidth) {
                        AppLog.logError(AppLog.LogCategory.JSON, TAG, "It's a small width scrollview, we think it as an invalid one : " + rect);
                        dump.setScrollListValid(false);
                    } else if (rect.bottom < scrollMinBottom && rect.height() < scrollMinHeight) {
                        AppLog.logError(AppLog.LogCategory.JSON, TAG, "It's a small height and above scrollview, we think it as an invalid one : " + rect);
                        dump.setScrollListValid(false);
                    } else {
                        scrollInfo.setScrollRect(rect);
                        scrollInfo.parseParentFull(scrollInfoJson.get("parent_rect_full"));
                        scrollInfo.parseParentClip(scrollInfoJson.get("parent_rect_clip"));
                        scrollInfo.setParentHash(scrollInfoJson.getInt("parent_hash"));
                        scrollInfo.setChildList(scrollInfoJson.getString("child_list"));
                    }
                    // Rejected entries are still added, each holding empty rects, a zero parent
                    // hash and a null child list.
                    dump.addScrollInfo(scrollInfo);
                }
            }
        } catch (JSONException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, prefix(label, e.getMessage()));
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e2)));
        }
        try {
            // float_list and side_list are passed on as strings; parseFloatList and parseSideList
            // read that string form.
            dump.setFloatList(jsDump.getString("float_list"));
        } catch (JSONException e3) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, prefix(label, e3.getMessage()));
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e2)));
        }
        try {
            dump.setSideList(jsDump.getString("side_list"));
        } catch (JSONException e4) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, prefix(label, e4.getMessage()));
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e2)));
        }
        try {
            // Every window entry must carry all five fields; a missing one aborts the section and
            // keeps the windows added so far.
            windowListJson = jsDump.getJSONArray("window_list");
            if (windowListJson != null) {
                length = windowListJson.length();
                for (int idx = 0; idx < length; idx++) {
                    windowInfoJson = windowListJson.getJSONObject(idx);
                    WindowInfo windowInfo = new WindowInfo();
                    windowInfo.setStatusBar(windowInfoJson.getBoolean("window_statbar"));
                    windowInfo.setNavigationBar(windowInfoJson.getBoolean("window_navibar"));
                    windowInfo.setLayer(windowInfoJson.getInt("window_layer"));
                    windowInfo.parseDecorRect(windowInfoJson.get("window_rect_decor"));
                    windowInfo.parseVisibleRect(windowInfoJson.get("window_rect_visible"));
                    dump.addWindowInfo(windowInfo);
                }
            }
        } catch (JSONException e5) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, prefix(label, e5.getMessage()));
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e2)));
        }
        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, dump.toString()));
        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix(label, "extractDump : spend=" + (SystemClock.uptimeMillis() - start)));
        return dump;
    }

    /**
     * Returns the substring from the first character with code 123 through the last character with
     * code 125, both included. Returns null when the input is empty or either character is absent.
     */
    private static String extractJSON(String strData) {
        if (TextUtils.isEmpty(strData)) {
            AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, "extractJSON do nothing : strData is empty");
            return null;
        }
        int begin = strData.indexOf(123);
        if (begin < 0) {
            return null;
        }
        int last = strData.lastIndexOf(125);
        if (last < 0) {
            return null;
        }
        return strData.substring(begin, last + 1);
    }

    /**
     * Replaces the contents of list with one rect labelled "Float" per element's float_rect. The
     * null, empty and partial-failure rules are the same as in parseChildList, but nothing is
     * sorted and the rects are not scaled.
     */
    public static void parseFloatList(String str, List<LabeledRect> list) {
        long end;
        if (list == null) {
            return;
        }
        list.clear();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        long start = SystemClock.uptimeMillis();
        try {
            JSONArray opArray = new JSONArray(str);
            for (int i = 0; i < opArray.length(); i++) {
                JSONObject child = opArray.getJSONObject(i);
                Rect rect = Rect.unflattenFromString(child.getString("float_rect"));
                list.add(new LabeledRect(rect, "Float"));
            }
        } catch (JSONException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e2));
        }
        end = SystemClock.uptimeMillis() - start;
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "floatStringToList : spend=" + end));
    }

    /**
     * Estimates how far content moved between two child-list snapshots. It takes the last child of
     * the current list and searches the earlier list from its end for the same child_hash with an
     * equal rect height. It returns the absolute difference of their tops after each top is
     * shifted up by its child_scrollY. The result is 0 when either string is empty, no match is
     * found, or parsing fails.
     */
    public static int getScrollY(String lastStr, String currStr) {
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "getScrollY :\nlast=" + lastStr + "\ncurr=" + currStr);
        if (TextUtils.isEmpty(lastStr) || TextUtils.isEmpty(currStr)) {
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("getScrollY", "empty=0"));
            return 0;
        }
        long start = SystemClock.uptimeMillis();
        int result = 0;
        try {
            JSONArray currOpArray = new JSONArray(currStr);
            // An empty current array makes getJSONObject(-1) throw a JSONException, so the result
            // stays 0.
            JSONObject currChild = currOpArray.getJSONObject(currOpArray.length() - 1);
            int currChildId = currChild.getInt("child_hash");
            String currRectStr = currChild.getString("child_rect_full");
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "currRectStr: " + currRectStr);
            Rect currRect = Rect.unflattenFromString(currRectStr);
            try {
                // Subtracting child_scrollY puts both rects on the same footing; when the field is
                // missing the raw rect is used. Example: a current top of 300 with scrollY 0
                // against an earlier top of 500 with scrollY 0 gives 200. If the earlier child had
                // scrollY 100, its top becomes 400 and the result is 100.
                currRect.offset(0, -currChild.getInt("child_scrollY"));
            } catch (JSONException e2) {
                AppLog.logError(AppLog.LogCategory.JSON, TAG, e2.getMessage());
            } catch (Exception e3) {
                AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e3));
            }
            JSONArray lastOpArray = new JSONArray(lastStr);
            // Matches with a different height are passed over and the search moves toward the
            // start; the first equal-height match from the end decides the result.
            for (int i = lastOpArray.length() - 1; i >= 0; i--) {
                JSONObject lastChild = lastOpArray.getJSONObject(i);
                if (lastChild.getInt("child_hash") == currChildId) {
                    String lastRectStr = lastChild.getString("child_rect_full");
                    AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "lastRectStr: " + lastRectStr);
                    Rect lastRect = Rect.unflattenFromString(lastRectStr);
                    try {
                        lastRect.offset(0, -lastChild.getInt("child_scrollY"));
                    } catch (JSONException e4) {
                        // no scroll offset recorded: keep the rect as is
                    }
                    if (currRect.height() == lastRect.height()) {
                        result = Math.abs(currRect.top - lastRect.top);
                        break;
                    }
                }
            }
        } catch (JSONException e8) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e8.getMessage());
        } catch (Exception e9) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e9));
        }
        long end = SystemClock.uptimeMillis() - start;
        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "getScrollY : result=" + result + ", spend=" + end));
        return result;
    }

    /**
     * Reports a jump when the two children's full rects are not nearly equal within
     * JUMP_DEVIATION, as judged by LongshotRectUtil.isNearlyEqual. Unlike getScrollY,
     * child_scrollY is not applied here, and the hashes are only logged, not compared.
     */
    private static boolean isChildJump(JSONObject lastChild, JSONObject currChild) throws JSONException {
        int lastChildId = lastChild.getInt("child_hash");
        int currChildId = currChild.getInt("child_hash");
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "isJump : lastChildHash=" + ShotUtils.formatColorHex(lastChildId) + ", currChildHash=" + ShotUtils.formatColorHex(currChildId));
        String lastRectStr = lastChild.getString("child_rect_full");
        AppLog.LogCategory logCategory = AppLog.LogCategory.JSON;
        String str = TAG;
        AppLog.logInfo(logCategory, str, "lastRectStr: " + lastRectStr);
        Rect lastRect = Rect.unflattenFromString(lastRectStr);
        String currRectStr = currChild.getString("child_rect_full");
        AppLog.logInfo(logCategory, str, "currRectStr: " + currRectStr);
        return !LongshotRectUtil.isNearlyEqual(lastRect, Rect.unflattenFromString(currRectStr), LongShotConfig.TimingParams.JUMP_DEVIATION.getValue());
    }

    /**
     * Compares the first children of both snapshots. If they differ and each snapshot has at least
     * two children, the answer is replaced by the comparison of the second children, so both pairs
     * must differ for true. Empty input or a parse failure gives false.
     */
    public static boolean isJump(String strLast, String strCurr) {
        JSONArray lastOpArray;
        JSONArray currOpArray;
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "isJump :\nlast=" + strLast + "\ncurr=" + strCurr);
        if (TextUtils.isEmpty(strLast) || TextUtils.isEmpty(strCurr)) {
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("isJump", "empty=false"));
            return false;
        }
        long start = SystemClock.uptimeMillis();
        boolean result = false;
        try {
            lastOpArray = new JSONArray(strLast);
            currOpArray = new JSONArray(strCurr);
            result = isChildJump(lastOpArray.getJSONObject(0), currOpArray.getJSONObject(0));
            if (result && lastOpArray.length() > 1 && currOpArray.length() > 1) {
                result = isChildJump(lastOpArray.getJSONObject(1), currOpArray.getJSONObject(1));
            }
        } catch (JSONException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e2));
        }
        long end = SystemClock.uptimeMillis() - start;
        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "isJump : result=" + result + ", spend=" + end));
        return result;
    }

    /**
     * Looks for the current snapshot's last child in the earlier snapshot, searching from the end.
     * It returns true as soon as a matching entry's rect, shifted by child_scrollY, passes
     * isReboundRect against the current rect with REBOUND_DEVIATION. The search ends early with
     * false when the earlier rect's raw top is 0 and the current rect is taller than windowHeight.
     */
    public static boolean isRebound(String strLast, String strCurr, int windowHeight) {
        JSONArray lastOpArray;
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "isRebound :\nlast=" + strLast + "\ncurr=" + strCurr);
        if (TextUtils.isEmpty(strLast) || TextUtils.isEmpty(strCurr)) {
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("isRebound", "empty=false"));
            return false;
        }
        long start = SystemClock.uptimeMillis();
        boolean result = false;
        try {
            JSONArray currOpArray = new JSONArray(strCurr);
            JSONObject currChild = currOpArray.getJSONObject(currOpArray.length() - 1);
            int currChildId = currChild.getInt("child_hash");
            String currRectStr = currChild.getString("child_rect_full");
            AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "currRectStr: " + currRectStr);
            Rect currRect = Rect.unflattenFromString(currRectStr);
            try {
                currRect.offset(0, -currChild.getInt("child_scrollY"));
            } catch (JSONException e) {
                AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
            } catch (Exception e2) {
                AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e2));
            }
            lastOpArray = new JSONArray(strLast);
            int i = lastOpArray.length() - 1;
            while (i >= 0) {
                JSONObject lastChild = lastOpArray.getJSONObject(i);
                if (lastChild.getInt("child_hash") == currChildId) {
                    String lastRectStr = lastChild.getString("child_rect_full");
                    AppLog.logInfo(AppLog.LogCategory.JSON, TAG, "lastRectStr: " + lastRectStr);
                    Rect lastRect = Rect.unflattenFromString(lastRectStr);
                    // This check reads the earlier rect's top before the shift; currRect has
                    // already been shifted, but shifting leaves its height unchanged.
                    if (lastRect.top == 0 && currRect.height() > windowHeight) {
                        break;
                    }
                    try {
                        lastRect.offset(0, -lastChild.getInt("child_scrollY"));
                    } catch (JSONException e3) {
                        // no scroll offset recorded: keep the rect as is
                    }
                    if (isReboundRect(currRect, lastRect, LongShotConfig.TimingParams.REBOUND_DEVIATION.getValue())) {
                        result = true;
                        break;
                    }
                    // Unlike getScrollY, a matching entry that fails the test does not stop the
                    // search; earlier entries with the same hash are still tried.
                    i--;
                } else {
                    i--;
                }
            }

        } catch (JSONException e5) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e5.getMessage());
        } catch (Exception e6) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e6));
        }
        long end = SystemClock.uptimeMillis() - start;
        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "isRebound : result=" + result + ", spend=" + end));
        return result;
    }

    /**
     * Returns true in two cases. In the first, the bottom has not moved up and the top has moved
     * down by more than deviation. In the second, the bottom has moved down by more than deviation
     * and the top has not moved up. Example with deviation 10 and an earlier rect of 100..500: a
     * current 120..500 passes the first test, a current 105..520 passes the second, and a current
     * 105..505 gives false.
     */
    private static boolean isReboundRect(Rect curRect, Rect lastRect, int deviation) {
        if (lastRect.bottom <= curRect.bottom && lastRect.top + deviation < curRect.top) {
            return true;
        }
        if (lastRect.bottom + deviation >= curRect.bottom || lastRect.top > curRect.top) {
            return false;
        }
        return true;
    }

    /**
     * Each line that has window_content overwrites the earlier value. A missing field leaves a
     * pending error under the key "window_frame", while a NumberFormatException is logged at once.
     */
    private static void parseWindowContent(ExtractResult result, JSONObject jsDump, String label, Map<String, String> errorMap) {
        try {
            result.setWindowContent(Rect.unflattenFromString(jsDump.getString("window_content")));
            errorMap.remove("window_frame");
        } catch (NumberFormatException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, prefix(label, "window_frame : " + e.getMessage()));
        } catch (JSONException e1) {
            errorMap.put("window_frame", prefix(label, "window_frame : " + e1.getMessage()));
        } catch (Exception e3) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e3)));
        }
    }

    /**
     * Splits on '/' and returns the piece at index, or null when there are fewer pieces; for
     * example, "a/b" with index 0 gives "a".
     */
    private static String getSegment(String str, int index) {
        String subStr = null;
        String subStr2[] = str.split("/");
        if (subStr2 == null) {
            return null;
        }

        AppLog.logVerbose(AppLog.LogCategory.JSON, TAG, "parseJSONTree: " + subStr2.length + ", index: " + index);
        if (index < subStr2.length) {
            subStr = subStr2[index];
        }
        return subStr;
    }

    /**
     * Sets the reject flag to flagMask when the boolean field name is true, or to 0 when it is
     * false. A missing or non-boolean field leaves the flag untouched and records a pending error
     * under name.
     */
    private static void parseFlag(ExtractResult result, JSONObject jsDump, String label, String name, int flagMask, Map<String, String> errorMap) {
        try {
            result.setRejectFlag(jsDump.getBoolean(name) ? flagMask : 0);
            errorMap.remove(name);
        } catch (JSONException e) {
            errorMap.put(name, prefix(label, name + " : " + e.getMessage()));
        } catch (Exception e1) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e1)));
        }
    }

    /**
     * Checks window_secure (mask 1), then window_unsupported and view_unsupported (both mask 2).
     * Each field is parsed only while getRejectFlag() returns 0, so the first true field decides
     * and later fields are skipped.
     */
    private static void parseFlags(ExtractResult result, JSONObject jsDump, String label, Map<String, String> errorMap) {
        if (result.getRejectFlag() == 0) {
            parseFlag(result, jsDump, label, "window_secure", 1, errorMap);
        }
        if (result.getRejectFlag() == 0) {
            parseFlag(result, jsDump, label, "window_unsupported", 2, errorMap);
        }
        if (result.getRejectFlag() == 0) {
            parseFlag(result, jsDump, label, "view_unsupported", 2, errorMap);
        }
    }

    /**
     * Each line that carries window_volume overwrites the earlier value; a missing field records a
     * pending error.
     */
    private static void parseWindowVolume(ExtractResult result, JSONObject jsDump, String label, Map<String, String> errorMap) {
        try {
            result.setWindowVolume(jsDump.getBoolean("window_volume"));
            errorMap.remove("window_volume");
        } catch (JSONException e) {
            errorMap.put("window_volume", prefix(label, "window_volume : " + e.getMessage()));
        } catch (Exception e1) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, prefix(label, Log.getStackTraceString(e1)));
        }
    }

    /**
     * Works like parseFloatList but reads side_rect and labels each rect "Side".
     */
    public static void parseSideList(String str, List<LabeledRect> list) {
        long end;
        if (list == null) {
            return;
        }
        list.clear();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        long start = SystemClock.uptimeMillis();
        try {
            JSONArray opArray = new JSONArray(str);
            for (int i = 0; i < opArray.length(); i++) {
                JSONObject child = opArray.getJSONObject(i);
                Rect rect = Rect.unflattenFromString(child.getString("side_rect"));
                list.add(new LabeledRect(rect, "Side"));
            }
        } catch (JSONException e) {
            AppLog.logError(AppLog.LogCategory.JSON, TAG, e.getMessage());
        } catch (Exception e2) {
            AppLog.logDebug(AppLog.LogCategory.JSON, TAG, Log.getStackTraceString(e2));
        }
        end = SystemClock.uptimeMillis() - start;
        AppLog.logInfo(AppLog.LogCategory.JSON, TAG, prefix("JsonHelp", "floatStringToList : spend=" + end));
    }
}
