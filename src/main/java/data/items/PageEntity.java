/*
 * Carries the fields of one page as a plain mutable bean for the synchronization model. Each
 * overridden getter returns exactly what its setter last stored, with no validation, copying or
 * conversion of its own. Callers fill it through the setters and read it back through the
 * SynchronizablePage methods.
 */
package data.items;

import net.elnefen.common.synchronization.model.SynchronizableData;
import net.elnefen.common.synchronization.model.SynchronizablePage;

/**
 * An entity of the SynchronizableCourse module (Page).
 */
public class PageEntity extends SynchronizableData implements SynchronizablePage {

    private int number;
    /**
     * The text fields accept null and empty values unchanged; nothing here checks type or
     * contentType against a set of allowed values.
     */
    private String type;
    private String contentType;
    private String name;
    private String tag;
    private String level;
    private String keywords;
    /**
     * An int, so a page whose lockedBy was never set reads 0 rather than null.
     */
    private int lockedBy;
    /**
     * Reads false until setDisabled(true) is called.
     */
    private boolean disabled;

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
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
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getLevel() {
        return level;
    }

    @Override
    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String getKeywords() {
        return keywords;
    }

    @Override
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getLockedBy() {
        return lockedBy;
    }

    @Override
    public void setLockedBy(int lockedBy) {
        this.lockedBy = lockedBy;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
