/*
 * One glossary entry, with display helpers and an upsert into GlossaryPhrases keyed by CourseId
 * and Id. Glossary.parse reuses a single instance: it calls init, fills the public fields from the
 * XML, then calls save. getFilteredKey expands "~" to the parent's key through Glossary.getFromId
 * and strips the superscript digits one to three.
 */
package data.course.glossary;

import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;

public class Phrase 
{
    public String 		key, value, type, type2;

    public int id, parentId;
	public String file;

    public boolean reversed;

    private int courseId;
	
    public Phrase()
    {
        init(0);
    }


    /**
     * Resets every field, so a reused instance carries nothing over from the previous phrase.
     */
    public void init(int cid)
    {
        courseId = cid;
        id = 0;
        parentId = 0;
        key   = "-";
        value = "";
        type  = "";
        type2 = "";
        file  = "";
        reversed = false;
    }
	
	/**
	 * For example, key "run", type "v" and a long value give "run (v) - " followed by
	 * Txt.getFirstNChars(value, 30). Child phrases show their filtered key.
	 */
	public String ToStringLong(Glossary g)
	{
		String key2 = parentId != 0 ? getFilteredKey(g) : key;
		String val2 = Txt.getFirstNChars(value, 30);
		if(Txt.isEmpty(type))
			return String.format("%s - %s", key2, val2);
		else
			return String.format("%s (%s) - %s", key2, type, val2);
	}
	
	/**
	 * For example, with parent key "make", the key "~ up¹" becomes "make up".
	 */
	public String getFilteredKey(Glossary g)
	{
		String s = key;
		if(parentId != 0)
			s = s.replace("~", g.getFromId(parentId).key);
		s = s.replace("\u00b9", "");
		s = s.replace("\u00b2", "");
		s = s.replace("\u00b3", "");
		return s;
	}
	
	public void save()
	{
        // Both ids must already be set; the phrase ids come from the XML or its order.
        if(id <= 0 || courseId <= 0)
            throw new IllegalArgumentException();
        SQLite db = SQLite.getInstance();
        // The UPDATE runs first and is executed through insert(). getChanged then shows whether a
        // row existed.
        SQLiteParams sql = db.prepare("UPDATE GlossaryPhrases SET " +
                "ParentId\t\t\t= ?, "   +
                "Key\t\t\t\t= ?, "   +
                "Value\t\t\t\t= ?, "   +
                "Type\t\t\t\t= ?, "   +
                "Type2\t\t\t\t= ?, "   +
                "File\t\t\t\t= ?, "   +
                "Reverse\t\t\t= ? "   +
                "WHERE CourseId = ? AND Id = ?");
        setSaveParams(sql);
        sql.insert();
        if(sql.getChanged() <= 0)
        {
            // No row was updated, so the same values are inserted as a new row.
            sql = db.prepare("INSERT INTO GlossaryPhrases (" +
                    "ParentId, " +
                    "Key, " +
                    "Value, " +
                    "Type, " +
                    "Type2, " +
                    "File, " +
                    "Reverse, " +
                    "CourseId, " +
                    "Id) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            setSaveParams(sql);
            sql.insert();
        }
	}

	/**
	 * The order must match the placeholders of both statements: ParentId to Reverse, then CourseId
	 * and Id. Both SQL strings list the columns in that order, which lets this one helper serve
	 * both.
	 */
	private void setSaveParams(SQLiteParams sql)
	{
        sql.addParam(parentId);
        sql.addParam(key);
        sql.addParam(value);
        sql.addParam(type);
        sql.addParam(type2);
        sql.addParam(file);
        sql.addParam(reversed);
        sql.addParam(courseId);
        sql.addParam(id);
	}
}
