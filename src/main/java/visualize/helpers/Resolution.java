/*
 * Maps a small set of screen resolutions between three forms: the stored integer code (through
 * IToInt), the width as text or as a number, and the pixel width and height. Each lookup that
 * finds no match returns RES_UNKNOWN. RES_UNKNOWN in turn gives a width and height of 0, so
 * callers get a zero size for unknown input rather than an exception.
 */
package visualize.helpers;

import data.database.IToInt;

public enum Resolution implements IToInt {

	RES_UNKNOWN(-1),
	RES_512(0),
	RES_640(1),
	RES_720(2),
	RES_800(3),
	RES_1024(4);

	private int num;

	private Resolution(int num) {
		this.num = num;
	}

	@Override
	public int toInt() {
		return num;
	}

	/**
	 * Scans values() in declaration order. For example, fromInt(3) returns RES_800, and
	 * fromInt(-1) matches RES_UNKNOWN's own code.
	 */
	public static Resolution fromInt(int value) {
		for (Resolution item : Resolution.values()) {
			if (item.num == value) {
				return item;
			}
		}
		return RES_UNKNOWN;
	}

	/**
	 * text must not be null, since equals is called on it. The match is exact, so " 640" gives
	 * RES_UNKNOWN.
	 */
	public static Resolution fromString(String text) {
		if (text.equals("512")) {
			return RES_512;
		} else if (text.equals("640")) {
			return RES_640;
		} else if (text.equals("720")) {
			return RES_720;
		} else if (text.equals("800")) {
			return RES_800;
		} else if (text.equals("1024")) {
			return RES_1024;
		} else {
			return RES_UNKNOWN;
		}
	}

	public static Resolution fromWidth(int width) {
		Resolution result;
		switch (width) {
		case 512:
			result = RES_512;
			break;
		case 640:
			result = RES_640;
			break;
		case 720:
			result = RES_720;
			break;
		case 800:
			result = RES_800;
			break;
		case 1024:
			result = RES_1024;
			break;
		default:
			result = RES_UNKNOWN;
			break;
		}
		return result;
	}

	public static int getWidth(Resolution res) {
		int result;
		switch (res) {
		case RES_512:
			result = 512;
			break;
		case RES_640:
			result = 640;
			break;
		case RES_720:
			result = 720;
			break;
		case RES_800:
			result = 800;
			break;
		case RES_1024:
			result = 1024;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Every known entry pairs with a 4:3 height, so 800 gives 600 and 720 gives 540.
	 */
	public static int getHeight(Resolution res) {
		int result;
		switch (res) {
		case RES_512:
			result = 384;
			break;
		case RES_640:
			result = 480;
			break;
		case RES_720:
			result = 540;
			break;
		case RES_800:
			result = 600;
			break;
		case RES_1024:
			result = 768;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}
}
