/*
 * One captured shot: its ShotPool of frame and bitmaps, its own edit list, the rotation it was
 * taken at, and patch, compare, bottom, hidden and ready flags. ShotQueue and ShotHistory hold
 * these and call release to recycle the pool, while copy builds a shot with its own pool and
 * edits.
 */
package app.shot.cache;

import app.log.AppLog;
import app.edit.EditList;

import app.cache.BitmapData;

public class Shot
{
    /**
     * Each shot has its own list; addEdits appends into it instead of replacing it.
     */
    private final EditList editList = new EditList();
    private final ShotPool owner;
    private final int rotation;
    private boolean patch;
    private boolean compare;
    private boolean bottom;
    private boolean hidden;
    private boolean ready;

    public Shot(ShotPool pool, EditList edits, int rotation, boolean patch, boolean compare)
    {
        this.compare = false;
        this.patch = false;
        this.bottom = false;
        this.hidden = false;
        this.ready = false;

        this.owner = pool;
        this.editList.setTag("Shot");
        // A null edits argument leaves the list empty.
        addEdits(edits);

        this.rotation = rotation;
        setPatch(patch);
        setCompare(compare);
    }

    /**
     * Deep enough to survive release() of the original: new pool with a copied frame and
     * copied edits, but the pool starts without bitmaps, and bottom, hidden and ready reset to
     * false.
     */
    public Shot copy() {
        BitmapData frame = this.owner.getFrame();
        ShotPool pool2 = new ShotPool(frame.copy());

        EditList edits = new EditList();
        edits.append(this.editList);

        Shot copy = new Shot(pool2, edits, this.rotation, this.patch, this.compare);

        return copy;
    }

    public String getLabel() {
        StringBuilder sb = new StringBuilder();

        // Example: rotation 3 with patch set gives "3.5"; without patch it gives "3".
        sb.append(this.rotation);

        if (this.patch) {
            sb.append(".5");
        }

        return sb.toString();
    }

    public void logShot(AppLog.LogCategory category, String tag, String method)
    {
        AppLog.logVerbose(category, tag, method +
                " ["+getLabel()+"] : bottom="+this.bottom+
                " : patch="+this.patch +" : compare="+(this.compare==false)+"\n");
        // After the flag line, the edit list logs its own entries under the same category and tag.
        this.editList.logEdits(category, tag);
    }

    public void release() {
        // A shot with no pool has nothing to recycle, so release then does nothing.
        if (this.owner != null) {
            this.owner.recycleAll();
        }
    }

    /**
     * The shot as a scroll result: the shot itself, so flags and edits set on it later are seen
     * by the result queue too.
     */
    public Shot getResult() {
        return this;
    }

    public EditList getEdits() {
        return this.editList;
    }

    public ShotPool getOwner() {
        return this.owner;
    }

    public boolean isBottom() {
        return this.bottom;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isPatch() {
        return this.patch;
    }

    public boolean isCompare() {
        return this.compare;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPatch(boolean patch) {
        this.patch = patch;
    }

    public void addEdits(EditList edits) {
        if (edits != null) {
            this.editList.append(edits);
        }
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }
}
