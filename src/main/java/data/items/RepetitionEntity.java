/*
 * Mutable holder for one item's repetition record passed through the SynchronizableRepetition
 * interface. Each getter returns what its setter last stored, without validation.
 * RepetitionsSubDao creates these from Items rows and copies the scheduling columns one to one, so
 * the meaning of each field follows its column.
 */
package data.items;

import java.util.Date;

import net.elnefen.common.synchronization.model.SynchronizableRepetition;

/**
 * An entity of the SynchronizableCourse module (Repetition).
 */
public class RepetitionEntity implements SynchronizableRepetition {

    /**
     * Course GUID, read and written through getCourseId and setCourseId.
     */
    private String guid;
    private int pageNumber;
    /**
     * RepetitionsSubDao builds this Date from the item's LastRepetition value through DateInDays.
     */
    private Date lastRepetition;
    /**
     * Copied from the NewInterval column; rows returned by RepetitionsSubDao.getAllRepetitions
     * always have it above 0.
     */
    private int interval;
    /**
     * Set by comparing the item's Status with the DISMISSED status value.
     */
    private boolean dismissed;
    /**
     * Copied unchanged from the AFactor column; uFactor likewise comes from UFactor.
     */
    private float aFactor;
    private float uFactor;
    /**
     * Backs getEstimatedFi and setEstimatedFi; the capitalised field spelling differs from the
     * accessor names, and expectedFI below follows the same pattern.
     */
    private float estimatedFI;
    private float expectedFI;
    /**
     * Float copied from the NormalizedGrade column.
     */
    private float normalizedGrade;
    /**
     * Filled from the column named RepetitionsCategory, which has a plural s that this field
     * lacks.
     */
    private int repetitionCategory;
    /**
     * firstGrade, lapses and repetitions are integers copied from the columns of the same names.
     */
    private int firstGrade;
    private int lastGrade;
    private int lapses;
    private int repetitions;
    /**
     * Kept as a single String; no list structure is imposed here.
     */
    private String previousIntervals;
    /**
     * Modification time as a Date, returned as the same reference it was set with.
     */
    private Date modified;

    @Override
    public String getCourseId() {
        return guid;
    }

    @Override
    public void setCourseId(String guid) {
        this.guid = guid;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public Date getLastRepetition() {
        return lastRepetition;
    }

    @Override
    public void setLastRepetition(Date date) {
        this.lastRepetition = date;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public float getAFactor() {
        return aFactor;
    }

    @Override
    public void setAFactor(float aFactor) {
        this.aFactor = aFactor;
    }

    @Override
    public float getUFactor() {
        return uFactor;
    }

    @Override
    public void setUFactor(float uFactor) {
        this.uFactor = uFactor;
    }

    @Override
    public float getEstimatedFi() {
        return estimatedFI;
    }

    @Override
    public void setEstimatedFi(float estimatedFi) {
        this.estimatedFI = estimatedFi;
    }

    @Override
    public float getExpectedFi() {
        return expectedFI;
    }

    @Override
    public void setExpectedFi(float expectedFi) {
        this.expectedFI = expectedFi;
    }

    @Override
    public float getNormalizedGrade() {
        return normalizedGrade;
    }

    @Override
    public void setNormalizedGrade(float normalizedGrade) {
        this.normalizedGrade = normalizedGrade;
    }

    @Override
    public int getRepetitionCategory() {
        return repetitionCategory;
    }

    @Override
    public void setRepetitionCategory(int repetitionCategory) {
        this.repetitionCategory = repetitionCategory;
    }

    @Override
    public int getFirstGrade() {
        return firstGrade;
    }

    @Override
    public void setFirstGrade(int firstGrade) {
        this.firstGrade = firstGrade;
    }

    @Override
    public int getLastGrade() {
        return lastGrade;
    }

    @Override
    public void setLastGrade(int lastGrade) {
        this.lastGrade = lastGrade;
    }

    @Override
    public int getLapses() {
        return lapses;
    }

    @Override
    public void setLapses(int lapses) {
        this.lapses = lapses;
    }

    @Override
    public int getRepetitions() {
        return repetitions;
    }

    @Override
    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    @Override
    public String getPreviousIntervals() {
        return previousIntervals;
    }

    @Override
    public void setPreviousIntervals(String previousIntervals) {
        this.previousIntervals = previousIntervals;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    @Override
    public void setModified(Date modified) {
        this.modified = modified;
    }
}
