/*
 * Turns a scene XML resource into a scene object. loadScene opens the parser, and parseScene skips
 * to the root tag and lets the subclass build the scene from it. parseChildren then walks the tags
 * below, handling LongshotTargets and LongshotCondition itself and passing every other tag to the
 * subclass's parseConfig. loadScene rejects a scene without a config and supplies a default
 * condition, and load hands the result to addScene. Parse and I/O errors surface as
 * InflateException.
 */
package app.longshot3;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import app.log.AppLog;
import app.log.NameProvider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class SceneInflater<CONFIG extends SceneConfig, SCENE extends Scene<CONFIG>> implements NameProvider {
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private Context context;
    private LongshotSceneManager manager;

    SceneInflater(Context context, LongshotSceneManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private SCENE parseScene(XmlResourceParser parser) {
        // The attribute set is a live view of the parser, so each later use reports the attributes
        // of the tag the parser currently sits on.
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            // Skips the prolog and any text until the first start tag or the end of the document.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }

            final String name = parser.getName();
            SCENE scene = createScene(name, attrs);
            // createScene returns null for a root tag name it does not handle.
            if (scene == null) {
                throw new InflateException(parser.getPositionDescription() + ": Root tag is not LongshotScene!");
            }

            parseChildren(parser, scene, attrs);

            return scene;
        } catch (XmlPullParserException e) {
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            throw new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads Package and Activity children until the END_TAG back at this tag's depth; nextText
     * consumes each child's text and its end tag, and any other child tag throws. For
     * LongshotTargets containing one Package, the Package end tag sits one level deeper than
     * targetsDepth, so the loop stops only at the closing LongshotTargets.
     */
    private LongshotTargets parseTargets(XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        LongshotTargets targets = new LongshotTargets(getContext(), attrs);
        final int targetsDepth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > targetsDepth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String targetTagName = parser.getName();
            if ("Package".equals(targetTagName)) {
                targets.addPackage(parser.nextText());
            } else if ("Activity".equals(targetTagName)) {
                targets.addActivity(parser.nextText());
            } else {
                throw new InflateException(parser.getPositionDescription() + ": Unsupported sub tag in LongshotTargets");
            }
        }

        return targets;
    }

    /**
     * The loop visits every start tag beneath the root, not only direct children, so tags nested
     * inside a config or condition element are dispatched too. parseTargets consumes its own
     * children, so those never reach this loop.
     */
    private void parseChildren(XmlPullParser parser, SCENE scene, AttributeSet attrs) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();

        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();
            parseTag(name, parser, scene, attrs);
        }
    }

    private void parseTag(String name, XmlPullParser parser, SCENE scene, AttributeSet attrs) throws XmlPullParserException, IOException {
        if ("LongshotTargets".equals(name)) {
            scene.setTargets(parseTargets(parser, attrs));
        } else if ("LongshotCondition".equals(name)) {
            scene.setCondition(parseCondition(attrs));
        } else {
            // A null config means the tag is ignored; with several config tags, the last non-null
            // one wins.
            CONFIG config = parseConfig(name, attrs);
            if (config != null) {
                scene.setConfig(config);
            }
        }
    }

    public void load(int resId) {
        SCENE scene = loadScene(resId);
        addScene(scene);
    }

    SCENE loadScene(int resId) {
        // try-with-resources closes the parser both on success and on InflateException.
        try (XmlResourceParser parser = getContext().getResources().getXml(resId)) {
            SCENE scene = parseScene(parser);
            if (scene == null) {
                throw new InflateException(parser.getPositionDescription() + ": No scene in xml");
            }

            if (scene.getConfig() == null) {
                throw new InflateException(parser.getPositionDescription() + ": No config in scene");
            }

            // The default condition keeps loaded scenes from being skipped by SceneLoader's
            // null-condition check.
            if (scene.getCondition() == null) {
                AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "No condition in scene, add default condition. scene: " + scene);
                scene.setCondition(new LongshotCondition(getContext()));
            }
            return scene;
        }
    }

    private LongshotCondition parseCondition(AttributeSet attrs) {
        return new LongshotCondition(getContext(), attrs);
    }

    /**
     * Returns null when the root tag name is not a scene this inflater builds.
     */
    protected abstract SCENE createScene(String name, AttributeSet attrs) throws XmlPullParserException, IOException;

    protected abstract CONFIG parseConfig(String name, AttributeSet attrs) throws XmlPullParserException, IOException;

    protected abstract void addScene(SCENE scene);

    protected Context getContext() {
        return context;
    }

    protected LongshotSceneManager getProvider() {
        return manager;
    }
}
