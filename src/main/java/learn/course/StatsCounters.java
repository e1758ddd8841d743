package learn.course;

/**
 * Adds four integer counters to the memorized/total pair. add sums every counter of another
 * instance into this one, and the pair is summed through super.add.
 */
public class StatsCounters extends StatsMemorized
  {

    public int todayReps;
    public int exercises;
    public int outstandingReps;

    public int inactive;

    public void add(StatsCounters c)
      {
        super.add(c);
        exercises += c.exercises;
        inactive += c.inactive;
        todayReps += c.todayReps;
        outstandingReps += c.outstandingReps;
      }

  }
