/*
 * Plain data holder for one course record: public fields for identity, languages, links, rights,
 * timestamps, page counts, per-day study settings, font sizes, menu placement and an
 * OptimizationRecord, with no behavior or checks of its own.
 */
package data.model;

import learn.course.OptimizationRecord;

public class CourseEntity {

    public long id;
    public String guid;
    public String path;
    public String title;
    public int langSource;
    public int langTaught;
    public int langTranslations;
    public String boxLink;
    public int version;
    public String rightsOwner;
    public long created;
    public long modified;

    /**
     * Progress counters kept side by side; nothing here keeps pagesDone within totalPages.
     */
    public int pagesDone;
    public int totalPages;

    public long subscribed;
    public long lastSynchro;
    public long lastServerUpdate;
    public long lastFreeDaysUpdate;

    public float requestedFI;
    public int exercisePages;
    public int inactivePages;
    public int today;
    public short todayDone;

    public short flags;
    public short fontSize;
    public short fontSizeQuestion;
    public short fontSizeAnswer;


    public int productId;
    public short menuOrder;
    public String author;
    public String translators;
    public int type;

    public int lastPageNum;
    public short itemsPerDay;
    public int defItemsPerDay;

    public boolean repetitionsLimit;
    public int repetitionsPerDay;
    public int defTemplateId;

    /**
     * Object reference rather than a primitive, so it stays null until a caller assigns it.
     */
    public OptimizationRecord optRecord;
}
