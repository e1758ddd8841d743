package data.database;

// ##########################################################################
/** Describes enum which can be converted to int. */
public interface IToInt
{
  /**
   * Converts this value to int.
   * @return value as integer
   */
  int toInt();
}
