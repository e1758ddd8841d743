/*
 * Lists the kinds of template area, each with a fixed integer code that toInt and fromInt convert
 * both ways. It also converts between a kind and the id of the HTML DIV that shows it. Negative
 * codes mark the virtual and special kinds, and codes 0 to 10 are the placed areas.
 */
package data.template.areas;

import data.database.IToInt;

/**
  Area type
*/

public enum AreaType implements IToInt
{
  QUESTION(-4), // virtual template area representing single question
  ANSWER(-3), // virtual template area representing single answer
  NONE(-2),
  BGND(-1),
  PRIMARY(0),
  SECONDARY(1),
  COMMAND(2),
  TITLE(3),
  LESSON(4),
  CHAPTER(5),
  MEDIA_Q(6),
  MEDIA_A(7),
  GFX1(8),
  GFX2(9),
  GFX3(10);

  @Override
  public int toInt()
  {
    return num;
  }

  private AreaType(int num)
  {
    this.num = num;
  }

  private int num;

  public boolean isPrimarySecondary()
  {
    return this == PRIMARY || this == SECONDARY;
  }

  /**
   * Scans every constant for the largest code, which is 10 for GFX3; because the scan starts at 0,
   * the negative codes never count.
   */
  public static int maxValue()
  {
    int res = 0;
    for (AreaType area : AreaType.values())
      if (area.toInt() > res)
        res = area.toInt();
    return res;
  }

  public static AreaType fromInt(int val)
  {
    switch (val)
    {
      case -4:
        return QUESTION;
      case -3:
        return ANSWER;
      case -2:
        return NONE;
      case -1:
        return BGND;
      case 0:
        return PRIMARY;
      case 1:
        return SECONDARY;
      case 2:
        return COMMAND;
      case 3:
        return TITLE;
      case 4:
        return LESSON;
      case 5:
        return CHAPTER;
      case 6:
        return MEDIA_Q;
      case 7:
        return MEDIA_A;
      case 8:
        return GFX1;
      case 9:
        return GFX2;
      case 10:
        return GFX3;
    }
    // Any code outside -4..10 falls back to NONE instead of failing.
    return NONE;
  }

  /**
    Возвращает идентификатор DIV'а для заданного типа области.

    @param areaType тип области
    @return идентификатор DIV'а
  */
  public static String areaIdFromType(AreaType areaType)
  {
    // NONE has no DIV and yields null; every other kind except QUESTION and ANSWER gets "area"
    // plus its code, so CHAPTER becomes "area5" and BGND becomes "area-1".
    return areaType == AreaType.NONE ? null :
      areaType == AreaType.QUESTION ? "question" :
        areaType == AreaType.ANSWER ? "answer" :
          "area" + areaType.toInt();
  }

  /**
    Возвращает тип области для заданного идентификатора DIV'а.

    @param areaId идентификатор DIV'а
    @return тип области
  */
  public static AreaType typeFromAreaId(String areaId)
  {
    // Reverses areaIdFromType: "area5" parses the text after the four-letter prefix to 5 and gives
    // CHAPTER, while text that is not a number, such as "areaX", makes parseInt throw
    // NumberFormatException; other ids give NONE.
    return areaId == null? AreaType.NONE :
      "question".equals(areaId)? AreaType.QUESTION :
        "answer".equals(areaId)? AreaType.ANSWER :
          areaId.startsWith("area")? AreaType.fromInt(Integer.parseInt(areaId.substring(4))) :
            AreaType.NONE;
  }
}
