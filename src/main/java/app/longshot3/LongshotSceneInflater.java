/*
 * Supplies the callbacks SceneInflater needs to build custom scenes from XML. Elements named
 * LongshotScene become scenes, a parent named LongshotConfig becomes their config, and any other
 * name yields null. Finished scenes go to the provider's addLongshotScene, where enabled ones are
 * stored and indexed by their target packages and activities.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class LongshotSceneInflater extends SceneInflater<LongshotConfig, LongshotScene> {
    @Override
    public String getClassName() {
        return "LongshotSceneInflater";
    }

    @Override
    protected LongshotConfig parseConfig(String parentName, AttributeSet attrs) throws XmlPullParserException, IOException {
        if ("LongshotConfig".equals(parentName)) {
            return new LongshotConfig(getContext(), attrs, getProvider());
        }
        return null;
    }

    @Override
    protected LongshotScene createScene(String name, AttributeSet attrs) throws XmlPullParserException, IOException {
        if ("LongshotScene".equals(name)) {
            return new LongshotScene(getContext(), attrs);
        }
        return null;
    }

    LongshotSceneInflater(Context context, LongshotSceneManager provider) {
        super(context, provider);
    }

    @Override
    protected void addScene(LongshotScene scene) {
        getProvider().addLongshotScene(scene);
    }
}
