/*
 * Supplies a value of type T from the keyframe state it is given.
 */
package keyframe;

public interface ValueProvider<T> {
	
	public T getValue(BaseScreenshotState<T> keyframe);
	
}
