package net.elnefen.common.synchronization.model;

/**
 * A table of contents of a course; its nodes refer to it by number.
 */
public interface SynchronizableTree extends Synchronizable {

	String getGuid();
	void setGuid(String guid);

	/**
	 * Matched by SynchronizableTreeNode.getTreeNumber, so nodes follow this number.
	 */
	int getNumber();
	void setNumber(int number);

	String getName();
	void setName(String name);

	boolean isDefault();
	void setDefault(boolean isDefault);

	String getType();
	void setType(String type);
}
