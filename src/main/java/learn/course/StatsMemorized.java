/*
 * Counts memorized items against a total, sums those counts across instances with add, and prints
 * them as a percentage.
 */
package learn.course;

public class StatsMemorized
  {

    public int memorized;
    public int total;

    @Override
    public String toString()
      {
        // A zero total is handled first to avoid a 0/0 float division. Otherwise 3 of 8 gives
        // "37.5%", 9 of 8 is capped at "100.0%", and the decimal separator follows the default
        // locale.
        return total == 0
             ? "0%"
             : String.format("%.1f%%", Math.min(100f * memorized / total, 100f));
      }

    public String toLongString()
      {
        return total == 0
             ? "0% (0 / 0)"
             : String.format("%.1f%% (%d / %d)", Math.min(100f * memorized / total, 100f), memorized, total);
      }

    public void add(StatsMemorized m)
      {
        memorized += m.memorized;
        total += m.total;
      }

  }
