/*
 * Maps one row of the StoreCourses table: public fields mirror its columns, save inserts one row,
 * and static queries read rows back. Every read selects the columns in getColumnNames order, and
 * readCourse maps them by position. readCourse then calls validate, so each loaded course has its
 * demo flag and display name derived. Queries select by folder, parent, product id, guid or id,
 * and some also filter by language and a subset bit mask.
 */
package data.io.net;

import android.database.Cursor;

import data.StringBuilderEx;
import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;

import java.util.ArrayList;
import java.util.List;

public class StoreCourse
{
  /**
   * subset is a bit mask read by getSubset and setSubset and matched in SQL with (Subset & ?) > 0.
   */
  public int
    id,
    parentId,
    folderId,
    version,
    rank,
    discount,
    langSrc,
    langTaught,
    prodId,
    weight,
    fullId,
    subset;

  public long size;

  public String
    guid,
    icon,
    name,
    subtitle,
    teaser,
    prefix,
    priceCurrency,
    price,
    storeUrl,
    url;

  public float priceValue;

  /**
   * isDemo is not a column; save does not store it, and validate derives it from name and
   * subtitle.
   */
  public boolean
    isNew,
    isFree,
    isDemo;

  /**
   * A fresh object has "-" as its name and empty strings in the other text fields, so validate and
   * getSKU can run on it without a loaded row.
   */
  public StoreCourse(int id)
  {
    this.id = id;
    this.prefix = "";
    this.name = "-";
    this.subtitle = "";
    this.teaser = "";
    this.icon = "";
    this.url = "";
    this.guid = "";
    this.price = "";
    this.priceCurrency = "";
    this.storeUrl = "";
  }

  public void validate()
  {
    // The flag is reset first, so only the current name and subtitle decide it.
    isDemo = false;

    int
      itName = name.toLowerCase().indexOf("demo"),
      itSubtitle = subtitle.toLowerCase().indexOf("demo");

    // The match ignores case and the name is cut before the first hit, e.g. "Spanish Demo" becomes
    // "Spanish" with isDemo true.
    if (itName >= 0) {
      this.name = name.substring(0, itName).trim();
      isDemo = true;
    }

    // A subtitle containing the word is cleared entirely rather than cut.
    if (itSubtitle >= 0) {
      this.subtitle = "";
      isDemo = true;
    }
  }

  public String getSKU()
  {
    // Every dash becomes an underscore, e.g. guid "ab-cd-ef" gives "ab_cd_ef".
    return guid.replaceAll("-", "_");
  }

  public void save()
  {
    SQLiteParams sql = SQLite.getInstance().prepare(
      "INSERT INTO StoreCourses (Id, ParentId, FolderId, " +
      "Prefix, Name, Subtitle, Teaser, ProductId, LangSrc, LangTaught, Icon, " +
      "Url, Guid, IsFree, IsNew, Discount, Price, PriceValue, PriceCurrency, " +
      "Version, Rank, Size, StoreUrl, Weight, FullId, Subset) " +
      "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    // Parameters are bound by position, so this order must match the column list above.
    sql.addParam(id);
    sql.addParam(parentId);
    sql.addParam(folderId);
    sql.addParam(prefix);
    sql.addParam(name);
    sql.addParam(subtitle);
    sql.addParam(teaser);
    sql.addParam(prodId);
    sql.addParam(langSrc);
    sql.addParam(langTaught);
    sql.addParam(icon);
    sql.addParam(url);
    sql.addParam(guid);
    sql.addParam(isFree);
    sql.addParam(isNew);
    sql.addParam(discount);
    sql.addParam(price);
    sql.addParam(priceValue);
    sql.addParam(priceCurrency);
    sql.addParam(version);
    sql.addParam(rank);
    sql.addParam(size);
    sql.addParam(storeUrl);
    sql.addParam(weight);
    sql.addParam(fullId);
    sql.addParam(subset);
    sql.insert();
  }

  public static List<StoreCourse> getSubCourses(int parentId)
  {
    SQLite db = SQLite.getInstance();
    List<StoreCourse> res = new ArrayList<StoreCourse>();

    // getColumnNames ends with a space, so "FROM" can follow it directly. INDEXED BY makes SQLite
    // reject the statement if index sc2 does not exist.
    SQLiteParams sql = db.prepareForReader("SELECT " + getColumnNames() +
      "FROM StoreCourses INDEXED BY sc2 " +
      "WHERE ParentId = ? ORDER BY Weight, Name, PriceValue DESC");
    sql.addParam(parentId);

    Cursor reader = sql.executeReader();
    while (reader.moveToNext()) res.add(readCourse(reader));
    reader.close();

    return res;
  }

  /**
   * Bit value for use as the subset mask in getCourses, getSubset and setSubset.
   */
  public static final int SUBSET_ANDROID = 1;

  /**
   * A filterLang of -1 and a filterSubset of 0 or less each turn that filter off. The language
   * test matches rows whose LangSrc equals filterLang or equals their own LangTaught.
   */
  public static List<StoreCourse> getCourses(int folderId, int filterLang, boolean skipDemos, int filterSubset)
  {
    SQLite db = SQLite.getInstance();
    List<StoreCourse> res = new ArrayList<StoreCourse>();
    StoreCourse c;

    StringBuilderEx buf = new StringBuilderEx();
    buf.append("SELECT ").append(getColumnNames());
    buf.append("FROM StoreCourses INDEXED BY sc1 ");
    buf.append("WHERE FolderId = ? ");

    if (filterLang != -1) {
      buf.append("AND LangSrc IN (?, LangTaught) ");
    }

    if (filterSubset > 0) {
      buf.append("AND (Subset & ?) > 0 ");
    }

    buf.append("ORDER BY Weight, Name, PriceValue DESC");

    SQLiteParams sql = db.prepareForReader(buf.toString());
    // Values are added in the same order as their placeholders were appended: folder, then
    // language, then subset.
    sql.addParam(folderId);

    if (filterLang != -1) {
      sql.addParam(filterLang);
    }

    if (filterSubset > 0) {
      sql.addParam(filterSubset);
    }

    Cursor reader = sql.executeReader();

    while (reader.moveToNext()) {
      c = readCourse(reader);

      // Demo filtering happens here because isDemo is derived in validate and not stored in a
      // column.
      if (!skipDemos || !c.isDemo) {
        res.add(c);
      }
    }

    reader.close();
    return res;
  }

  /**
   * Returns the first matching row or null. The query has no ORDER BY, so it does not decide which
   * of several matches comes first.
   */
  public static StoreCourse getCourseFromProdId(int prodId, int preferedLang)
  {
    SQLite db = SQLite.getInstance();
    StoreCourse res = null;

    SQLiteParams sql;

    if (preferedLang != -1) {
      sql = db.prepareForReader("SELECT " + getColumnNames() +
        "FROM StoreCourses INDEXED BY sc4 " +
        "WHERE ProductId = ? AND LangSrc IN (?, LangTaught)");
      sql.addParam(prodId);
      sql.addParam(preferedLang);
    }
    else {
      sql = db.prepareForReader("SELECT " + getColumnNames() +
        "FROM StoreCourses INDEXED BY sc4 " +
        "WHERE ProductId = ?");
      sql.addParam(prodId);
    }

    Cursor reader = sql.executeReader();

    if (reader.moveToNext()) {
      res = readCourse(reader);
    }

    reader.close();
    return res;
  }

  public static List<StoreCourse> getCourses(int[] prodIds, int preferedLang)
  {
    SQLite db = SQLite.getInstance();
    List<StoreCourse> res = new ArrayList<StoreCourse>();
    SQLiteParams sql;

    // An empty id array returns an empty list without running a query, so no empty IN list is
    // built.
    if (prodIds.length > 0) {
      if (preferedLang != -1) {
        // The ids are ints joined straight into the SQL text, and only the language is bound.
        // GROUP BY Id keeps one row per course.
        sql = db.prepareForReader("SELECT " + getColumnNames() +
          "FROM StoreCourses INDEXED BY sc4 " +
          "WHERE ProductId IN (" + Txt.join(prodIds, ",") + ") AND LangSrc IN (?, LangTaught) " +
          "GROUP BY Id ORDER BY Name, Weight");
        sql.addParam(preferedLang);
      }
      else {
        // Without a language filter, results are grouped by taught language first, then by name
        // and weight.
        sql = db.prepareForReader("SELECT " + getColumnNames() +
          "FROM StoreCourses INDEXED BY sc4 " +
          "WHERE ProductId IN (" + Txt.join(prodIds, ",") + ") " +
          "GROUP BY Id ORDER BY LangTaught, Name, Weight");
      }

      Cursor reader = sql.executeReader();

      while (reader.moveToNext()) res.add(readCourse(reader));
      reader.close();
    }

    return res;
  }

  public static StoreCourse getCourse(String guid)
  {
    SQLite db = SQLite.getInstance();
    StoreCourse res = null;
    SQLiteParams sql = db.prepareForReader("SELECT " + getColumnNames() +
      "FROM StoreCourses INDEXED BY sc3 WHERE Guid = ?");

    sql.addParam(guid);

    Cursor reader = sql.executeReader();
    // Returns null when no course has this guid, or the first row when there is one.
    if (reader.moveToNext()) res = readCourse(reader);
    reader.close();

    return res;
  }

  /**
   * Looks up by primary id with no index hint; returns null if nothing matches.
   */
  public static StoreCourse getCourse(int id)
  {
    SQLite db = SQLite.getInstance();
    StoreCourse res = null;
    SQLiteParams sql = db.prepareForReader("SELECT " + getColumnNames() +
      "FROM StoreCourses WHERE Id = ?");

    sql.addParam(id);

    Cursor reader = sql.executeReader();
    if (reader.moveToNext()) res = readCourse(reader);
    reader.close();

    return res;
  }

  private static StoreCourse readCourse(Cursor reader)
  {
    // Column positions 0 to 25 follow getColumnNames, so changing one needs the same change in the
    // other.
    StoreCourse c = new StoreCourse(reader.getInt(0));

    c.parentId = reader.getInt(1);
    c.folderId = reader.getInt(2);
    c.prefix = reader.getString(3);
    c.name = reader.getString(4);
    c.subtitle = reader.getString(5);
    c.teaser = reader.getString(6);
    c.prodId = reader.getInt(7);
    c.langSrc = reader.getInt(8);
    c.langTaught = reader.getInt(9);
    c.icon = reader.getString(10);
    c.url = reader.getString(11);
    c.guid = reader.getString(12);
    // IsFree and IsNew are read as integers, and any positive value counts as true.
    c.isFree = reader.getInt(13) > 0;
    c.isNew = reader.getInt(14) > 0;
    c.discount = reader.getInt(15);
    c.price = reader.getString(16);
    c.priceValue = reader.getFloat(17);
    c.priceCurrency = reader.getString(18);
    c.version = reader.getInt(19);
    c.rank = reader.getInt(20);
    c.size = reader.getLong(21);
    c.storeUrl = reader.getString(22);
    c.weight = reader.getInt(23);
    c.fullId = reader.getInt(24);
    c.subset = reader.getInt(25);

    c.validate();
    return c;
  }

  private static String getColumnNames()
  {
    return "Id, ParentId, FolderId, Prefix, Name, Subtitle, Teaser, " +
      "ProductId, LangSrc, LangTaught, Icon, Url, Guid, IsFree, IsNew, " +
      "Discount, Price, PriceValue, PriceCurrency, Version, Rank, " +
      "Size, StoreUrl, Weight, FullId, Subset ";
  }

  /**
   * Sets or clears the mask's bits, e.g. subset 5 with mask 1 and false gives 4; subset 5 with
   * mask 2 and true gives 7.
   */
  public void setSubset(int subsetMask, boolean value)
  {
    if (value) {
      subset |= subsetMask;
    }
    else {
      subset &= ~subsetMask;
    }
  }

  public boolean getSubset(int subsetMask)
  {
    // True if any bit of the mask is set, e.g. subset 4 with mask 5 gives true, and with mask 2
    // gives false.
    return (subset & subsetMask) > 0;
  }
}
