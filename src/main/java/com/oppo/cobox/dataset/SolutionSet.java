/*
 * Keeps a registry of Solutions: one master list of every added solution, plus one list per
 * Solution.Type category, so a category lookup needs no scan. Each add method appends to the
 * master list and to one category list while holding the instance lock. addSolution picks the
 * category from the solution's own type, while the typed add methods ignore the type. The
 * frame-count queries filter template and poster solutions by their number of MASK pictures.
 * Getters hand out the live lists, not copies.
 */
package com.oppo.cobox.dataset;

import com.oppo.cobox.render.Picture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SolutionSet<T extends Solution> {
	/**
	 * Every solution added, in insertion order; the category lists below hold subsets of it.
	 * Adding the same object twice lists it twice.
	 */
	private List<Solution>		mSolutions			= null;
	private List<Solution>		mTemplateSolutions	= null;
    private List<Solution>      mPosterSolutions    = null;
	private List<Solution>		mJoinSolutions		= null;
	private List<Solution>		mFreeSolutions		= null;
	private List<Solution>		mClipSolutions		= null;
	private List<Solution>		mFilterSolutions	= null;
	private List<Solution>		mBlurSolutions		= null;
	private List<Solution>		mMosaicSolutions	= null;
	private List<Solution>		mDoodleSolutions	= null;
	private List<Solution>		mFaceBeautySolutions	= null;
	private List<Solution>		mDoneSolutions		= null;

	public SolutionSet() {
		mSolutions = new ArrayList<Solution>();
        mTemplateSolutions = new ArrayList<Solution>();
        mPosterSolutions = new ArrayList<Solution>();
		mJoinSolutions = new ArrayList<Solution>();
		mFreeSolutions = new ArrayList<Solution>();

		mClipSolutions = new ArrayList<Solution>();
		mFilterSolutions = new ArrayList<Solution>();
		mBlurSolutions = new ArrayList<Solution>();
		mMosaicSolutions = new ArrayList<Solution>();
		
		mDoodleSolutions = new ArrayList<Solution>();
		mFaceBeautySolutions = new ArrayList<Solution>();
		mDoneSolutions = new ArrayList<Solution>();
	}

	/**
	 * Typed adds file the solution under the named category without checking getType(), so a
	 * solution of another type still lands here.
	 */
	public synchronized void addDoneSolution(Solution solution) {
		mSolutions.add(solution);
		mDoneSolutions.add(solution);
	}

	public synchronized void addDoodleSolution(Solution solution) {
		mSolutions.add(solution);
		mDoodleSolutions.add(solution);
	}

	public synchronized void addFreeSolution(Solution solution) {
		mSolutions.add(solution);
		mFreeSolutions.add(solution);
	}

	public synchronized void addJoinSolution(Solution solution) {
		mSolutions.add(solution);
		mJoinSolutions.add(solution);
	}

    public synchronized void addPosterSolution(Solution solution) {
        mSolutions.add(solution);
        mPosterSolutions.add(solution);
    }

	/**
	 * An UNDEFINE type matches no case and goes only to the master list; DONE falls through to the
	 * default break and is stored once.
	 */
	public synchronized void addSolution(Solution solution) {
		mSolutions.add(solution);
		switch (solution.getType()) {
            case TEMPLATE:
                mTemplateSolutions.add(solution);
                break;
            case POSTER:
                mPosterSolutions.add(solution);
                break;
            case JOIN:
                mJoinSolutions.add(solution);
                break;
            case FREE:
                mFreeSolutions.add(solution);
                break;
            case CLIP:
                mClipSolutions.add(solution);
                break;
            case FILTER:
                mFilterSolutions.add(solution);
                break;
            case BLUR:
                mBlurSolutions.add(solution);
                break;
            case MOSAIC:
                mMosaicSolutions.add(solution);
                break;
            case DOODLE:
                mDoodleSolutions.add(solution);
                break;
            case FACE_BEAUTY:
                mFaceBeautySolutions.add(solution);
                break;
            case DONE:
                mDoneSolutions.add(solution);
            default:
                break;
        }
	}

	public synchronized void addTemplateSolution(Solution solution) {
		mSolutions.add(solution);
		mTemplateSolutions.add(solution);
	}

	/**
	 * Empties the master list and every category list together, so no category keeps a solution
	 * the master list lacks.
	 */
	public void clear() {
		mSolutions.clear();
		mTemplateSolutions.clear();
        mPosterSolutions.clear();
        mJoinSolutions.clear();
        mFreeSolutions.clear();
        mClipSolutions.clear();
        mFilterSolutions.clear();
        mBlurSolutions.clear();
        mMosaicSolutions.clear();
        mDoodleSolutions.clear();
        mFaceBeautySolutions.clear();
        mDoneSolutions.clear();
	}

	public List<Solution> getAllSolutions() {
		return mSolutions;
	}

	public List<Solution> getFreeSolutions() {
		return mFreeSolutions;
	}

	public List<Solution> getJointSolutions() {
		return mJoinSolutions;
	}

    public List<Solution> getPosterSolutions() {
        return mPosterSolutions;
    }

	public List<Solution> getTemplateSolutions() {
        return mTemplateSolutions;
    }

    /**
     * Builds a new list. Template and poster solutions are kept only if their MASK picture count
     * equals frames; free, join and undefined solutions are always kept; editor types such as CLIP
     * or DONE are left out. For frames = 2, a template with two MASK pictures is kept and one with
     * three is not.
     */
    public List<Solution> getAllSolutions(int frames) {
        List<Solution> mList = new ArrayList<Solution>();
		for (Solution s : mSolutions) {
            switch (s.getType()) {
                case TEMPLATE:
                case POSTER:
				if (frames == s.getPictures(Picture.Type.MASK).size()) {
                        mList.add(s);
                    }
                    break;
                case FREE:
                case JOIN:
                case UNDEFINE:
                    mList.add(s);
                default:
                    break;
            }
        }
        return mList;
    }

	public List<Solution> getFreeSolutions(int frames) {
		return mFreeSolutions;
	}

	public List<Solution> getJointSolutions(int frames) {
		return mJoinSolutions;
	}

    /**
     * Scans only the poster list, so a poster solution with three MASK pictures matches frames = 3
     * and no other value.
     */
    public List<Solution> getPosterSolutions(int frames) {
        List<Solution> mList = new ArrayList<Solution>();
        for (Solution s : mPosterSolutions) {
            if (frames == s.getPictures(Picture.Type.MASK).size()) {
                mList.add(s);
            }
        }
        return mList;
    }

	/**
	 * Uses the same MASK-count match as the poster query, over the template list only.
	 */
	public List<Solution> getTemplateSolutions(int frames) {
        List<Solution> mList = new ArrayList<Solution>();
        for (Solution s : mTemplateSolutions) {
            if (frames == s.getPictures(Picture.Type.MASK).size()) {
                mList.add(s);
            }
        }
        return mList;
    }

	public int getAllSolutionSize() {
		return mSolutions.size();
	}

	public List<Solution> getBlurSolutions() {
		return mBlurSolutions;
	}

	public List<Solution> getClipSolitions() {
		return mClipSolutions;
	}
	
	public int getDoneSolutionSize() {
		return mDoneSolutions.size();
	}
	
	public List<Solution> getDoneSolutions() {
		return mDoneSolutions;
	}
	
	public int getDoodleSolutionSize() {
		return mDoodleSolutions.size();
	}
	
	public List<Solution> getDoodleSolutions() {
		return mDoodleSolutions;
	}

	public List<Solution> getFaceBeautySolutions() {
		return mFaceBeautySolutions;
	}

	public List<Solution> getFilterSolutions() {
		return mFilterSolutions;
	}

	public int getFreeSolutionSize() {
		return mFreeSolutions.size();
	}

	public int getJointSolutionSize() {
		return mJoinSolutions.size();
	}

	public List<Solution> getMosaicSolutions() {
		return mMosaicSolutions;
	}

	public int getPosterSolutionSize() {
		return mPosterSolutions.size();
	}

	public int getTemplateSolutionSize() {
        return mTemplateSolutions.size();
    }

	/**
	 * True when nothing has been added since construction or since the last clear().
	 */
	public boolean isEmpty() {
		return mSolutions == null ? true : mSolutions.isEmpty();
	}

	/**
	 * Iterates the live master list, so adding a solution during iteration can make ArrayList's
	 * fail-fast iterator throw ConcurrentModificationException.
	 */
	public Iterator<Solution> iterator() {
		return mSolutions.iterator();
	}
}
