/*
 * Reads solution XML assets in two modes. parseSolutionList walks the index file resources.xml and
 * sorts each item's src path into one of eleven per-category lists; the getters expose those
 * lists, and the method also joins them in a fixed order into one list. parse delegates to the
 * base class, and onParse builds one Solution from a solution asset. In that asset, the solution
 * tag sets the id, type, thumbnail and screen-scaled size, and each picture or pictureArea tag
 * adds a Picture sized from that solution. mCurrentSolution is state shared by onParse,
 * parseTagNode and getResult, so one instance handles one asset at a time.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.PictureArea;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeffects.Config;
import com.oppo.photoeffects.EditorUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolutionParser extends ResourceParser {
    private static final String TAG = "SolutionParser";

    /**
     * Reused by every parseSolutionTagNode call as the target of getRealMetrics, so its values are
     * overwritten for each solution parsed.
     */
    private final DisplayMetrics mDispMetrics = new DisplayMetrics();

    /**
     * Per-category src paths from the index. They are null until parseSolutionList runs, then
     * replaced by new lists on every call and filled in document order with duplicates kept.
     */
    private List<String> mTemplateSolutionList = null;
    private List<String> mPosterSolutionList = null;
    private List<String> mJoinSolutionList = null;
    private List<String> mFreeSolutionList = null;
    private List<String> mClipSolutionList = null;
    private List<String> mFilterSolutionList = null;
    private List<String> mBlurSolutionList = null;
    private List<String> mMosaicSolutionList = null;
    private List<String> mDoodleSolutionList = null;
    private List<String> mFaceBeautySolutionList = null;
    private List<String> mDoneSolutionList = null;

    /**
     * The Solution being built by onParse and returned by getResult. It is replaced at the start
     * of each onParse and set to null when that parse hits a parser or I/O error.
     */
    private Solution mCurrentSolution = null;

    public SolutionParser(Context context) {
        super(context);
    }

    /**
     * Maps a type attribute to Solution.Type by position: entry i of VALUE_SOLUTION_TYPE must
     * match the enum constant with ordinal i, so reordering either one breaks the mapping.
     * Matching ignores case, and null or unknown text falls through to UNDEFINE. For example, a
     * value equal to entry 3 returns Solution.Type.values()[3].
     */
    private Solution.Type convertToSolutionType(final String typeValue) {
        final int TOTAL_COUNT = Config.ResourceParse.VALUE_SOLUTION_TYPE.length;

        for (int i = 0; i < TOTAL_COUNT; i++) {
            if (Config.ResourceParse.VALUE_SOLUTION_TYPE[i].equalsIgnoreCase(typeValue)) {
                return Solution.Type.values()[i];
            }
        }

        return Solution.Type.UNDEFINE;
    }

    /**
     * Lets PictureAreaParser.build pick a parser for the current tag; when it gives null, this
     * returns null and parseTagNode adds nothing.
     */
    private Picture parsePictureAreaTagNode(XmlPullParser parser) {
        PictureAreaParser pictureAreaParser = PictureAreaParser.build(parser);

        if (pictureAreaParser != null) {
            return pictureAreaParser.parse(parser);
        }

        return null;
    }

    /**
     * Same pattern as parsePictureAreaTagNode, but through PictureParser, which also receives the
     * Context.
     */
    private Picture parsePictureTagNode(XmlPullParser parser) {
        PictureParser pictureParser = PictureParser.build(parser);

        if (pictureParser != null) {
            return pictureParser.parse(getContext(), parser);
        }

        return null;
    }

    /**
     * Walks events from the parser's current position until the closing solutions tag or the end
     * of the document. Group tags such as template or poster set currentType, and every later item
     * tag's src attributes go into that group's list. The type is not reset at a group's end tag,
     * so an item between groups lands in the previous group, and items before any group are
     * dropped. Needs the lists to exist, which parseSolutionList ensures. Returns false on a
     * parser or I/O error, leaving the lists partly filled.
     */
    private boolean parseSolutionListNode(XmlPullParser parser) {
        try {
            Solution.Type currentType = Solution.Type.UNDEFINE;

            // The do-while handles the current event before calling next, so the tag the parser is
            // already on when this is called is not skipped.
            do {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("solutions")) {
                            // nothing to do
                        } else if (parser.getName().equalsIgnoreCase("template")) {
                            currentType = Solution.Type.TEMPLATE;
                        } else if (parser.getName().equalsIgnoreCase("poster")) {
                            currentType = Solution.Type.POSTER;
                        } else if (parser.getName().equalsIgnoreCase("join")) {
                            currentType = Solution.Type.JOIN;
                        } else if (parser.getName().equalsIgnoreCase("free")) {
                            currentType = Solution.Type.FREE;
                        } else if (parser.getName().equalsIgnoreCase("clip")) {
                            currentType = Solution.Type.CLIP;
                        } else if (parser.getName().equalsIgnoreCase("filter")) {
                            currentType = Solution.Type.FILTER;
                        } else if (parser.getName().equalsIgnoreCase("blur")) {
                            currentType = Solution.Type.BLUR;
                        } else if (parser.getName().equalsIgnoreCase("mosaic")) {
                            currentType = Solution.Type.MOSAIC;
                        } else if (parser.getName().equalsIgnoreCase("doodle")) {
                            currentType = Solution.Type.DOODLE;
                        } else if (parser.getName().equalsIgnoreCase("faceBeauty")) {
                            currentType = Solution.Type.FACE_BEAUTY;
                        } else if (parser.getName().equalsIgnoreCase("done")) {
                            currentType = Solution.Type.DONE;
                        } else if (parser.getName().equalsIgnoreCase("item")) {
                            final int ATTRIBUTES_COUNT = parser.getAttributeCount();

                            // Every attribute named src, in any case, is added, so one item can
                            // contribute more than one path.
                            for (int i = 0; i < ATTRIBUTES_COUNT; i++) {
                                if (parser.getAttributeName(i).equalsIgnoreCase("src")) {
                                    String solutionSrc = parser.getAttributeValue(i);

                                    if (solutionSrc != null) {
                                        switch (currentType) {
                                            case TEMPLATE:
                                                mTemplateSolutionList.add(solutionSrc);
                                                break;
                                            case POSTER:
                                                mPosterSolutionList.add(solutionSrc);
                                                break;
                                            case JOIN:
                                                mJoinSolutionList.add(solutionSrc);
                                                break;
                                            case FREE:
                                                mFreeSolutionList.add(solutionSrc);
                                                break;
                                            case CLIP:
                                                mClipSolutionList.add(solutionSrc);
                                                break;
                                            case FILTER:
                                                mFilterSolutionList.add(solutionSrc);
                                                break;
                                            case BLUR:
                                                mBlurSolutionList.add(solutionSrc);
                                                break;
                                            case MOSAIC:
                                                mMosaicSolutionList.add(solutionSrc);
                                                break;
                                            case DOODLE:
                                                mDoodleSolutionList.add(solutionSrc);
                                                break;
                                            case FACE_BEAUTY:
                                                mFaceBeautySolutionList.add(solutionSrc);
                                                break;
                                            case DONE:
                                                mDoneSolutionList.add(solutionSrc);
                                                break;
                                            default:
                                                // parse nothing.
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("solutions")) {
                            // Stops at the first closing solutions tag; anything after it in the
                            // file is not read.
                            return true;
                        }
                        break;
                    default:
                        // nothing to do
                        break;
                }
            } while (parser.next() != XmlPullParser.END_DOCUMENT);
        } catch (final XmlPullParserException ex) {
            Debugger.printTrace(TAG, "A XmlPullParserException occurs during listing solutions", ex);
            return false;
        } catch (final IOException ex) {
            Debugger.printTrace(TAG, "An IOException occurs during listing solutions", ex);
            return false;
        }

        // Reached when the document ends without a closing solutions tag; this still counts as
        // success.
        return true;
    }

    /**
     * Fills the id, type, width, height and thumbnail path from the solution tag's attributes and
     * ignores any other attribute. Sizes are measured against the real display size from
     * getRealMetrics, which includes system decorations, not the app window. Returns false
     * whatever it read.
     */
    private boolean parseSolutionTagNode(XmlPullParser parser, Solution solution) {
        final Context CONTEXT = this.getContext();
        final WindowManager WD_MGR = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        final Display DISPLAY = (WD_MGR != null ? WD_MGR.getDefaultDisplay() : null);

        // Without a display these stay 0 and the scale stays 1.0, so sizes are parsed against a
        // zero screen size and left unscaled.
        int realScreenWidth = 0;
        int realScreenHeight = 0;
        float displayScale = 1.0f;

        if (DISPLAY != null) {
            DISPLAY.getRealMetrics(this.mDispMetrics);

            realScreenWidth = mDispMetrics.widthPixels;
            realScreenHeight = mDispMetrics.heightPixels;
            displayScale = EditorUtils.getDisplayScale(CONTEXT, realScreenWidth, realScreenHeight);
        }

        final int ATTRIBUTES_COUNT = parser.getAttributeCount();

        for (int i = 0; i < ATTRIBUTES_COUNT; i++) {
            final String ATTRIBUTE_NAME = parser.getAttributeName(i);

            if (ATTRIBUTE_NAME.equalsIgnoreCase("id")) {
                solution.setID(parser.getAttributeValue(i));
            } else if (ATTRIBUTE_NAME.equalsIgnoreCase("type")) {
                solution.setType(convertToSolutionType(parser.getAttributeValue(i)));
            } else if (ATTRIBUTE_NAME.equalsIgnoreCase("width")) {
                // The real screen width is passed as the reference for parseFloatValue, and the
                // result is scaled and rounded. For example, 720 with a scale of 1.5 gives
                // Math.round(1080.0) = 1080.
                final float width = EditorUtils.parseFloatValue(parser, i, realScreenWidth);
                final int calcWidth = Math.round(width * displayScale);

                solution.setWidth(calcWidth);
            } else if (ATTRIBUTE_NAME.equalsIgnoreCase("height")) {
                // Same steps as width, but the real screen height is the reference.
                final float height = EditorUtils.parseFloatValue(parser, i, realScreenHeight);
                final int calcHeight = Math.round(height * displayScale);

                solution.setHeight(calcHeight);
            } else if (ATTRIBUTE_NAME.equalsIgnoreCase("thumb")) {
                solution.setThumbSrcPath(parser.getAttributeValue(i));
            }
        }

        return false;
    }

    /**
     * Dispatches one START_TAG by name, ignoring case. The sizes of picture and pictureArea copy
     * mCurrentSolution's width and height as they are at that moment, so the solution tag must
     * come before them in the asset. Returns true only when a picture or picture area was added. A
     * solution tag or an unknown tag returns false.
     */
    private boolean parseTagNode(XmlPullParser parser) {
        final String TAG_NAME = parser.getName();

        if (TAG_NAME.equalsIgnoreCase("solution")) {
            return parseSolutionTagNode(parser, mCurrentSolution);
        } else if (TAG_NAME.equalsIgnoreCase("picture")) {
            final Picture picture = parsePictureTagNode(parser);

            if (picture != null) {
                // -2 means the picture takes the solution's size
                if (picture.getWidth() == -2.0F) {
                    picture.setWidth(mCurrentSolution.getWidth());
                }

                if (picture.getHeight() == -2.0F) {
                    picture.setHeight(mCurrentSolution.getHeight());
                }

                mCurrentSolution.addPicture(picture);
            }

            return picture != null;
        } else if (TAG_NAME.equalsIgnoreCase("pictureArea")) {
            // The builder's result is cast to PictureArea. Only the width is copied from the
            // solution; the height stays as the area parser set it.
            PictureArea pictureArea = (PictureArea) parsePictureAreaTagNode(parser);

            if (pictureArea != null) {
                pictureArea.setWidth(mCurrentSolution.getWidth());

                mCurrentSolution.addPicture(pictureArea);
            }

            return pictureArea != null;
        }

        return false;
    }

    /**
     * Rebuilds all eleven lists from scratch, so repeated calls do not pile up paths, then reads
     * resources.xml. If the file cannot be opened or parsing fails part way, the result holds
     * whatever was collected, possibly nothing. The combined list keeps the category order
     * template, poster, join, free, clip, filter, blur, mosaic, doodle, face beauty, done.
     */
    public List<String> parseSolutionList() {
        mTemplateSolutionList = new LinkedList<String>();
        mPosterSolutionList = new LinkedList<String>();
        mJoinSolutionList = new LinkedList<String>();
        mFreeSolutionList = new LinkedList<String>();
        mClipSolutionList = new LinkedList<String>();
        mFilterSolutionList = new LinkedList<String>();
        mBlurSolutionList = new LinkedList<String>();
        mMosaicSolutionList = new LinkedList<String>();
        mDoodleSolutionList = new LinkedList<String>();
        mFaceBeautySolutionList = new LinkedList<String>();
        mDoneSolutionList = new LinkedList<String>();

        final XmlPullParser PARSER = this.open("resources.xml");

        if (PARSER != null) {
            parseSolutionListNode(PARSER);
            // close is paired with a successful open only.
            this.close();
        }

        final List<String> SOLUTION_LIST = new LinkedList<String>();

        SOLUTION_LIST.addAll(mTemplateSolutionList);
        SOLUTION_LIST.addAll(mPosterSolutionList);
        SOLUTION_LIST.addAll(mJoinSolutionList);
        SOLUTION_LIST.addAll(mFreeSolutionList);
        SOLUTION_LIST.addAll(mClipSolutionList);
        SOLUTION_LIST.addAll(mFilterSolutionList);
        SOLUTION_LIST.addAll(mBlurSolutionList);
        SOLUTION_LIST.addAll(mMosaicSolutionList);
        SOLUTION_LIST.addAll(mDoodleSolutionList);
        SOLUTION_LIST.addAll(mFaceBeautySolutionList);
        SOLUTION_LIST.addAll(mDoneSolutionList);

        return SOLUTION_LIST;
    }

    /**
     * Returns the Solution from the last onParse, or null if that parse failed or none has run.
     */
    @Override
    public Solution getResult() {
        return mCurrentSolution;
    }

    /**
     * Starts a fresh Solution, then feeds every START_TAG of the document to parseTagNode until
     * END_DOCUMENT. Any XmlPullParserException or IOException discards the partial solution and
     * returns null, after logging it with the asset from getCurrentAsset.
     */
    @Override
    public Solution onParse(XmlPullParser parser) {
        mCurrentSolution = new Solution();
        int next;

        do {
            try {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    parseTagNode(parser);
                }
                next = parser.next();
            } catch (final XmlPullParserException ex) {
                Debugger.printTrace(TAG, "A XmlPullParserException occurs during parsing solution " + getCurrentAsset(), ex);
                mCurrentSolution = null;
                break;
            } catch (final IOException ex) {
                Debugger.printTrace(TAG, "An IOException occurs during parsing solution " + getCurrentAsset(), ex);
                mCurrentSolution = null;
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);

        return mCurrentSolution;
    }

    /**
     * Narrows the base class result to Solution so that callers need no cast.
     */
    @Override
    public Solution parse(String assetPath) {
        return (Solution) super.parse(assetPath);
    }

    /**
     * These getters return the live lists from the last parseSolutionList call, not copies. Before
     * the first call they return null.
     */
    public List<String> getBlurSolutionList() {
        return mBlurSolutionList;
    }

    public List<String> getClipSolutionList() {
        return mClipSolutionList;
    }

    public List<String> getDoneSolutionList() {
        return mDoneSolutionList;
    }

    public List<String> getDoodleSolutionList() {
        return mDoodleSolutionList;
    }

    public List<String> getFaceBeautySolutionList() {
        return mFaceBeautySolutionList;
    }

    public List<String> getFilterSolutionList() {
        return mFilterSolutionList;
    }

    public List<String> getFreeSolutionList() {
        return mFreeSolutionList;
    }

    public List<String> getJoinSolutionList() {
        return mJoinSolutionList;
    }

    public List<String> getMosaicSolutionList() {
        return mMosaicSolutionList;
    }

    public List<String> getPosterSolutionList() {
        return mPosterSolutionList;
    }

    public List<String> getTemplateSolutionList() {
        return mTemplateSolutionList;
    }
}
