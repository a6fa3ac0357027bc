package app.talnoren.ui;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.log.AppLog;

// 负责计算并应用边缘的内边距（Insets）。通过在父容器的边缘添加View来实现“占位”效果
public class InsetsApplier implements InsetsListener {
    
    // 父容器
    private final ViewGroup container;
    //  日志标签（TAG）
    private final String logTag;
    // 旧的 Insets（上一次应用的）
    private final Rect oldInsets = new Rect();
    // 当前的 Insets
    private final Rect currentInsets = new Rect();
    // 数组存储左、右、上、下四边对应的 View
    private final View[] viewArray = new View[InsetEdge.values().length];
    // 若不为 `null`，在 `applyInsets()` 中优先使用它（而非参数传入的）
    private Rect pendingInsets = null;
    
    /**
     * The container must lay out children with FrameLayout.LayoutParams, since edge views are
     * added with that type and gravity.
     */
    public InsetsApplier(ViewGroup container) {
        this.container = container;
        this.logTag = "[TalnoRen]" + AppLog.padTag(container.getClass().getSimpleName());
    }
    
    /**
     * 创建一个占位使用的View（作为四边边框）
     * @param width  宽度
     * @param height 高度
     * @param gravity 位置（如左、右、顶部、底部）
     * @return 新建的 View
     */
    private View addEdgeView(int width, int height, int gravity) {
        // 创建一个 View（占位空间）
        View view = new View(container.getContext());
        // 设置 View 的参数和位置并添加到 `container`
        container.addView(view, new FrameLayout.LayoutParams(width, height, gravity));
        return view;
    }
    
    /**
     * 根据给定的 bounds（矩形，表示Insets的边距）
     * 计算并应用Insets到视图上
     * @param bounds 要应用的Insets矩形区域
     */
    @Override
    public void applyInsets(Rect bounds) {
        // 把当前的当做旧的（即上一次使用的 Insets）
        oldInsets.set(currentInsets);
        
        // 如果有设置的 Insets 就要临时用设置的使用
        if (pendingInsets != null) {
            // Pending insets win over the argument on every call, because nothing here resets them
            // to null.
            currentInsets.set(pendingInsets);
        } else if (bounds != null) { // 否则就使用参数传入的（`bounds`参数）
            currentInsets.set(bounds);
        } else {
            // A null argument means zero on all four sides, so every edge view is removed and none
            // is added.
            currentInsets.setEmpty();
        }
        
        // 移除已存在的四边占位View
        for (InsetEdge edge : InsetEdge.values()) {
            // 获取这个边缘的占位 View
            View v = getEdgeView(edge);
            // Old edge views are removed before new ones are added, so the container never holds
            // two placeholders for one side.
            if (v != null) container.removeView(v);
        }
        // 按最新的 `currentInsets` 创建新的左边占位 View
        if (currentInsets.left != 0) {
            // Only nonzero sides get a view, and hasEdgeView then tells whether that side is
            // active; negative values also count as nonzero.
            setEdgeView(InsetEdge.LEFT, addEdgeView(currentInsets.left, ViewGroup.LayoutParams.MATCH_PARENT, leftGravity()));
        } else {
            setEdgeView(InsetEdge.LEFT, null);
        }
        // 按最新的 `currentInsets` 创建新的右边占位 View
        if (currentInsets.right != 0) {
            setEdgeView(InsetEdge.RIGHT, addEdgeView(currentInsets.right, ViewGroup.LayoutParams.MATCH_PARENT, rightGravity()));
        } else {
            setEdgeView(InsetEdge.RIGHT, null);
        }
        // 按最新的 `currentInsets` 创建新的顶部占位 View
        if (currentInsets.top != 0) {
            // Top and bottom always use fixed gravity, while left and right follow the layout
            // direction.
            setEdgeView(InsetEdge.TOP, addEdgeView(ViewGroup.LayoutParams.MATCH_PARENT, currentInsets.top, Gravity.TOP));
        } else {
            setEdgeView(InsetEdge.TOP, null);
        }
        // 按最新的 `currentInsets` 创建新的底部占位 View
        if (currentInsets.bottom != 0) {
            setEdgeView(InsetEdge.BOTTOM, addEdgeView(ViewGroup.LayoutParams.MATCH_PARENT, currentInsets.bottom, Gravity.BOTTOM));
        } else {
            setEdgeView(InsetEdge.BOTTOM, null);
        }
    }
    
    /**
     * 在底部 Inset 被应用后，
     * 将 `view` 的位置向上移动底部 Inset 的距离。
     */
    public void applyBottomInset(View view) {
        if (hasEdgeView(InsetEdge.BOTTOM)) {
            // 获取当前的 Insets，
            // 并将 `view` 的TopAndBottom向上偏移底 Inset 高度
            Rect currInsets = getCurrentInsets();
            // The view is moved up by the bottom inset, for example 48 pixels up when bottom is
            // 48; this has to run after layout or the next layout pass undoes it.
            view.offsetTopAndBottom(-currInsets.bottom);
        }
    }
    
    /**
     * 在左侧或右侧 Inset 被应用后，
     * 将 `view` 的水平方向移动对应的 Inset 距离。
     */
    public void applyHorizontalInset(View view) {
        // Only the left inset is used for the shift, even when only the right edge is active,
        // because the view is moved right by left, which is zero in that case.
        if (hasEdgeView(InsetEdge.LEFT) || hasEdgeView(InsetEdge.RIGHT)) {
            Rect currInsets = getCurrentInsets();
            // 偏移 `view` 的左右位置
            view.offsetLeftAndRight(currInsets.left);
        }
    }
    
    /**
     * 在左侧或右侧 Inset 被应用后，
     * 重新测量 `view` 的大小以适应新的尺寸
     */
    public void measureForHorizontalInsets(View view) {
        // 如果容器中存在左侧或右侧的边缘视图，
        if (hasEdgeView(InsetEdge.LEFT) || hasEdgeView(InsetEdge.RIGHT)) {
            // 获取容器的Insets
            Rect currentInsets = getCurrentInsets();
            // 计算新的宽度，
            // 减去左侧和右侧的 Inset
            int measuredWidth = view.getMeasuredWidth() - currentInsets.left - currentInsets.right;
            // 高度保持
            int measuredHeight = view.getMeasuredHeight();
            // 使用新的宽度 和 高度重新测量 `view`，
            // `MeasureSpec.EXACTLY` 确保 `view` 的大小精确
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
            );
        }
    }
    
    @Override
    public String toString() {
        return "mCurrInsets" + currentInsets;
    }
    
    /**
     * @return 左侧占位 View 的布局重力
     */
    private int leftGravity() {
        // Under RTL the left placeholder is put at END, so it stays on the physical left side.
        if (container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return Gravity.END;
        } else {
            return Gravity.START;
        }
    }
    
    /**
     * @return 右侧占位 View 的布局重力
     */
    private int rightGravity() {
        if (container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return Gravity.START;
        } else {
            return Gravity.END;
        }
    }
    
    /**
     * 设置某一方向的占位 View
     *
     * @param edge InsetEdge枚举
     * @param view 对应的 View
     */
    private void setEdgeView(InsetEdge edge, View view) {
        // The index comes from the enum ordinal, so viewArray stays sized to InsetEdge.values().
        viewArray[edge.ordinal()] = view;
    }
    
    /**
     * @return 获取当前应用的内边距 Insets 值
     */
    public Rect getCurrentInsets() {
        // This returns the live internal Rect, so changes made by callers alter the stored state
        // and the next oldInsets snapshot.
        return currentInsets;
    }
    
    /**
     * 获取某一边的占位 View
     *
     * @param edge InsetEdge枚举
     */
    public View getEdgeView(InsetEdge edge) {
        return viewArray[edge.ordinal()];
    }
    
    /**
     * @return 指定边缘的占位 View 是否不为空
     */
    public boolean hasEdgeView(InsetEdge edge) {
        return getEdgeView(edge) != null;
    }
    
}
