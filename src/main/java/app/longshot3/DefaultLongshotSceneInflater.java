/*
 * Supplies the type-specific callbacks SceneInflater needs when it reads a default-scene XML
 * resource. Only elements named DefaultLongshotScene become scenes, and only a parent named
 * DefaultLongshotConfig becomes a config; any other name gets null. Each finished scene is handed
 * to the provider's addDefaultScene, which stores it only if it is enabled.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class DefaultLongshotSceneInflater extends SceneInflater<DefaultLongshotConfig, DefaultLongshotScene> {
    @Override
    public String getClassName() {
        return "DefaultLongshotSceneInflater";
    }

    @Override
    protected DefaultLongshotConfig parseConfig(String parentName, AttributeSet attrs) throws XmlPullParserException, IOException {
        if ("DefaultLongshotConfig".equals(parentName)) {
            return new DefaultLongshotConfig(getContext(), attrs, getProvider());
        }
        return null;
    }

    @Override
    protected DefaultLongshotScene createScene(String name, AttributeSet attrs) throws XmlPullParserException, IOException {
        if ("DefaultLongshotScene".equals(name)) {
            return new DefaultLongshotScene(getContext(), attrs);
        }
        return null;
    }

    DefaultLongshotSceneInflater(Context context, LongshotSceneManager provider) {
        super(context, provider);
    }

    @Override
    protected void addScene(DefaultLongshotScene scene) {
        getProvider().addDefaultScene(scene);
    }
}
