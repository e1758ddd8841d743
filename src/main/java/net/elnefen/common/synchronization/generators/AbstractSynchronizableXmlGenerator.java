package net.elnefen.common.synchronization.generators;

import java.util.Date;

import net.elnefen.common.synchronization.SynchronizationContext;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Base of the generators: the date formats the parsers read back.
 */
public abstract class AbstractSynchronizableXmlGenerator implements SynchronizableXmlGenerator {

    /**
     * Read on every getModified call, so offset changes in the context take effect at once.
     */
    private SynchronizationContext context;

    public AbstractSynchronizableXmlGenerator(SynchronizationContext context) {
        this.context = context;
    }

    /**
     * ISO date-time without millis in server time: the clientServerOffset is taken off, as
     * SynchronizationParser.dateTime adds it back. Entities that never set their modified date
     * (null) are written as modified now, so an attribute value is always there.
     */
    protected String getModified(Date modified) {
        long time = modified == null ? System.currentTimeMillis() : modified.getTime();
        // Milliseconds, as it is subtracted from epoch millis. For example, 12:00:05 UTC with an
        // offset of 5000 is printed as 12:00:00Z.
        int offset = context.getInt(SynchronizationContext.CONTEXT_CLIENT_SERVER_OFFSET);
        // The UTC zone gives a trailing Z whatever the default zone is. Millis are left out, not
        // rounded.
        return ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().print(time - offset);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the local time zone with no offset, as
     * SynchronizationParser.dateTimeWithoutTimeZone reads it.
     */
    protected String getDateWithoutOffset(Date date) {
        // No zone is set on the formatter, so the JVM default zone applies. A null date throws.
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(date.getTime());
    }
}
