package data;

import android.content.Context;

import com.coloros.screenshot.common.core.ScreenshotComponent;

import app.log.MediaFile;

import java.io.File;

/**
 * Path of a movie-shot capture. The JPEG waits in the app's cache folder under its final name
 * until moveTo points it at the gallery folder it is saved into.
 */
public class MovieShotPathInfo extends MediaFile {

    public MovieShotPathInfo(ScreenshotComponent host, String destFolder, String namePrefix, String suffix) {
        super(host, destFolder, namePrefix, suffix);
        if (fileName != null) {
            Context context = host.getContext();
            File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            absolutePath = new File(cacheDir, fileName).getAbsolutePath();
        }
    }

    @Override
    public String getExtension() {
        return ".jpg";
    }

    public void moveTo(File target, String folder) {
        absolutePath = target.getAbsolutePath();
        relativePath = buildRelativePath(folder);
    }
}
