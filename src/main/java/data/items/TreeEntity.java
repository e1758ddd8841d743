/*
 * Holds one tree's fields as a plain mutable bean. Each getter returns what its setter last
 * stored, with no checks, so guid, name and type stay null and number stays 0 until set.
 */
package data.items;

import net.elnefen.common.synchronization.model.SynchronizableData;
import net.elnefen.common.synchronization.model.SynchronizableTree;

/**
 * An entity of the SynchronizableCourse module (Tree).
 */
public class TreeEntity extends SynchronizableData implements SynchronizableTree {

    /**
     * Kept as a String; nothing here checks its format or uniqueness.
     */
    private String guid;
    private int number;
    private String name;
    /**
     * Named isDefault to match the interface's isDefault/setDefault pair; reads false until set.
     */
    private boolean isDefault;
    private String type;

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
