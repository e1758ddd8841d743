package net.elnefen.common.synchronization.model;

/**
 * A node of a tree stored as a nested set: lt and rt bound the node's subtree.
 */
public interface SynchronizableTreeNode extends Synchronizable {

	int getDepth();
	void setDepth(int depth);

	int getTreeNumber();
	void setTreeNumber(int treeNumber);

	/**
	 * Nested set: descendants' lt and rt lie between the node's own, e.g. root 1..6 holds 2..3 and
	 * 4..5.
	 */
	int getLt();
	void setLt(int lt);

	int getRt();
	void setRt(int rt);

	int getPageNumber();
	void setPageNumber(int pageNumber);
}
