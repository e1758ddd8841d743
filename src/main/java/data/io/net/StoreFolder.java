/*
 * Maps one row of the StoreFolders table, with an insert and two reads. getFolders lists the
 * direct children of a parent folder, keeping only those with at least one course in the folder
 * itself or in one of its immediate subfolders. The course filters for language and subset work as
 * in StoreCourse.getCourses, and the folder TMOBILE_FOLDER_ID is left out.
 */
package data.io.net;

import android.database.Cursor;

import data.StringBuilderEx;
import data.database.SQLite;
import data.database.SQLiteParams;

import java.util.ArrayList;
import java.util.List;

public class StoreFolder
{
  public int
    id,
    parentId,
    weight;

  public String
    name,
    iconUrl;

  public StoreFolder(int id)
  {
    this.id = id;
    this.name = "-";
    this.iconUrl = "";
  }

  public void save()
  {
    SQLiteParams sql = SQLite.getInstance().prepare(
      "INSERT INTO StoreFolders (Id, ParentId, Name, Icon, Weight) " +
      "VALUES (?, ?, ?, ?, ?)");

    sql.addParam(id);
    sql.addParam(parentId);
    sql.addParam(name);
    sql.addParam(iconUrl);
    sql.addParam(weight);

    sql.insert();
  }

  public final static int TMOBILE_FOLDER_ID = 62;

  public static List<StoreFolder> getFolders(int parentId, int filterLang, int filterSubset)
  {
    SQLite db = SQLite.getInstance();
    List<StoreFolder> res = new ArrayList<StoreFolder>();
    StoreFolder f;
    boolean skipTMobile = true;

    StringBuilderEx buf = new StringBuilderEx();
    buf.append("SELECT f.Id, f.Name, f.Icon, f.Weight, COUNT(c.Id) ");
    buf.append("FROM StoreFolders f INDEXED BY sf1 ");
    buf.append("LEFT JOIN StoreFolders f2 ON f2.ParentId = f.Id ");
    // The filters sit in the ON clause, so a folder with no matching course still yields a row
    // with count 0, which the loop below drops. Only a count above zero matters, not its exact
    // value.
    buf.append("LEFT JOIN StoreCourses c ON c.FolderId IN (f.Id, f2.Id) ");

    if (filterLang != -1) {
      buf.append("AND c.LangSrc IN (?, c.LangTaught) ");
    }

    if (filterSubset > 0) {
      buf.append("AND (c.Subset & ?) > 0 ");
    }

    buf.append("WHERE f.ParentId = ? ");
    buf.append("GROUP BY f.Id ");
    buf.append("ORDER BY f.Weight, f.Name");

    SQLiteParams sql = db.prepareForReader(buf.toString());

    // The filter values are bound before parentId because their placeholders come before the WHERE
    // clause in the SQL text.
    if (filterLang != -1) {
      sql.addParam(filterLang);
    }

    if (filterSubset > 0) {
      sql.addParam(filterSubset);
    }

    sql.addParam(parentId);

    Cursor reader = sql.executeReader();

    while (reader.moveToNext()) {
      f = new StoreFolder(reader.getInt(0));
      // parentId is not selected; it is copied from the argument, which every returned row
      // matched.
      f.parentId = parentId;
      f.name = reader.getString(1);
      f.iconUrl = reader.getString(2);
      f.weight = reader.getInt(3);

      // skipTMobile is always true here, so that folder is always excluded.
      if (!(skipTMobile && f.id == TMOBILE_FOLDER_ID) && reader.getInt(4) > 0) {
        res.add(f);
      }
    }

    reader.close();
    return res;
  }

  public static StoreFolder getFolder(int id)
  {
    SQLite db = SQLite.getInstance();
    StoreFolder f;
    SQLiteParams sql = db.prepareForReader("SELECT ParentId, Name, Icon, Weight " +
      "FROM StoreFolders WHERE Id = ?");

    f = null;
    sql.addParam(id);

    Cursor reader = sql.executeReader();
    // Returns null when no folder has this id.
    if (reader.moveToNext()) {
      f = new StoreFolder(id);
      f.parentId = reader.getInt(0);
      f.name = reader.getString(1);
      f.iconUrl = reader.getString(2);
      f.weight = reader.getInt(3);
    }

    reader.close();
    return f;
  }
}
