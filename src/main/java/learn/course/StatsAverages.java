/*
 * Extends the counters with a subscription date and four float averages, which the inherited add
 * leaves unchanged.
 */
package learn.course;

import java.util.Date;

public class StatsAverages extends StatsCounters
  {

    public Date subscribed;

    public float avgFI;
    public float avgInterval;
    public float requestedFI;
    public float avgRepsPerDay;

  }
