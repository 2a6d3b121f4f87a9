/*
 * Static constants: a crash-to-file switch, log directory name, a 5000 value, and a store-details
 * prefix.
 */
package cell47.com.apnatime;

public final class AppConst {
    public static final boolean CRASH_TO_FILE = false;

    public static final String LOG_DIR = "cell47.com.apnatime";

    public static final long USAGE_TIME_MIX = 5 * 1000;
    public static final String GP_DETAIL_PREFIX = "https://play.google.com/store/apps/details?id=";

}
