package net.elnefen.common.synchronization;

import java.util.HashMap;
import java.util.Map;

import net.elnefen.common.synchronization.daos.SynchronizationDaoProvider;
import net.elnefen.common.synchronization.model.SynchroStateEnum;
import net.elnefen.common.synchronization.model.SynchronizationDevice;

/**
 * Synchronization Context class 
 *
 */
public class SynchronizationContext {
	
	/**
	 * Keys into the shared data map; a value stored under one must match the type its getter casts
	 * to.
	 */
	public static final String CONTEXT_COURSE_ID = "courseId";

	public static final String CONTEXT_CLIENT_SERVER_OFFSET = "clientServerOffset";

	public static final String CONTEXT_GUID = "guid";

	public static final String CONTEXT_FILES = "files";

	public static final String CONTEXT_IS_COURSE_OWNER = "courseOwner";

	public static final String PLATFORM = "platform";
	
	private int userId;
	
	private SynchronizationDaoProvider daoProvider;
	
	private Map<String, Object> data;
	
	/**
	 * Default constructor
	 * @param userId {@link #userId}
	 * @param daoProvider {@link #daoProvider}
	 */
	public SynchronizationContext(int userId, SynchronizationDaoProvider daoProvider) {
		this.userId = userId;
		this.daoProvider = daoProvider;
		// Starts empty, so every getter below sees a missing key until set is called.
		this.data = new HashMap<String, Object>();
	}
	
	/**
	 * Sets context parameter value
	 * @param key context parameter key
	 * @param object context parameter value
	 */
	public void set(String key, Object object) {
		// Overwrites any earlier value for the same key; a null value reads back as missing.
		this.data.put(key, object);
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return integer context parameter value or 0
	 */
	public int getInt(String key) {
		Object value = data.get(key);
		// A missing key yields 0, but a value of another type throws ClassCastException rather
		// than falling back.
		return value == null ? 0 : (Integer) value;
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return byte array
	 */
	@SuppressWarnings("unchecked")
	public byte[] getFileData(String key) {
		byte[] result;
		// The files entry must be a map of names to byte arrays; a missing entry or missing name
		// both give null.
		if (data != null && data.get(CONTEXT_FILES) != null) {
			Map<String, byte[]> fileMaps = (Map<String, byte[]>) data.get(CONTEXT_FILES);
			result = fileMaps.get(key);
		} else {
			result = null;
		}
		
		return result;
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return string context parameter value or null
	 */
	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : (String) value;
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return long context parameter value or 0
	 */
	public long getLong(String key) {
		Object value = data.get(key);
		return value == null ? 0L : (Long) value;
	}
	
	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return float context parameter value or 0
	 */
	public float getFloat(String key) {
		Object value = data.get(key);
		return value == null ? 0F : (Float) value;
	}
	
	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return double context parameter value or 0
	 */
	public double getDouble(String key) {
		Object value = data.get(key);
		return value == null ? 0D : (Double) value;
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return object context parameter value or null
	 */
	public Object getObject(String key) {
		return data.get(key);
	}

	/**
	 * Gets context parameter value
	 * @param key context parameter key
	 * @return boolean context parameter value or false
	 */
	public boolean getBoolean(String key) { 
		Object value = data.get(key);
		// Missing gives false; a non-Boolean value throws ClassCastException.
		return value == null ? false : (Boolean) value;
	}

	/**
	 * {@link #daoProvider} getter
	 * @return {@link #daoProvider}
	 */
	public SynchronizationDaoProvider getDaoProvider() {
		return daoProvider;
	}
	
	/**
	 * {@link #userId} getter
	 * @return {@link #userId}
	 */
	public int getUserId() {
		return userId;
	}
	
	/**
	 * {@link #CONTEXT_COURSE_ID} getter
	 * @return {@link #CONTEXT_COURSE_ID}
	 */
	public int getCourseId() {
		Object value = data.get(CONTEXT_COURSE_ID);
		// Unlike getInt, a missing course id gives -1, so 0 stays distinguishable as a stored id.
		return value == null ? -1 : (Integer) value;
	}
	
	/**
	 * {@link #CONTEXT_IS_COURSE_OWNER} getter
	 * @return {@link #CONTEXT_IS_COURSE_OWNER}
	 */
	public boolean isCourseOwner() {
		Object value = data.get(CONTEXT_IS_COURSE_OWNER);
		return value == null ? false : (Boolean) value;
	}
	
	/**
	 * {@link #PLATFORM} getter
	 * @return {@link #PLATFORM}
	 */
	public String getPlatform() {
		// May be null when no platform was set; callers compare with the constant on the left to
		// avoid a null dereference.
		return (String) data.get(PLATFORM);
	}

	/**
	 * Checks if synchronization state is allowed
	 * @param state {@link  SynchroStateEnum}
	 * @return "true" if allowed, "false" otherwise
	 */
	public boolean isSynchronizable(SynchroStateEnum state) {
		// Any state other than the two course states is never allowed.
		boolean isSynchronizable = false;
		
		String platform = this.getPlatform();
		if (state.equals(SynchroStateEnum.GENERATING_XML_COURSE)) {
			// Generating: allowed off Android, or on Android for the owner. A null platform counts
			// as non-Android and is allowed.
			if (!SynchronizationDevice.ANDROID.toString().equals(platform) || isCourseOwner()) {
				isSynchronizable = true;
			}
		} else if (state.equals(SynchroStateEnum.PARSING_XML_COURSE)) {
			// Parsing is the mirror case: allowed on Android for everyone, elsewhere only for the
			// owner.
			if ((isCourseOwner() || SynchronizationDevice.ANDROID.toString().equals(platform))) {
				isSynchronizable = true;
			}
		}
		
		return isSynchronizable;
	}
}
