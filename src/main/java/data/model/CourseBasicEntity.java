package data.model;

/**
 * Guid and title of a local course, with its state in the migration list; the id is not kept.
 * The guid on the server (guidCom) is the local guid.
 */
public class CourseBasicEntity {

    private final String guid;
    private final String title;
    /**
     * Both flags start false; only their setters change them.
     */
    private boolean available;
    private boolean isPrivate;

    public CourseBasicEntity(long id, String guid, String title) {
        this.guid = guid;
        this.title = title;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Returns the local guid field; no separate server value is held.
     */
    public String getGuidCom() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
