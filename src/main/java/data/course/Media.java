/*
 * Builds relative media paths under "media/" from course item ids and short postfixes, looks them
 * up in a Storage2, and classifies files by extension. seekForMedia chooses between a full media
 * name and an id-plus-postfix name, and builds the latter with getMediaNameNoExtension.
 * getIconPath builds an icon path in the app data directory.
 */
package data.course;

import data.MyApp;
import data.io.Path;
import data.io.storage.Storage2;

public class Media 
{
    /**
     * getFileType returns every value here except ATTACHMENT.
     */
    public enum TYPE
    {
    	UNKNOWN,
    	IMAGE,
    	AUDIO,
    	VIDEO,
    	XML,
    	ATTACHMENT
    }

	
    public final static String PATH       = "media/";
    public final static String ICONS_PATH = "icons/";
	
	/**
	 * Returns null for a null or empty buffer, "" when listFiles finds nothing, and otherwise the
	 * first listed name. For example, id 42 with buffer "a" lists "media/00042a", and buffer "pic"
	 * lists "media/pic".
	 */
	public static String seekForMedia(Storage2 stor, int id, String buffer)
	{
		if(buffer == null || buffer.isEmpty())
			return null;

		// a longer id is a full media name, a single char is a postfix to the item id
		if(buffer.length() > 1)
		{
			String fullName = String.format("media/%s", buffer);
            String[] list = stor.listFiles(fullName, false);
            if(list.length > 0)
                return list[0];
            return "";
		}
		else
		{
            String mediaName = getMediaNameNoExtension(id, buffer);
            String[] list = stor.listFiles(mediaName, false);
            if(list.length > 0)
                return list[0];
            return "";
		}
	}

	
    public static TYPE getFileType(String filePath)
    {
        if (filePath == null)
            return TYPE.UNKNOWN;
        // The extension is lowercased, so ".JPG" and ".jpg" both count as IMAGE. It is compared
        // with the leading dot included.
        String ext = Path.getExtension(filePath).toLowerCase();
        if(ext.equals(".mp3") || ext.equals(".media") || ext.equals(".wav"))
            return TYPE.AUDIO;
        else if(ext.equals(".gif") || ext.equals(".jpg") || ext.equals(".png"))
            return TYPE.IMAGE;
        else if(ext.equals(".swf") || ext.equals(".flv") || ext.equals(".mp4"))
            return TYPE.VIDEO;
        else if(ext.equals(".xml"))
            return TYPE.XML;
        else
            return TYPE.UNKNOWN;
    }


    public static boolean isAudioFile(String filePath)
    {
        return getFileType(filePath) == TYPE.AUDIO;
    }
	
	
    public static boolean isImageFile(String filePath)
    {
    	return getFileType(filePath) == TYPE.IMAGE;
    }

    public static boolean isVideoFile(String filePath)
    {
    	return getFileType(filePath) == TYPE.VIDEO;
    }

	
	public static String getMediaNameNoExtension(int id, char postfix)
	{
        return getMediaNameNoExtension(id, Character.toString(postfix));
	}

	
	/**
	 * A postfix longer than one char is taken as a full name under PATH. A single char is appended
	 * to the padded id. An empty postfix yields the padded id alone.
	 */
	public static String getMediaNameNoExtension(int id, String postfix)
	{
        if (postfix == null)
            return null;
        if (postfix.length() > 1)
            return PATH+postfix;
        return getMediaNameNoExtension(id) + postfix;
	}

	
	/**
	 * Ids up to 99999 are padded to five digits and larger ones to at least seven. For example, 42
	 * gives "media/00042" and 123456 gives "media/0123456".
	 */
	public static String getMediaNameNoExtension(int id)
	{
		if(id <= 99999)
            return PATH + String.format("%05d", id);
		else
            return PATH + String.format("%07d", id);
	}

    public static String getIconPath(String cid)
    {
        // The parts are joined directly, so cid "abc" gives dataDir() + "icons/abc.png".
        return MyApp.dataDir() + ICONS_PATH + cid + ".png";
    }

}
