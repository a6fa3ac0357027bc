/*
 * Process-wide singleton holding one shared FileData callback. The instance is built when the
 * nested holder class is first initialized, on the first getInstance call.
 */
package screenshot.longshot;

import app.log.FileData;

public class LongshotHolder {
    private FileData callback = null;
    private LongshotHolder(){
    }

    private static class SingletonHolder{
        private static LongshotHolder instance = new LongshotHolder();
    }

    public static LongshotHolder getInstance() {
        return SingletonHolder.instance;
    }

    public FileData getCallback() {
        return callback;
    }

    public void setCallback(FileData callback) {
        this.callback = callback;
    }

    /**
     * After clearing, getCallback returns null until setCallback runs again.
     */
    public void clearCallback(){
        this.callback = null;
    }
}
