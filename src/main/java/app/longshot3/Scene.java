/*
 * Base for a long-screenshot scene parsed from XML. It reads its name and enabled flag from the
 * scene styleable and carries the condition, config and targets that SceneInflater attaches after
 * construction. describe includes the targets, while toString leaves them out.
 */
package app.longshot3;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.res.Styleables;

abstract class Scene<T extends SceneConfig> extends StyleableBase {
    private String name = null;
    private boolean enabled = true;
    private LongshotCondition condition;
    private T config;
    private LongshotTargets targets;

    Scene(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super returns, since field initializers such as enabled = true run only
        // then and would overwrite any value set earlier.
        initAttrs(context, attrs);
    }

    @Override
    protected void onReadAttrs(Context context, TypedArray a) {
        // Indices into Styleables.LongshotScene; a scene without the enabled attribute stays
        // enabled.
        name = a.getString(1);
        enabled = a.getBoolean(0, true);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClassName());
        sb.append("{");

        sb.append("Name=").append(name);
        sb.append(", Enabled=").append(enabled);
        sb.append(", Condition=").append(condition);
        sb.append(", Config=").append(config);
        sb.append(", Targets=").append(targets);
        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClassName());
        sb.append("{");

        sb.append("Name=").append(name);
        sb.append(", Enabled=").append(enabled);
        sb.append(", Condition=").append(condition);
        sb.append(", Config=").append(config);
        sb.append("}");

        return sb.toString();
    }

    @Override
    protected int[] getStyleable() {
        return Styleables.LongshotScene;
    }

    /**
     * Null until set; SceneInflater.loadScene adds a default condition when the XML has none.
     */
    public LongshotCondition getCondition() {
        return condition;
    }

    public T getConfig() {
        return config;
    }

    public LongshotTargets getTargets() {
        return targets;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCondition(LongshotCondition condition) {
        this.condition = condition;
    }

    public void setConfig(T config) {
        this.config = config;
    }

    public void setTargets(LongshotTargets targets) {
        this.targets = targets;
    }
}
