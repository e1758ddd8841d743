/*
 * Holds one node's five int fields as a plain mutable bean; each getter returns what its setter
 * last stored, and every field reads 0 until set.
 */
package data.items;

import net.elnefen.common.synchronization.model.SynchronizableData;
import net.elnefen.common.synchronization.model.SynchronizableTreeNode;

/**
 * An entity of the SynchronizableCourse module (TreeNode).
 */
public class TreeNodeEntity extends SynchronizableData implements SynchronizableTreeNode {

    private int depth;
    /**
     * Stored as a bare int; nothing here ties it to a tree record.
     */
    private int treeNumber;
    /**
     * lt and rt are stored as given; nothing here checks that lt is below rt or that depth agrees
     * with them.
     */
    private int lt;
    private int rt;
    private int pageNumber;

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public int getTreeNumber() {
        return treeNumber;
    }

    @Override
    public void setTreeNumber(int treeNumber) {
        this.treeNumber = treeNumber;
    }

    @Override
    public int getLt() {
        return lt;
    }

    @Override
    public void setLt(int lt) {
        this.lt = lt;
    }

    @Override
    public int getRt() {
        return rt;
    }

    @Override
    public void setRt(int rt) {
        this.rt = rt;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
