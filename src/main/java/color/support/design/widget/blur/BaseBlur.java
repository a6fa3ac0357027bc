/*
 * Base for blur implementations: holds the fixed blur config and a list of AsyncTasks that
 * release() cancels and then empties.
 */
package color.support.design.widget.blur;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

abstract class BaseBlur implements Blur2 {
    final ColorBlurConfig config;
    final List<AsyncTask> tasks = new LinkedList<>();

    public BaseBlur(ColorBlurConfig config) {
        this.config = config;
    }

    @Override
    public void release() {
        for (AsyncTask task : tasks) {
            // Passing true lets a running task's thread be interrupted.
            task.cancel(true);
        }
        tasks.clear();
    }
}
