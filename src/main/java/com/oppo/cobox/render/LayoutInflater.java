/*
 * Builds an editor page from a Solution. preInflater resets the solution, creates a clip, doodle
 * or done page according to the solution's type, wires it to the engine and the solution, and adds
 * the solution's pictures with photos assigned. It then runs the inflate hook and sizes the page
 * to the solution. inflater afterwards hands the solution to the task manager's solution loader.
 */
package com.oppo.cobox.render;

import android.content.Context;

import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.view.PhotoPicture;
import com.oppo.photoeditor.view.AbsPhotoEditorPage;
import com.oppo.photoeditor.view.ClipPage;
import com.oppo.photoeditor.view.DonePage;
import com.oppo.photoeditor.view.DoodlePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayoutInflater {

	private LayoutInflater() {

	}

	/**
	 * Gives photos from the shared photo set, in iteration order, to MASK pictures only, one photo
	 * each. With three masks and two photos, the third mask keeps whatever photo it already had.
	 * Every picture is added to the layout, whatever its type.
	 */
	private void fillFixedLayoutPhotoes(CoBox engine, Solution solution,
			FixedLayout layout) {
		Iterator<Photo> iterator = DataManager.getInstance().getPhotoSet().iterator();
		if (iterator != null) {
			List<Picture> pictures = solution.getPictures();
			for (Picture picture : pictures) {
				if (picture.getType() == com.oppo.cobox.render.Picture.Type.MASK
						&& iterator.hasNext()) {
					Photo photo = iterator.next();
					picture.getPictureDrum().mPhoto = photo;
				}

				layout.addRenderable(picture);
			}
		}
	}

	/**
	 * Wraps each photo in a PhotoPicture keyed by its file path. It then stretches each horizontal
	 * or vertical area across the solution width and gives them all the same list.
	 */
	private void fillScrollLayoutPhotoes(CoBox engine, Solution solution,
			ScrollLayout layout) {
		float width = solution.getWidth();

		List<Photo> photoSet = DataManager.getInstance().getPhotoSet()
				.getPhotoList();
		Picture pic = null;

		List<Picture> photoPictureSet = new ArrayList<Picture>();
		for (Photo photo : photoSet) {
			pic = new PhotoPicture(engine.getContext(), photo);
			pic.setID(photo.mFilePath.getPath());
			pic.setParent(engine);
			photoPictureSet.add(pic);
		}

		List<Picture> pictures = solution.getPictures();
		for (Picture picture : pictures) {
			layout.addRenderable(picture);
			if (picture.getType() == com.oppo.cobox.render.Picture.Type.HORIZONTAL
					|| picture.getType() == com.oppo.cobox.render.Picture.Type.VERTICAL) {
				PictureArea pictureArea = (PictureArea) picture;
				pictureArea.getTransform().mTranslate.left = 0;
				pictureArea.getTransform().mTranslate.right = width;
				pictureArea.setPhotoPictureSet(photoPictureSet);
			}
		}

	}

	public static Layout inflater(CoBox engine, Solution solution) {
		Layout ret = preInflater(engine, solution);
		DataManager.getInstance().getTaskManager().launchSolutionLoader(solution);
		return ret;
	}

	private static Layout preInflater(CoBox engine, Solution solution) {
		LayoutInflater inflater = new LayoutInflater();
		AbsPhotoEditorPage ret = null;

		if (solution == null) {
			return ret;
		}
		
		solution.reset();
		Context context = engine.getContext();
		switch (solution.getType()) {
		case CLIP:
			ret = new ClipPage(context);
			// setCoBox comes before filling, so the gesture recognizer exists when the pictures
			// are added and registered.
			ret.setCoBox(engine);
			ret.setSolutionRef(solution);
			ret.setSolutionName(solution.getID());
			inflater.fillFixedLayoutPhotoes(engine, solution, ret);
			// finishInflate runs after the children are added, so onInflatedCompleted sees all of
			// them.
			ret.finishInflate();
			break;
		case DOODLE:
			ret = new DoodlePage(context);
			ret.setCoBox(engine);
			ret.setSolutionRef(solution);
			ret.setSolutionName(solution.getID());
			inflater.fillFixedLayoutPhotoes(engine, solution, ret);
			ret.finishInflate();
			break;
		case DONE:
			ret = new DonePage(context);
			ret.setCoBox(engine);
			ret.setSolutionRef(solution);
			ret.setSolutionName(solution.getID());
			inflater.fillFixedLayoutPhotoes(engine, solution, ret);
			ret.finishInflate();
			break;
		default:
			break;
		}

		// set page layout size
		Transform transform = ret.getTransform();
		// The page's translate rectangle spans the solution size from the origin; for example, a
		// 1080 by 1920 solution gives 0,0 to 1080,1920.
		transform.mTranslate.left = 0;
		transform.mTranslate.top = 0;
		transform.mTranslate.right = solution.getWidth();
		transform.mTranslate.bottom = solution.getHeight();

		return ret;
	}
}
