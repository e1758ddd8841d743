/*
 * Finds mounted storage backed by an mmc device by joining the vold mount configuration with the
 * sysfs mmc device links. getVolumes reads /etc/vold.fstab if it exists, otherwise /etc/vold.conf,
 * and builds VolumeInfo entries holding a mount point and sysfs paths. getMmcMapping maps each
 * device link's canonical grandparent directory to the link. getExternalStorages prefixes each
 * volume path with /sys, matches it against those directories, and keeps only devices that have a
 * cid file. ExternalStorage reads its feature values from that device folder on every call rather
 * than caching them.
 */
package data.io;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Provides access to internal and external storages.
 * 
 * The following kernel interfaces are being parsed:
 * <li> /etc/vold.conf
 * <li> /etc/vold.fstab
 * <li> /sys/bus/mmc/devices, which are symlinks
 * 
 */
public final class VolumeManager {
	private static final String TAG = VolumeManager.class.getSimpleName();

	private static final String VOLD_FSTAB = "/etc/vold.fstab";
	private static final String VOLD_CONFIG = "/etc/vold.conf";

	private VolumeManager() {
	}

	/**
	 * Tries to locate all external storages.
	 * 
	 * @return an {@link ArrayList} or null
	 */
	public static ArrayList<ExternalStorage> getExternalStorages() {
		final ArrayList<ExternalStorage> externalStorages;
		final ArrayList<VolumeInfo> volumes = getVolumes();

		// volumes is null only when neither config file exists; a config with no usable entries
		// gives an empty list and thus an empty result.
		if (volumes != null) {
			// The mapping of the available mmc devices
			final HashMap<String, String> mmc = getMmcMapping();
			final Set<String> devicesSet = mmc.keySet();
			externalStorages = new ArrayList<ExternalStorage>(volumes.size());

			for (VolumeInfo volumeInfo : volumes) {
				final String[] paths = volumeInfo.getFileSystemPaths();
				// Paths are null for an fstab line with exactly four tokens or a vold.conf block
				// without media_path.
				if (paths == null) {
					continue;
				}
				for (String path : paths) {
					// Vold paths are relative to the sysfs root; for example "/devices/h" becomes
					// "/sys/devices/h", which matches a key "/sys/devices/h" produced from a link
					// resolving to "/sys/devices/h/mmc0/mmc0:0001".
					path = "/sys" + path;

					for (String devicePath : devicesSet) {
						if (path.startsWith(devicePath)) {
							// A vold.conf volume with no mount_point line has a null mount point,
							// and this constructor then throws NullPointerException out of the
							// method.
							ExternalStorage es = new ExternalStorage(volumeInfo.mMountPoint,
									mmc.get(devicePath));
							// hasFeature only checks that the cid file exists in the device
							// folder.
							if (es.hasFeature(ExternalStorage.FEATURE_CID)) {
								externalStorages.add(es);
							}
							// Stops at the first key matching, in HashMap iteration order, so each
							// path adds at most one storage; a volume with several paths can add
							// several.
							break;
						}
					}
				}
			}

			for (ExternalStorage es : externalStorages) {
				Log.d(TAG, es.toString());
			}
		} else {
			externalStorages = null;
		}

		return externalStorages;
	}

	private static ArrayList<VolumeInfo> getVolumes() {
		final ArrayList<VolumeInfo> volumes;

		// vold.fstab takes precedence; vold.conf is read only when the fstab is absent.
		File config = new File(VOLD_FSTAB);
		if (config.exists()) {
			volumes = parseVoldFstab(config);
		} else {
			config = new File(VOLD_CONFIG);
			if (config.exists()) {
				volumes = parseVoldConfig(config);
			} else {
				volumes = null;
			}
		}

		return volumes;
	}

	/**
	 * Retrieves information about the mmc device mapping of the Linux Kernel.
	 * <p>
	 * 
	 * The entries of /sys/bus/mmc/devices are symlinks that point to the
	 * devices attached to the device tree.
	 * 
	 * @return A HashMap that maps the grandparent of each canonical device
	 *         path (key) to its symlink path in /sys/bus/mmc/devices (value).
	 *         Empty if /sys/bus/mmc/devices can't be listed.
	 */
	private static HashMap<String, String> getMmcMapping() {
		final HashMap<String, String> map;
		File mmcFolder = new File("/sys/bus/mmc/devices/");
		// listFiles returns null when the directory is missing or cannot be read, which gives an
		// empty map.
		final File[] mmcList = mmcFolder.listFiles();

		if (mmcList == null) {
			map = new HashMap<String, String>(0);
		} else {
			map = new HashMap<String, String>(mmcList.length);

			for (final File file : mmcList) {
				try {
					// getCanonicalFile resolves the symlink, then two parent steps give the key;
					// links sharing a grandparent overwrite each other, so the last one listed
					// wins, and an IOException or a null parent skips that link through the catch.
					map.put(file.getCanonicalFile().getParentFile().getParent(),
							file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.d(TAG, map.toString());
		}

		return map;
	}

	private static ArrayList<VolumeInfo> parseVoldFstab(File file) {
		final ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>(5);
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file), 300);
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0) {
					continue;
				}

				if (line.startsWith("#")) {
					continue;
				}

				if (line.startsWith("dev_mount")) {
					// Splits on runs of spaces or tabs; "dev_mount sdcard /mnt/sdcard auto
					// /devices/h" gives five tokens: label sdcard, mount point /mnt/sdcard,
					// partition auto and one path.
					final String[] tokens = line.split("[ \t]+");
					// Lines with fewer than four tokens lack a partition field and are skipped.
					if (tokens.length >= 4) {
						final VolumeInfo entry = new VolumeInfo(tokens);
						volumes.add(entry);
						Log.d(TAG, entry.toString());
					}
				}
			}
		} catch (IOException e) {
			// Ignore
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return volumes;
	}

	private static class VolumeInfo {
		private final String mLabel;
		private String mMountPoint;
		private String[] mFileSystemPaths;
		/**
		 * Stays 0 for "auto", "all" or an unparsable value, and is read only by toString.
		 */
		private int mPartitionIndex;

		/**
		 * Used by the vold.conf parser, which fills the mount point and paths from later lines of
		 * the same block.
		 */
		private VolumeInfo(String path) {
			mLabel = path;
		}

		private VolumeInfo(String[] tokens) {
			// expect the tokens[0] == 'dev_mount'
			mLabel = tokens[1];
			mMountPoint = tokens[2];

			try {
				if (!"auto".equals(tokens[3]) && !"all".equals(tokens[3])) {
					mPartitionIndex = Integer.parseInt(tokens[3]);
				}
			} catch (NumberFormatException e) {
				// Ignore
			}

			// Every token after the partition field is kept as a sysfs path.
			if (tokens.length > 4) {
				mFileSystemPaths = new String[tokens.length - 4];
				for (int index = 4; index < tokens.length; index++) {
					mFileSystemPaths[index - 4] = tokens[index];
				}
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("VolumeInfo [mLabel=");
			builder.append(mLabel);
			builder.append(", mMountPoint=");
			builder.append(mMountPoint);
			builder.append(", mFileSystemPaths=");
			builder.append(Arrays.toString(mFileSystemPaths));
			builder.append(", mPartitionIndex=");
			builder.append(mPartitionIndex);
			builder.append("]");
			return builder.toString();
		}

		public String[] getFileSystemPaths() {
			return mFileSystemPaths;
		}
	}

	/**
	 * Parses block syntax line by line, with entry holding the volume currently being built until
	 * a line containing '}' adds it.
	 */
	private static ArrayList<VolumeInfo> parseVoldConfig(File file) {
		final ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>(5);
		VolumeInfo entry = null;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file), 300);
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0) {
					continue;
				}

				if (line.startsWith("#")) {
					continue;
				}

				if (line.startsWith("volume_")) {
					final int index = line.indexOf('{');
					if (index > -1) {
						// Skips the seven characters of "volume_", so "volume_sdcard {" gives the
						// label "sdcard".
						entry = new VolumeInfo(line.substring(7, index).trim());
					} else {
						entry = new VolumeInfo(line.substring(7).trim());
					}
				}

				if (line.startsWith("media_path") && entry != null) {
					// Offset 10 is the length of "media_path", and the block gets exactly one
					// path.
					entry.mFileSystemPaths = new String[] { line.substring(10)
							.trim() };
				}

				// Any media type other than mmc drops the current entry, so its later lines are
				// ignored and the closing brace adds nothing.
				if (line.startsWith("media_type")
						&& !line.substring(10).trim().equals("mmc")) {
					// Only consider mmc volumes
					entry = null;
				}

				if (line.startsWith("mount_point") && entry != null) {
					// Offset 11 is the length of "mount_point".
					entry.mMountPoint = line.substring(11).trim();
				}

				if (line.indexOf('}') > -1 && entry != null) {
					volumes.add(entry);
					Log.d(TAG, entry.toString());
				}
			}
		} catch (IOException e) {
			// Ignore
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return volumes;
	}

	/**
	 * Represents an external storage with the CID feature that might be an SD
	 * card or SDIO device.
	 * <p>
	 * 
	 * Features are read from the files of the same name in the device folder:
	 * <ul>
	 * <li>type
	 * <li>name
	 * <li>hwrev
	 * <li>fwrev
	 * <li>oemid
	 * <li>manfid
	 * <li>serial
	 * <li>date
	 * </ul>
	 * 
	 */
	public static class ExternalStorage {
		public static final String TYPE_SD = "SD";
		public static final String TYPE_MMC = "MMC";
		public static final String TYPE_SDIO = "SDIO";

		public static final String FEATURE_CID = "cid";
		public static final String FEATURE_CSD = "csd";
		public static final String FEATURE_TYPE = "type";
		public static final String FEATURE_NAME = "name";
		public static final String FEATURE_HARDWARE_REVISION = "hwrev";
		public static final String FEATURE_FIRMWARE_REVISION = "fwrev";
		public static final String FEATURE_OEM_ID = "oemid";
		public static final String FEATURE_MANUFACTURER_ID = "manfid";
		public static final String FEATURE_SERIAL = "serial";
		public static final String FEATURE_DATE = "date";
		public static final String FEATURE_SCR = "scr";

		/**
		 * mPath is the mount point from the config; mDevicePath is the /sys/bus/mmc/devices link
		 * used as the folder for feature files.
		 */
		private final String mPath;
		private final String mDevicePath;

		private ExternalStorage(final String path, final String devicePath) {
			if (path == null || devicePath == null) {
				throw new NullPointerException();
			}

			mPath = path;
			mDevicePath = devicePath;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ExternalStorage [mPath=");
			builder.append(mPath);
			builder.append(", mType=");
			builder.append(getFeature(FEATURE_TYPE));
			builder.append(", mCid=");
			builder.append(getFeature(FEATURE_CID));
			builder.append("]");
			return builder.toString();
		}

		public String getPath() {
			return mPath;
		}

		/**
		 * @param feature Name of the feature like TYPE or CID
		 * @return The value of the feature or null
		 */
		public String getFeature(String feature) {
			// Only the first line of the feature file is returned, and null comes back when the
			// file is missing, empty or fails to read.
			if (feature == null) {
				throw new IllegalArgumentException();
			}

			String string = null;
			BufferedReader reader = null;
			final File file = new File(mDevicePath + File.separator + feature);
			if (file.exists()) {
				try {
					reader = new BufferedReader(new FileReader(file), 80);
					string = reader.readLine();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				}
			}

			return string;
		}

		public boolean hasFeature(final String feature) {
			if (feature == null) {
				throw new IllegalArgumentException();
			}

			// Checks existence only and reads no contents.
			return new File(mDevicePath + File.separator + feature).exists();
		}
	}
}
