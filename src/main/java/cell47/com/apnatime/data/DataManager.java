/*
 * Sums each app's foreground time over one local calendar day from the system's usage events.
 * getApps turns the offset into a start and an end, pairs each foreground event in order with the
 * same package's next background event and passes each gap to add, which keeps one AppItem per
 * package. The shared instance has no fields, so calls do not depend on each other.
 */
package cell47.com.apnatime.data;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads per-app foreground time from UsageStatsManager.
 */
public class DataManager {
    private static final DataManager sInstance = new DataManager();

    public static DataManager getInstance() {
        return sInstance;
    }

    /**
     * Each app's foreground time on the day {@code offset} days back (0 = today, from local
     * midnight to now): only apps with usage, most used first. The callers pass sort 0 and false.
     */
    public List<AppItem> getApps(Context context, int sort, int offset, boolean flag) {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Stepping back by calendar days keeps the start on local midnight across daylight-saving
        // changes; offset 1 gives yesterday's midnight to today's.
        day.add(Calendar.DAY_OF_YEAR, -offset);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        long end = Math.min(day.getTimeInMillis(), now);

        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(start, end);
        // getNextEvent overwrites this one object on each pass, so its values are read before the
        // next call.
        UsageEvents.Event event = new UsageEvents.Event();
        Map<String, Long> foregroundSince = new HashMap<>();
        Map<String, AppItem> items = new HashMap<>();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundSince.put(packageName, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
                    && foregroundSince.containsKey(packageName)) {
                // A background event with no start seen in this range, as for an app already open
                // at midnight, is skipped and adds nothing; foreground at 10:00 then background at
                // 10:30 adds 1,800,000 ms.
                add(items, packageName, event.getTimeStamp() - foregroundSince.remove(packageName));
            }
        }
        // apps still in the foreground count until the end of the range
        for (Map.Entry<String, Long> open : foregroundSince.entrySet()) {
            add(items, open.getKey(), end - open.getValue());
        }

        List<AppItem> apps = new ArrayList<>();
        for (AppItem item : items.values()) {
            // Drops packages whose stretches sum to 0 ms, such as a foreground and a background
            // event at the same instant.
            if (item.mUsageTime > 0) {
                apps.add(item);
            }
        }
        Collections.sort(apps, (a, b) -> Long.compare(b.mUsageTime, a.mUsageTime));
        return apps;
    }

    private static void add(Map<String, AppItem> items, String packageName, long time) {
        AppItem item = items.get(packageName);
        if (item == null) {
            item = new AppItem();
            item.mPackageName = packageName;
            items.put(packageName, item);
        }
        item.mUsageTime += time;
    }
}
