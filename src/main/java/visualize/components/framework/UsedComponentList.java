package visualize.components.framework;

import java.util.ArrayList;

import visualize.components.SfxComponent;

/**
 * The components of the page rendered last, in page order.
 */
public class UsedComponentList extends ArrayList<AnyComponent> {

    public AnyComponent find(String elementId) {
        for (AnyComponent c : this)
            if (c.elementId != null && c.elementId.equals(elementId))
                return c;
        return null;
    }

    public AnyComponent find(int compId) {
        for (AnyComponent c : this)
            if (c.compId == compId)
                return c;
        return null;
    }

    /** compId of the sound after compId (the first one when compId is not on the page), or -1. */
    public int getNextSfx(int compId) {
        return neighbourSfx(compId, 1);
    }

    /** compId of the sound before compId (the first one when compId is not on the page), or -1. */
    public int getPrevSfx(int compId) {
        return neighbourSfx(compId, -1);
    }

    private int neighbourSfx(int compId, int step) {
        // When compId is not on the page, find gives null and i comes out negative.
        int i = indexOf(find(compId));
        if (i < 0) {
            // Start before the first element and search forward, also for the previous sound, so
            // the first sound on the page is found.
            i = -1;
            step = 1;
        }
        for (i += step; i >= 0 && i < size(); i += step)
            if (get(i) instanceof SfxComponent)
                return get(i).compId;
        return -1;
    }

    /** True when any component takes an answer. */
    public boolean isInteractive() {
        for (AnyComponent c : this)
            if (c.isInteractive())
                return true;
        return false;
    }
}
