/*
 * Robolectric tests of usage tracking: a boot broadcast leading to AppService and the periodic
 * job, BackgroundService uploading today's foreground total and warning on heavy use, and
 * DataManager's per-app counting. Usage comes from events added to Robolectric's UsageStatsManager
 * shadow. runJob calls the job directly and then runs the main looper so its database writes land.
 */
package cell47.com.apnatime;

import static cell47.com.apnatime.Harness.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import cell47.com.apnatime.data.AppItem;
import cell47.com.apnatime.data.DataManager;
import cell47.com.apnatime.service.AppService;
import cell47.com.apnatime.service.BackgroundService;
import cell47.com.apnatime.ui.SplashActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    private static final long HOUR = 3600 * 1000;
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private long now;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        // AsyncTask work runs on the calling thread, so a job's task is done before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a zone in which it is about noon now, so that today began about 12 hours ago
        now = System.currentTimeMillis();
        // now / HOUR % 24 is the UTC hour; at 05:40 UTC this gives GMT+7, where it is 12:40, so
        // local midnight was 12 h 40 min ago. Offsets run from GMT-11 to GMT+12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - now / HOUR % 24)));
        Harness.signIn("asha123-uid", "Asha");
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault is process-wide, so the zone is put back for later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void bootKeepsTheUploadScheduled() {
        // The app answers boot by setting an alarm whose intent starts AppService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Harness.idle();
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        assertEquals(AppService.class.getName(), alarm.getComponent().getClassName());

        // Starts AppService with the alarm's intent, as the alarm would when it fires.
        AppService service = Robolectric.buildService(AppService.class, alarm).create().startCommand(0, 1).get();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(BackgroundService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void uploadsTodaysUsage() {
        use("a.app", now - 3 * HOUR, now - 2 * HOUR);
        use("b.app", now - HOUR, now - HOUR / 2);
        // c.app ends 13 hours ago, before local midnight, so it is not counted.
        use("c.app", now - 14 * HOUR, now - 13 * HOUR);
        runJob();

        // a.app's 1 h plus b.app's 0.5 h gives 5,400,000 ms, stored as text.
        assertEquals(String.valueOf(3 * HOUR / 2), read("users/asha123/usage"));
        long timestamp = Long.parseLong((String) read("users/asha123/timestamp"));
        // The timestamp is in seconds, between the test's start and now.
        assertTrue(timestamp >= now / 1000 && timestamp <= System.currentTimeMillis() / 1000);
        // An hour and a half draws no warning.
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void warnsOnHeavyUse() {
        use("a.app", now - 3 * HOUR, now - 60000);
        runJob();

        Notification warning = notifications().getAllNotifications().get(0);
        assertEquals("Please put down your phone!", shadowOf(warning).getContentTitle());
        // Tapping the warning opens the launcher.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noWarningOfflineAndNothingSignedOut() {
        use("a.app", now - 3 * HOUR, now - 60000);
        // With no active network, heavy use draws no warning.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runJob();
        assertTrue(notifications().getAllNotifications().isEmpty());

        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        runJob();
        // With the database reset and no account, the job writes nothing.
        assertNull(read("users"));
    }

    @Test
    public void dataManagerCountsTodayMostUsedFirst() {
        use("short.app", now - 3 * HOUR, now - 2 * HOUR);
        use("long.app", now - 2 * HOUR, now - HOUR / 2);
        use("yesterday.app", now - 14 * HOUR, now - 13 * HOUR);
        // A zero-length stretch sums to 0 ms and is dropped.
        use("unused.app", now - HOUR / 4, now - HOUR / 4);
        // open.app never goes to the background, so it counts until now, at least 15 minutes.
        usage().addEvent("open.app", now - HOUR / 4, UsageEvents.Event.MOVE_TO_FOREGROUND);

        List<AppItem> apps = DataManager.getInstance().getApps(app, 0, 0, false);
        assertEquals(3, apps.size());
        assertEquals("long.app", apps.get(0).mPackageName);
        // long.app: 2 h minus 0.5 h = 1.5 h; yesterday.app and unused.app are absent.
        assertEquals(3 * HOUR / 2, apps.get(0).mUsageTime);
        assertEquals("short.app", apps.get(1).mPackageName);
        assertEquals("open.app", apps.get(2).mPackageName);
        assertTrue(apps.get(2).mUsageTime >= HOUR / 4);
    }

    private void use(String packageName, long from, long to) {
        usage().addEvent(packageName, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage().addEvent(packageName, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    private ShadowUsageStatsManager usage() {
        return shadowOf(app.getSystemService(UsageStatsManager.class));
    }

    private void runJob() {
        // Calls onStartJob directly with null parameters instead of going through JobScheduler.
        Robolectric.buildService(BackgroundService.class).create().get().onStartJob(null);
        Harness.idle();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }
}
