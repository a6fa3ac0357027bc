package resources;

import com.lanmenix.talnoren.R;

/**
 * Array resource IDs of the support library copies, taken from the app's R.
 */
public final class ArrayRes {
    public static final int oppo_time_picker_ampm = R.array.oppo_time_picker_ampm;
}
