/*
 * Describes one layout or editor result: an ID, a Type, a pixel size, a thumbnail (path and
 * drawable) and an ordered list of Picture elements. addPicture appends pictures, and
 * getPictures(type) filters them by Picture.Type; getValidPhotoSize builds on that filter. reset()
 * passes the reset to every picture. getPictures() returns the live list, so a caller that changes
 * it changes the solution.
 */
package com.oppo.cobox.dataset;

import android.graphics.drawable.Drawable;

import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.PictureArea;

import java.util.ArrayList;
import java.util.List;

public class Solution {
	/**
	 * Each constant carries a display name, and toString prints that name.
	 */
	public enum Type {
		FREE("FreeCollage"), 
		POSTER("PosterCollage"),
		TEMPLATE("TemplateCollage"),
		JOIN("JoinCollage"),
		CLIP("ClipEditor"),
		FILTER("FilterEditor"),
		BLUR("BlurEditor"),
		MOSAIC("MosaicEditor"),
		DOODLE("DoodleEditor"),
		FACE_BEAUTY("FaceBeautyEditor"),
		DONE("DoneEditor"),
		UNDEFINE("Undefine");
		private String mValue = null;

		private Type(String value) {
			mValue = value;
		}
	}

	private String          mID           = null;
	private Type 			mType = Type.UNDEFINE;
    private int             mWidth        = 0;
    private int             mHeight       = 0;
    private String          mThumbPath    = null;
	private Drawable mThumb     = null;
	private List<Picture> mPictures = new ArrayList<Picture>();

    /**
     * Returns a new list of only the PictureArea instances, in their original order, so editing
     * the result leaves mPictures untouched.
     */
    public List<PictureArea> getPictureAreas() {
		List<PictureArea> mAreas = new ArrayList<PictureArea>();
		for (Picture picture : mPictures) {
			if (picture instanceof PictureArea) {
				mAreas.add((PictureArea) picture);
			}
		}
		return mAreas;
    }

    public List<Picture> getPictures() {
        return mPictures;
    }

	public void reset() {
		for (Picture picture : mPictures) {
			picture.reset();
		}
    }

	public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Solution (\"" + mID + "\")\n");
        buffer.append(" - Type = " + mType.mValue + "\n");
        buffer.append(" - Size = (" + mWidth + ", " + mHeight + ")\n");
        int i = 0;
		for (Picture picture : mPictures) {
            buffer.append(" - Pictures[" + i + "] = " + picture.getClassName() + "\n");
            i++;
        }
        return buffer.toString();
	}

	/**
	 * UNDEFINE means "all" and returns the live list itself. Each listed type gets a new filtered
	 * list: with pictures [MASK, TEXT, MASK] and type MASK, the result has two entries. Any type
	 * not listed returns null.
	 */
	public List<Picture> getPictures(Picture.Type type) {
		switch (type) {
		case UNDEFINE:
			return mPictures;
		case BACKGROUND:
		case FOREGROUND:
		case FRAME:
		case MASK:
		case WIDGET:
		case HEADER:
		case FOOTER:
		case HORIZONTAL:
		case VERTICAL:
		case TEXT:
			List<Picture> list = new ArrayList<Picture>();
			for (Picture picture : mPictures) {
				if (picture.getType() == type) {
					list.add(picture);
				}
			}
			return list;
		default:
			return null;
		}
	}

	public void addPicture(Picture picture) {
        mPictures.add(picture);
    }

	public void clear() {
        mPictures.clear();
    }

	public int getHeight() {
        return mHeight;
    }

	public String getID() {
        return mID;
    }

	/**
	 * Throws IndexOutOfBoundsException when index is outside 0..size-1.
	 */
	public Picture getPicture(int index) {
        return mPictures.get(index);
    }

	public Drawable getThumbDrawable() {
        return mThumb;
    }

	public String getThumbSrcPath() {
        return mThumbPath;
    }

    public Type getType() {
        return mType;
    }
    
    /**
     * Counts MASK pictures rather than loaded photos; a solution with three MASK pictures returns
     * 3.
     */
    public int getValidPhotoSize() {
		List<Picture> list = getPictures(Picture.Type.MASK);
        return list.size();
    }

	public int getWidth() {
        return mWidth;
    }

	public void setHeight(int height) {
        mHeight = height;
    }

	public void setID(String id) {
        mID = id;
    }

	public void setThumbDrawable(Drawable thumb) {
        mThumb = thumb;
    }

	public void setThumbSrcPath(String path) {
        mThumbPath = path;
    }

    public void setType(Type type) {
        mType = type;
    }

	public void setWidth(int width) {
        mWidth = width;
    }
}
