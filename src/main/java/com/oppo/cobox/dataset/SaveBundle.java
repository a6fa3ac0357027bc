/*
 * Holds one Solution reference: saveCurrentSolution stores it, getCurrentSolution returns it, and
 * it is null until the first save.
 */
package com.oppo.cobox.dataset;

public class SaveBundle {
	private Solution	mCurrentSolution	= null;

	public final Solution getCurrentSolution() {
		return mCurrentSolution;
	}

	public final void saveCurrentSolution(Solution solution) {
		mCurrentSolution = solution;
	}
}
