/*
 * Gathers device facts for the app: the Android version name, telephony and hardware identifiers,
 * MAC and local IP address, device name, account e-mail, mobile operator and a stored instance id.
 * init starts a background thread that classifies the operator once and stores the result in a
 * static field. mobileOperator reads that field and answers OTHER while it is still UNKNOWN.
 * hardwareId chains three identifier lookups, and printDebugInfo calls most of the other methods
 * to build a multi-line report. Platform services are reached through MyApp's application context,
 * and uniqueId caches a value read from the Properties table.
 */
package data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.Path;
import data.io.VolumeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DeviceInfo {
    //================================= CONSTANTS =====================================

    public static final String INSTANCE_ID = "InstanceID";
    //================================ VARIABLES ======================================

    private static DeviceInfo.MobileOperator mobiOp = MobileOperator.UNKNOWN;
    // Cache for uniqueId; it stays null until the query returns a non-null value, so an empty
    // lookup is repeated on the next call.
    private static String instanceId = null;

    //================================= METHODS ==========================================

    public static void init() {
        // check mobile operator asynchronously
        if (mobiOp == MobileOperator.UNKNOWN) {
            // Runs checkMobileOperator on its own thread so the caller does not wait on its
            // possible reverse host lookup and telephony queries; until the thread finishes,
            // mobiOp stays UNKNOWN.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    mobiOp = checkMobileOperator();
                }
            });
            th.start();
        }
    }

    /**
     * Returns android version.
     *
     * @return Android version ("1.5", "1.6", ...)
     */
    public static String androidVersion() {
        String version;

        // Only API levels 1 through 19 are mapped; for example SDK_INT 19 gives "4.4", while any
        // later level such as 21 falls through to "unknown".
        switch (Build.VERSION.SDK_INT) {
            case 1:
                version = "1.0";
                break;
            case 2:
                version = "1.1";
                break;
            case 3:
                version = "1.5";
                break;
            case 4:
                version = "1.6";
                break;
            case 5:
                version = "2.0";
                break;
            case 6:
                version = "2.0.1";
                break;
            case 7:
                version = "2.1";
                break;
            case 8:
                version = "2.2";
                break;
            case 9:
                version = "2.3";
                break;
            case 10:
                version = "2.3.3";
                break;
            case 11:
                version = "3.0";
                break;
            case 12:
                version = "3.1";
                break;
            case 13:
                version = "3.2";
                break;
            case 14:
                version = "4.0";
                break;
            case 15:
                version = "4.0.3";
                break;
            case 16:
                version = "4.1";
                break;
            case 17:
                version = "4.2";
                break;
            // 4.3
            case 18:
                version = "4.3";
                break;
            // 4.4
            case 19:
                version = "4.4";
                break;
            default:
                version = "unknown";
        }
        return version;
    }

    public static String telephonyDeviceId() {
        TelephonyManager tManager = (TelephonyManager)
                MyApp.app().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service may report no id and return null, which is what lets hardwareId
        // fall back to its third source.
        return tManager.getDeviceId();
    }

    public static String telephonyNumber() {
        TelephonyManager tManager = (TelephonyManager)
                MyApp.app().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String res = tManager.getLine1Number();
        // Strips one leading plus sign, so "+15550100" becomes "15550100"; a null number is
        // returned as is.
        if (res != null && res.startsWith("+")) res = res.substring(1);
        return res;
    }

    /**
     * Checks if device is phone (has SIM slot)
     *
     * @return true if device is phone
     */
    public static boolean isPhone() {
        TelephonyManager tManager = (TelephonyManager)
                MyApp.app().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than NONE, such as GSM or CDMA, counts as a phone.
        return tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns best available unique hardware identifier
     *
     * @return ... or null if none available
     */
    public static String hardwareId() {
        // check out hardware serial number assigned to external storage card
        String res = externalSerial();
        // if no ...
        if (res == null) {
            // try telephony device id (IMEI)
            res = telephonyDeviceId();
            // if no ...
            if (res == null) {
                // check for external serial again - this time work through all detected storage
                res = externalSerialEx();
            }
        }
        // Null comes back only when all three sources come up empty, tried in the order shown.
        return res;
    }

    // Looks inside /sys/class/mmc_host/mmc1 for an entry whose path contains "mmc1:" and returns
    // the first line of that entry's cid file, or null when either is missing.
    private static String externalSerial() {
        String result = null;

        try {
            // Proceed as though the mmcblk1 device was found by default
            File file = new File("/sys/class/mmc_host/mmc1");
            String cid_dir = null;

            File[] files = file.listFiles();

            if (files != null) {
                // Keeps the last matching entry, not the first; for an entry ".../mmc1/mmc1:0001"
                // the CID is read from ".../mmc1/mmc1:0001/cid".
                for (int i = 0; i < files.length; i++) {
                    String dir = files[i].toString();
                    if (dir.contains("mmc1:")) {
                        cid_dir = dir;
                    }
                }
            }

            if (cid_dir != null) {
                // Try to read the CID
                File file1 = new File(cid_dir + "/cid");
                if (file1.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(file1), 256);
                    // Only the first line is returned, with no trimming or parsing.
                    result = reader.readLine();
                    reader.close();
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as an unreadable sysfs file, is logged and leaves result null so
            // hardwareId moves on to the next source.
            Txt.logException(e);
        }

        return result;
    }

    /**
     * Enumerate all known storage volumes and returns serial number of first found.
     *
     * @return serial number
     */
    public static String externalSerialEx() {
        // Returns the first non-null "serial" feature in the order VolumeManager lists the
        // storages; a null or empty list gives null.
        List<VolumeManager.ExternalStorage> list = VolumeManager.getExternalStorages();
        if (list != null && list.size() > 0) {
            for (VolumeManager.ExternalStorage es : list) {
                String serial = es.getFeature("serial");
                if (serial != null) return serial;
            }
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static String macAddress() {
        String address = null;
        try {
            String res = Path.loadFileAsString("/sys/class/net/eth0/address");
            // A null result is taken to mean the file is absent; otherwise the value is
            // upper-cased and cut to 17 characters, the length of the "00:11:22:33:44:55" form,
            // which drops any trailing newline.
            if (res != null) {
                // file found
                address = res.toUpperCase().substring(0, 17);
            } else {
                // file absent - get mac addr from WiFi
                WifiManager wifiMan = (WifiManager)
                        MyApp.app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                // The Wi-Fi value is returned as reported, without the upper-casing applied to the
                // file value.
                address = wifiInf.getMacAddress(); // "00:11:22:33:44:55"
            }
        } catch (IOException ignored) {
        }
        // An IOException while reading the file leaves address null.
        return address;
    }

    public static InetAddress localAddress() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback one, which may be IPv4 or IPv6; null when none exists or a
            // SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface netInt = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netInt.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress()) return address;
                }
            }
        } catch (SocketException ignored) {
        }
        return null;
    }

    public static String deviceName() {
        // Avoids repeating the maker: with MANUFACTURER "Acme", MODEL "Acme X1" gives "Acme X1"
        // and MODEL "X1" also gives "Acme X1". The prefix test is case-sensitive.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL :
                String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Returns mnf (manufacturer) tag
     *
     * @return mnf tag string or null
     */
    public static String manufacturerTag() {
        String s = null;
        if (!Txt.isEmpty(Build.MANUFACTURER)) {
            // Both conditions must hold: the lower-cased manufacturer starts with "manta" and a
            // manta.dat file exists in the data directory, which depends on MyApp.rootDir having
            // been set; otherwise null.
            String path = Path.combine(MyApp.dataDir(), "manta.dat");
            //noinspection ConstantConditions
            if (Build.MANUFACTURER.toLowerCase().startsWith("manta") && (new File(path)).exists())
                s = "manta";
        }
        return s;
    }

    public static String accountEmail() {
        Pattern emailPattern =
                Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                        "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                        "(" +
                        "\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                        ")+");
        // A null or non-matching account yields an empty string rather than null.
        return (MyApp.account != null && emailPattern.matcher(MyApp.account).matches()) ?
                MyApp.account : "";
    }

    public static MobileOperator mobileOperator() {
        // When called before init's thread has stored a result, this logs and answers OTHER
        // without storing it, so later calls can still see the real value.
        if (mobiOp == MobileOperator.UNKNOWN) {
            // shouldn't get here
            Txt.log("DeviceInfo", "Not initialized!");
            return MobileOperator.OTHER;
        }
        return mobiOp;
    }

    // UNKNOWN is only the initial field value meaning not yet determined; checkMobileOperator
    // returns one of the other two.
    public enum MobileOperator {
        UNKNOWN,
        OTHER,
        TMOBILE_PL
    }

    private static DeviceInfo.MobileOperator checkMobileOperator() {
        Context ctx = MyApp.context();
        // check if local IP address is t-mobile.pl network
        MobileOperator operator;
        String val;
        InetAddress ipAdr = localAddress();
        // getCanonicalHostName can perform a reverse lookup of the address; if the host name ends
        // with the fixed suffix, the operator is decided without asking telephony.
        if (ipAdr != null && ipAdr.getCanonicalHostName().endsWith("t-mobile.pl")) {
            operator = MobileOperator.TMOBILE_PL;
        } else {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            val = tm.getSimOperatorName();
            // Otherwise the SIM operator name must equal the fixed string exactly, case included;
            // a null name gives OTHER.
            operator = "T-Mobile.pl".equals(val) ? MobileOperator.TMOBILE_PL : MobileOperator.OTHER;
        }
        return operator;
    }

    /**
     * Prints debug info for new users
     *
     * @param act activity providing found out parameters.
     * @return debug info string.
     */
    public static String printDebugInfo(Activity act) {
        // Needs an activity for its window manager to read display metrics. Unavailable values are
        // printed as the text "null" by %s, hardwareId may run externalSerialEx a second time, and
        // the carrier line shows OTHER if init's thread has not finished.
        StringBuilderEx buf = new StringBuilderEx();

        // screen dimensions and density
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        buf.appendFormat("Dimensions: %d x %d\n", metrics.widthPixels, metrics.heightPixels);
        buf.appendFormat("Density: %.2f\n", metrics.density);
        buf.appendLine();
        buf.appendFormat("Android: %s\n", DeviceInfo.androidVersion());
        buf.appendFormat("SD card: %s\n", DeviceInfo.externalSerialEx());
        buf.appendFormat("Hardware ID: %s\n", DeviceInfo.hardwareId());
        buf.appendFormat("MAC: %s\n", DeviceInfo.macAddress());
        buf.appendFormat("IMEI: %s\n", DeviceInfo.telephonyDeviceId());
        buf.appendFormat("MSISDN: %s\n", DeviceInfo.telephonyNumber());
        buf.appendFormat("CPU: %s\n", android.os.Build.CPU_ABI);
        buf.appendFormat("Board: %s\n", Build.BOARD);
        buf.appendFormat("Build ID: %s\n", Build.ID);
        buf.appendFormat("Manufacturer: %s\n", Build.MANUFACTURER);
        buf.appendFormat("Model: %s\n", Build.MODEL);
        buf.appendFormat("Carrier name: %s\n", DeviceInfo.mobileOperator().toString());
        return buf.toString();
    }

    public static String uniqueId() {
    if (instanceId == null) {
        // Reads the value stored under the InstanceID name from the Properties table; the database
        // path must already be set, which MyApp.rootDir does.
        SQLiteParams sql = SQLite.getInstance().prepare("SELECT Value FROM Properties WHERE Name = ?");
        sql.addParam(INSTANCE_ID);
        instanceId = sql.executeString();
    }
    return instanceId;
    }
}
