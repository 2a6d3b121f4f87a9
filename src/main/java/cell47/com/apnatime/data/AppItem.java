package cell47.com.apnatime.data;

/**
 * One app's usage: its package, foreground time in milliseconds and whether it can be launched.
 */
public class AppItem {
    public String mPackageName;
    public long mUsageTime;
    public boolean mCanOpen;

}
