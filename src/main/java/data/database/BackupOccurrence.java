package data.database;

// ##########################################################################
/** Performance of database backups. */
public enum BackupOccurrence implements IToInt
{
  /** Backup every day. */
  EVERY_DAY(0),
  /** Backup every week. */
  EVERY_WEEK(1),
  /** Do not backup. */
  OFF(2);
  
  /**
   * This number is what gets persisted, so existing constants must keep their numbers even if the
   * declaration order changes.
   */
  private int num;
  private BackupOccurrence(int num) {this.num = num;}
  @Override public int toInt() {return num;}
  
  //..........................................................................
  public static BackupOccurrence fromInt(int value)
  {
    for (BackupOccurrence occurence : values())
      if (occurence.num == value)
        return occurence;
    
    // Any stored value that matches no constant, such as an unknown or corrupt preference, falls
    // back to OFF, so backups stop rather than fail.
    return OFF;
  }
}
