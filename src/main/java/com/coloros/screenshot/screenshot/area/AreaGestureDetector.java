/*
 * Turns multi-touch MotionEvents into frame edits for an area screenshot, and detects a
 * three-finger lift that asks the listener to start a longshot. onTouchEvent walks every pointer
 * index of each event and keeps up to three tracked fingers in allActivePointers. Downs and moves
 * go through handlePointerDown to handleFingerMove, and lifts go through handlePointerUp to
 * handleFingerLeave. With fewer than three fingers, one finger may drag the whole frame or claim a
 * single frame line, while a third finger switches to the bottom-line and longshot path.
 * InitHandler sets the frame's starting height from up to three initial fingers, and
 * LongshotStarter times the three-finger lift.
 */
package com.coloros.screenshot.screenshot.area;

import android.util.SparseArray;
import android.view.MotionEvent;

import app.log.AppLog;
import app.log.AppLog.LogCategory;

import java.util.ArrayList;

public class AreaGestureDetector {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AreaScreenshotGesture");
    private AreaGestureListener listener;
    private SparseArray<PointerInfo> allActivePointers = new SparseArray<>();
    /**
     * Id of the pointer that has claimed a frame line, or -1 when no line is held; while it is
     * set, whole-frame dragging is paused because handleFingerMove skips the drag block.
     */
    private int activePointerId = -1;
    /**
     * Id of the pointer dragging the whole frame, or -1; it is cleared when that pointer leaves.
     */
    private int dragFramePointerId = -1;
    /**
     * Set once three fingers have engaged the bottom line, so the three-finger path stays on after
     * one of them lifts; cleared on ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
     */
    private boolean hasThreeFingers = false;
    private AreaGestureListener.FramePosition currentFramePosition = AreaGestureListener.FramePosition.NONE;
    /**
     * Incremented once per pointer index of every ACTION_UP or ACTION_CANCEL event.
     */
    private int touchUpCount = 0;
    /**
     * Starts true, so the first ACTION_UP reports onAllFingerLeave; after that it becomes true
     * again only when a finger claims a drag or a line after initialization.
     */
    private boolean isFirstTouching = true;
    private InitHandler initHandler;
    private LongshotStarter longshotStarter;

    public AreaGestureDetector(AreaGestureListener l) {
        listener = l;
        initHandler = new InitHandler(listener);
        longshotStarter = new LongshotStarter(listener);
    }

    /**
     * Acts only while longshot is not invalidated and three fingers are down or were down in this
     * gesture. A bottom edge or bottom corner hands the line to this pointer as BOTTOM, and any
     * other edge drops the current line claim. In both cases it marks the three-finger state and
     * activates LongshotStarter, which must happen before LongshotStarter will time or count
     * lifts.
     */
    private void handleThreeFingersOnBottom(PointerInfo pointer, AreaGestureListener.FramePosition framePosition, float x, float y) {
        if (longshotStarter.isInvalidated()) {
            return;
        }
        if (allActivePointers.size() == 3 || hasThreeFingers) {
            switch (framePosition) {
                case LEFT_BOTTOM:
                case RIGHT_BOTTOM:
                    // bottom corners count as the bottom frame line
                    framePosition = AreaGestureListener.FramePosition.BOTTOM;
                // LEFT_BOTTOM and RIGHT_BOTTOM have no break, so they fall through to here after
                // being rewritten as BOTTOM.
                case BOTTOM:
                    break;
                default:
                    activePointerId = -1;
                    break;
            }
            if (AreaGestureListener.FramePosition.BOTTOM.equals(framePosition)) {
                AppLog.logVerbose(LogCategory.GESTURE_VERBOSE, TAG, "onTouchEvent : three fingers touch on bottom frame line. pointer=("
                        + x + "," + y + ")");
                // finger down and add it to active id, record current frame
                activePointerId = pointer.pointerId;
                pointer.framePosition = framePosition;
            }

            hasThreeFingers = true;
            longshotStarter.activate();
        }
    }

    /**
     * Takes the pointer's position at this index in the event as its last position and marks it
     * active.
     */
    private static PointerInfo createPointer(int id, int index, MotionEvent event) {
        PointerInfo result = new PointerInfo();
        result.pointerId = id;
        result.pointerIndex = index;
        result.lastX = event.getX(index);
        result.lastY = event.getY(index);
        result.active = true;
        return result;
    }

    /**
     * Serves ACTION_DOWN, ACTION_POINTER_DOWN and every ACTION_MOVE, once per pointer index. An
     * untracked pointer is added only while fewer than three are tracked, so a fourth finger
     * returns touched unchanged and is ignored; each new finger also goes to InitHandler. A known
     * pointer only gets its index refreshed, because MotionEvent indices shift as other fingers
     * come and go.
     */
    private boolean handlePointerDown(PointerInfo pointer, MotionEvent event, int pointerId, int index, boolean touched) {
        if (pointer == null) {
            if (allActivePointers.size() >= 3) {
                return touched;
            }
            pointer = createPointer(pointerId, index, event);
            allActivePointers.put(pointer.pointerId, pointer);
            initHandler.recordInitialFinger(pointer);
        } else {
            pointer.pointerIndex = index;
        }

        // With three fingers down and longshot still possible, the reported frame position becomes
        // BOTTOM wherever the fingers are.
        if (!longshotStarter.isInvalidated() && allActivePointers.size() == 3) {
            currentFramePosition = AreaGestureListener.FramePosition.BOTTOM;
        }

        if (pointer.active) {
            touched = handleFingerMove(event, pointer);
            // Timing starts only once a third finger is tracked; startTiming ignores calls before
            // activation and keeps the first start time.
            if (allActivePointers.size() == 3) {
                longshotStarter.startTiming(pointer);
            }
        }

        return touched;
    }

    /**
     * handleFingerLeave stores the final position first, so LongshotStarter.onFingerLeave tests
     * the lift point rather than the last move. An untracked lift, such as a fourth finger, can
     * still count as an initial finger until InitHandler is initialized.
     */
    private boolean handlePointerUp(PointerInfo pointer, MotionEvent event, int pointerId, int index, boolean touched) {
        if (pointer != null) {
            // Indexes shift when an earlier finger lifts; use this event's index for this pointer.
            pointer.pointerIndex = index;
            if (pointer.active) {
                touched = handleFingerLeave(event, pointer);
            }
            pointer.active = false;
            allActivePointers.remove(pointer.pointerId);
            longshotStarter.onFingerLeave(pointer);
        } else {
            if (!initHandler.isInitialized()) {
                initHandler.recordInitialFinger(createPointer(pointerId, index, event));
            }
        }
        return touched;
    }

    /**
     * Decides what this pointer controls and forwards deltas from its previous position; for
     * example, lastX 100 and curX 112 give dX 12. In single-finger mode (fewer than three fingers
     * and no three-finger state, or longshot invalidated), the first pointer inside the area
     * becomes the whole-frame dragger; otherwise a pointer on a frame line claims that line.
     * Always returns true and saves the current position as the last position.
     */
    private boolean handleFingerMove(MotionEvent event, PointerInfo pointer) {
        AppLog.logVerbose(LogCategory.GESTURE_VERBOSE, TAG, "onTouchEvent : handle finger touch or move, pointer id=" + pointer.pointerId);
        float curX = event.getX(pointer.pointerIndex);
        float curY = event.getY(pointer.pointerIndex);
        boolean hasOnFrame = false;
        if ((allActivePointers.size() < 3 && !hasThreeFingers)
                || longshotStarter.isInvalidated()) {
            if (activePointerId < 0) {
                // The area test runs before the frame-line test, so a point the listener reports
                // as both inside the area and on a line starts a whole-frame drag; the claiming
                // event itself moves nothing.
                if (dragFramePointerId < 0 && listener.isTouchingInArea(curX, curY)) {
                    dragFramePointerId = pointer.pointerId;
                    if (initHandler.isInitialized()) {
                        isFirstTouching = true;
                        listener.onFirstFingerTouch();
                    }
                    hasOnFrame = true;
                } else {
                    if (dragFramePointerId == pointer.pointerId) {
                        float dX = curX - pointer.lastX;
                        float dY = curY - pointer.lastY;
                        listener.onHandleDragWholeFrame(dX, dY);
                        hasOnFrame = true;
                    } else {
                        hasOnFrame = false;
                    }
                }
            }
        }
        // A pointer looks for a frame line only when it is not dragging and no line is held; in
        // the else branch only the pointer that owns the line moves it.
        if (!hasOnFrame && activePointerId < 0) {
            AreaGestureListener.FramePosition framePosition = listener.isOnFrameLine(curX, curY);
            if (!AreaGestureListener.FramePosition.NONE.equals(framePosition)) {
                // With three fingers, an edge hit goes to the bottom-line logic instead of a plain
                // line claim.
                if ((allActivePointers.size() < 3 && !hasThreeFingers)
                        || longshotStarter.isInvalidated()) {
                    AppLog.logVerbose(LogCategory.GESTURE_VERBOSE, TAG, "onTouchEvent : new finger touch on frame line. pointer=("
                            + curX + "," + curY + "), frame=" + framePosition);
                    activePointerId = pointer.pointerId;
                    pointer.framePosition = framePosition;
                    currentFramePosition = framePosition;
                    if (initHandler.isInitialized()) {
                        isFirstTouching = true;
                        listener.onFirstFingerTouch();
                    }
                } else {
                    // three fingers on frame line
                    handleThreeFingersOnBottom(pointer, framePosition, curX, curY);
                }
            }
        } else {
            if (activePointerId == pointer.pointerId) {
                float dX = curX - pointer.lastX;
                float dY = curY - pointer.lastY;
                // If a third finger arrived while this pointer held a line, this converts the hold
                // to the bottom line or drops it; with fewer than three fingers the call does
                // nothing.
                if (!hasThreeFingers) {
                    handleThreeFingersOnBottom(pointer, pointer.framePosition, curX, curY);
                }
                listener.onHandleMoveFrameLine(pointer.framePosition, dX, dY, curX, curY);
            }
        }
        pointer.lastX = curX;
        pointer.lastY = curY;
        return true;
    }

    /**
     * Drops any drag or line claim the pointer held, tells the listener when a line is released,
     * and saves the lift position for LongshotStarter.
     */
    private boolean handleFingerLeave(MotionEvent event, PointerInfo pointer) {
        float curX = event.getX(pointer.pointerIndex);
        float curY = event.getY(pointer.pointerIndex);
        AppLog.logVerbose(LogCategory.GESTURE_VERBOSE, TAG, "onTouchEvent : handle finger leave, pointer id=" + pointer.pointerId);
        if (dragFramePointerId == pointer.pointerId) {
            dragFramePointerId = -1;
        }
        if (activePointerId == pointer.pointerId) {
            AppLog.logVerbose(LogCategory.GESTURE_VERBOSE, TAG, "onTouchEvent : finger leave from frame line. pointer=("
                    + curX + "," + curY + ")" + ", frame=" + pointer.framePosition);
            activePointerId = -1;
            pointer.framePosition = AreaGestureListener.FramePosition.NONE;
            listener.onStopMovingFrameLine();
        }
        pointer.lastX = curX;
        pointer.lastY = curY;
        return true;
    }

    /**
     * Seeds the frame from three points without touch events. The array holds x,y pairs, so index
     * << 1 reads x at 0, 2 and 4 and y at 1, 3 and 5; null or any other length is logged and
     * ignored. The points go only to InitHandler, which computes the border height on the third,
     * and they are not tracked as active touches. onAllFingerLeave is called once per point.
     */
    public void initFrameBorder(float[] initPointers) {
        if (initPointers == null || initPointers.length != 6) {
            AppLog.logDebug(LogCategory.VIEW, TAG, "initBorderWithOutMotion : ERROR initPointers");
            return;
        }
        for (int index = 0; index < 3; index++) {
            PointerInfo pointer = new PointerInfo();
            pointer.lastX = initPointers[(index << 1)];
            pointer.lastY = initPointers[(index << 1) + 1];
            pointer.pointerIndex = index;
            pointer.pointerId = index;
            pointer.active = true;
            AppLog.logDebug(LogCategory.VIEW, TAG, "initBorderWithOutMotion : add pointer=("
                    + pointer.lastX + ", " + pointer.lastY + ")");
            initHandler.recordInitialFinger(pointer);
            listener.onAllFingerLeave();
        }
    }

    /**
     * Handles every pointer index of the event with the same masked action. Once a longshot has
     * been triggered, every event is consumed here unprocessed; nothing in this class clears that
     * flag, since the reset on ACTION_DOWN sits behind this early return. After any processed
     * event the listener is asked to redraw.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (longshotStarter.isTriggered()) {
            return true;
        }
        boolean touched = true;
        for (int index = 0; index < event.getPointerCount(); index++) {
            int pointerId = event.getPointerId(index);
            PointerInfo currentPointer = allActivePointers.get(pointerId);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A gesture that ends before three initial fingers were recorded still
                    // initializes the border, using this lift point.
                    if (!initHandler.isInitialized()) {
                        initHandler.forceInit(createPointer(pointerId, index, event));
                    }
                    if (!longshotStarter.isTriggered() && isFirstTouching) {
                        listener.onAllFingerLeave();
                    }
                    touchUpCount++;
                    isFirstTouching = false;
                    hasThreeFingers = false;
                    currentFramePosition = AreaGestureListener.FramePosition.NONE;
                    touched = handlePointerUp(currentPointer, event, pointerId, index, touched);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Only the lifting pointer is released; the other indices in this event are
                    // still down.
                    if (index == event.getActionIndex()) {
                        touched = handlePointerUp(currentPointer, event, pointerId, index, touched);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touched = handlePointerDown(currentPointer, event, pointerId, index, touched);
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // A new gesture clears three-finger state and longshot progress but not
                    // invalidation, so longshot stays disabled after the first up or cancel.
                    hasThreeFingers = false;
                    currentFramePosition = AreaGestureListener.FramePosition.NONE;
                    longshotStarter.reset();
                    touched = handlePointerDown(currentPointer, event, pointerId, index, touched);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    touched = handlePointerDown(currentPointer, event, pointerId, index, touched);
                    break;
                default:
                    break;
            }
            // when up or cancel
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Ending the gesture invalidates longshot and forgets all tracked pointers;
                // because this runs inside the loop, later indices of the same event find no
                // tracked pointer.
                longshotStarter.invalidate();
                allActivePointers.clear();
            }
        }

        listener.requestInvalidate();
        return touched;
    }

    public int getTouchUpCount() {
        return touchUpCount;
    }

    public void invalidateLongshot() {
        longshotStarter.invalidate();
    }

    public AreaGestureListener.FramePosition getCurrentFramePosition() {
        return currentFramePosition;
    }

    /**
     * Callbacks through which the detector asks about frame geometry and reports changes;
     * isOnFrameLine returns NONE when the point hits no line.
     */
    public interface AreaGestureListener {
        enum FramePosition {
            LEFT, LEFT_TOP, TOP, RIGHT_TOP,
            RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, NONE;
        }

        FramePosition isOnFrameLine(float x, float y);
        boolean isOnScreenBottom(float x, float y);
        boolean isTouchingInArea(float x, float y);
        void onHandleInitBorder(float initHeight);
        void onHandleDragWholeFrame(float dx, float dy);
        void onHandleMoveFrameLine(FramePosition position, float dx, float dy, float x, float y);
        void onStopMovingFrameLine();
        boolean onStartLongshot();
        void onFirstFingerTouch();
        void onAllFingerLeave();
        void requestInvalidate();
    }

    /**
     * Per-finger state keyed by pointer id; pointerIndex is refreshed on each event before
     * coordinates are read, and lastX/lastY hold the previous position used for deltas.
     */
    private static class PointerInfo {
        int pointerId = -1;
        int pointerIndex = -1;
        float lastX = 0;
        float lastY = 0;
        boolean active = false;
        AreaGestureListener.FramePosition framePosition = AreaGestureListener.FramePosition.NONE;
    }

    /**
     * Decides when a three-finger lift starts a longshot. After activate, startTiming records the
     * first time the third finger is seen on the screen bottom, and onFingerLeave collects fingers
     * lifted on the screen bottom. The third such lift within 500 ms of that start asks the
     * listener. Once invalidated, it ignores timing and lifts.
     */
    private static class LongshotStarter {
        private AreaGestureListener listener;
        private SparseArray<PointerInfo> pressedPointers = new SparseArray<>();
        private boolean longshotTriggered = false;
        private boolean activated = false;
        private boolean invalidated = false;
        private long startTime = -1;

        LongshotStarter(AreaGestureListener l) {
            listener = l;
        }

        private void checkLongshotTrigger() {
            if (pressedPointers.size() == 3) {
                long triggerTime = System.currentTimeMillis();
                long delta = triggerTime - startTime;
                // Example: timing starts at 1000 ms, and a third lift at 1400 ms gives delta 400
                // and triggers, while one at 1600 ms gives 600 and fails. If timing never started,
                // startTime is -1 and delta is far above 500.
                if (delta <= 500L) {
                    AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : trigger: triggerTime="
                            + triggerTime + ", delta=" + delta);
                    longshotTriggered = listener.onStartLongshot();
                }
                // A refused or late attempt resets, so the next three lifts need a new activation
                // and a new start time.
                if (!longshotTriggered) {
                    reset();
                }
            }
        }

        void activate() {
            AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : activate");
            activated = true;
        }

        void startTiming(PointerInfo pointer) {
            if (invalidated) {
                return;
            }
            if (activated && listener.isOnScreenBottom(pointer.lastX, pointer.lastY)) {
                if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                    AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : start timing: " + startTime);
                }
            }
        }

        void invalidate() {
            AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : change to invalid");
            invalidated = true;
        }

        void onFingerLeave(PointerInfo pointer) {
            if (invalidated) {
                return;
            }
            if (activated && listener.isOnScreenBottom(pointer.lastX, pointer.lastY)) {
                AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : finger leave screen: ("
                        + pointer.lastX + "," + pointer.lastY + ")");
                // Keyed by pointer id, so the same id lifting twice counts once.
                pressedPointers.put(pointer.pointerId, pointer);
                checkLongshotTrigger();
            }
        }

        void reset() {
            AppLog.logVerbose(LogCategory.GESTURE, TAG, "LongshotStarter : reset");
            pressedPointers.clear();
            longshotTriggered = false;
            activated = false;
            startTime = -1;
        }

        boolean isInvalidated() {
            return invalidated;
        }

        boolean isTriggered() {
            return longshotTriggered;
        }
    }

    /**
     * Collects up to three initial finger positions and reports the border height through
     * onHandleInitBorder once, either when the third arrives or when forceInit runs; later calls
     * are ignored.
     */
    private static class InitHandler {
        private AreaGestureListener listener;
        private ArrayList<PointerInfo> initialPointers = new ArrayList<>();
        private boolean initialized = false;

        InitHandler(AreaGestureListener l) {
            listener = l;
        }

        /**
         * With bottomHeight true it returns the smallest lastY among recorded fingers, and with
         * false the largest; for example, 820, 790 and 805 give 790. An empty list or a negative
         * result yields 0.
         */
        private float pickHeight(boolean bottomHeight) {
            float h = -1;
            for (PointerInfo p : initialPointers) {
                if (h < 0 || (bottomHeight && h > p.lastY) || (!bottomHeight && h < p.lastY)) {
                    h = p.lastY;
                }
            }
            return h < 0 ? 0 : h;
        }

        void forceInit(PointerInfo pointer) {
            if (initialized) {
                return;
            }
            float initHeight = pointer.lastY;
            // With one or two fingers recorded, the lift point joins them and the smallest y wins;
            // with none, the lift point's own y is used.
            if (initialPointers.size() > 0 && initialPointers.size() < 3) {
                initialPointers.add(pointer);
                initHeight = pickHeight(true);
            }
            AppLog.logVerbose(LogCategory.VIEW, TAG, "InitHandler : forceInit : Height=" + initHeight);
            listener.onHandleInitBorder(initHeight);
            initialized = true;
        }

        void recordInitialFinger(PointerInfo pointer) {
            if (initialized) {
                return;
            }
            if (initialPointers.size() < 3) {
                initialPointers.add(pointer);
                AppLog.logVerbose(LogCategory.GESTURE, TAG, "InitHandler : record initial finger: " + initialPointers.size());
            }
            if (initialPointers.size() == 3) {
                // init the area frame
                float initHeight = pickHeight(true);
                AppLog.logVerbose(LogCategory.VIEW, TAG, "InitHandler : initHeight=" + initHeight);
                listener.onHandleInitBorder(initHeight);
                initialized = true;
            }
        }

        boolean isInitialized() {
            return initialized;
        }
    }
}
