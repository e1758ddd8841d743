/*
 * Loads a course glossary from glossary/glossary.xml in a Storage2 and answers lookups by id,
 * parent and key text. parse walks the XML with a pull parser and fills one reused Phrase for each
 * phrase or phrase2 element. It saves each one through Phrase.save. The from-1-to-2 and
 * from-2-to-1 elements switch the reversed flag, which is stamped onto the phrases that follow.
 * The same flag picks which pair of lists the lookups search.
 */
package data.course.glossary;

import data.Language;
import data.io.storage.Storage2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Glossary 
{
    public static boolean sortByLessons;

	public final static String PATH 	= "glossary/";
    public final static String XML_NAME = PATH + "glossary.xml";

	
	private Storage2 storage;

	/**
	 * getFromId searches list() and then children(). getSubItems and searchChildren scan only
	 * children().
	 */
	private ArrayList<Phrase> list12,list21;
	private ArrayList<Phrase> child12,child21;
	
	private boolean reversed;
	private Date 				_created, _modified;
	
	private int 				Lang1, Lang2;
	
	/**
	 * Follows reversed, which parse changes, so lookups use whichever direction was set last.
	 */
	private List<Phrase> list()
	{
		return reversed?list21:list12;
	}

	private List<Phrase> children()
	{
		return reversed?child21:child12;
	}

	/**
	 * Formatted as "name1 - name2" by getLangName; lang2Name swaps the order. Names are computed
	 * on each call, so they reflect updateLanguages.
	 */
	public String lang1Name() 
	{
		return getLangName(Lang1, Lang2);
	}
	
	public String lang2Name() 
	{
		return getLangName(Lang2, Lang1);
	}

	public Glossary(Storage2 stor, int srcLang, int destLang)
	{
		storage = stor;
		// _created defaults to now and is replaced if the XML has a created element. _modified
		// stays null until a modified element is read.
		_created = new Date();
		list12 = new ArrayList<>();
		list21 = new ArrayList<>();
		child12 = new ArrayList<>();
		child21 = new ArrayList<>();
		reversed = false;
		Lang1 = srcLang;
		Lang2 = destLang;
	}

	public void updateLanguages(int srcLang, int destLang)
    {
        Lang1 = srcLang;
        Lang2 = destLang;
    }

	public enum DIRECTION
	{
		LANG1_LANG2,
		LANG2_LANG1
	}
	
	private String getLangName(int l1, int l2)
	{
		return String.format("%s - %s", Language.getName(l1), Language.getName(l2));
	}
	
	/**
	 * The storage argument shadows the field. The method returns silently when the XML file is
	 * absent. cid must be positive, or Phrase.save throws on the first phrase. One Phrase is
	 * reused, and init resets all its fields at each phrase start tag, so nothing leaks from the
	 * previous entry.
	 */
	public void parse(Storage2 storage, int cid) throws IOException, XmlPullParserException
	{
		String s;
		InputStream is = null;
		String tagName = null;
		int count = 0;
		Phrase ph = new Phrase();
        try
        {
            if(!storage.fileExists(XML_NAME))
                return;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            is = storage.getAsStream(XML_NAME);
            is = Storage2.skipBom(is); // utf-8 signature
            // The stream is decoded as UTF8 after the signature has been skipped.
            xpp.setInput(is, "UTF8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        if ("phrase".equals(tagName))
                        {
                            ph.init(cid);
                            ph.reversed = this.reversed;
                            // A plain phrase carries no id, so it is numbered in file order.
                            ph.id = ++count;
                            ph.key = xpp.getAttributeValue(null, "key");
                            ph.type = xpp.getAttributeValue(null, "type");
                        } else if ("phrase2".equals(tagName)) {
                            ph.init(cid);
                            ph.reversed = this.reversed;
                            // The id attribute is required on phrase2. If it is missing or not
                            // numeric, Integer.parseInt throws a NumberFormatException that aborts
                            // the whole parse.
                            ph.id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
                            s = xpp.getAttributeValue(null, "parent");
                            if (s != null)
                                ph.parentId = Integer.parseInt(s);
                            ph.key = xpp.getAttributeValue(null, "key");
                            ph.type = xpp.getAttributeValue(null, "type");
                            ph.type2 = xpp.getAttributeValue(null, "type2");
                            ph.file = xpp.getAttributeValue(null, "file");
                        } else if ("from-1-to-2".equals(tagName)) {
                            // The direction elements affect every phrase parsed after them, not
                            // just the ones they contain.
                            reversed = false;
                        } else if ("from-2-to-1".equals(tagName))
                            reversed = true;
                        break;
                    case XmlPullParser.END_TAG:
                        // tagName was cleared by any nested end tag, so a phrase is saved only when
                        // its tag has no child elements.
                        if ("phrase".equals(tagName) || "phrase2".equals(tagName))
                        {
                            ph.save();
                        }
                        tagName = null;
                        break;
                    case XmlPullParser.TEXT:
                        String val = xpp.getText();
                        if ("created".equals(tagName)) {
                        	// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                        	// IllegalArgumentException otherwise.
                        	_created = java.sql.Date.valueOf(val);
                        } else if("modified".equals(tagName)) {
                        	_modified = java.sql.Date.valueOf(val);
                        } else if ("phrase".equals(tagName) || "phrase2".equals(tagName)) {
                            ph.value = val;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } finally {
            // Closing in finally releases the stream even when parsing or saving throws.
            if(is != null)
                is.close();
        }

	}
	
	private String getPrefix()
	{
		return reversed ? "from-2-to-1/" : "from-1-to-2/";
	}
	
	/**
	 * For example, "a.mp3" while reversed gives "glossary/from-2-to-1/a.mp3".
	 */
	private String getMediaFullName(String filename)
	{
		return PATH+getPrefix()+filename;
	}

    /**
     * Only the filtered key is lowercased, not value, so a caller must pass lowercase text to get
     * case-insensitive matches.
     */
    public ArrayList<Phrase> searchChildren(String value)
    {
        ArrayList<Phrase> res = new ArrayList<Phrase>();
        for(Phrase p : children())
        {
            if(p.getFilteredKey(this).toLowerCase().contains(value))
                res.add(p);
        }
        return res;
    }

	public ArrayList<Phrase> getSubItems(int id)
	{
		ArrayList<Phrase> res = new ArrayList<Phrase>();
		// Id 0 means "no parent", so it yields an empty list rather than every phrase without a
		// parent.
		if(id == 0)
			return res;
		for(Phrase p : children())
		{
			if(p.parentId == id)
				res.add(p);
		}
		return res;
	}
	
	/**
	 * Returns null for id 0 or for an unknown id. getFilteredKey uses the result directly, so a
	 * child's parent must be findable.
	 */
	public Phrase getFromId(int id)
	{
		if(id == 0)
			return null;
		for(Phrase p : list())
		{
			if(p.id == id)
				return p;
		}
		for(Phrase p : children())
		{
			if(p.id == id)
				return p;
		}
		return null;
	}
	
}
