/*
 * Registers BackgroundService with JobScheduler to run every 15 minutes whenever any network is
 * up, then stops itself at once; the periodic work happens in the job, not here.
 */
package cell47.com.apnatime.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Schedules BackgroundService as a periodic job with a network, then stops itself.
 */
public class AppService extends Service {
    private static final int JOB_ID = 47;
    private static final long INTERVAL = 15 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again under the same JOB_ID replaces the pending job, so repeated starts
        // leave a single job.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, BackgroundService.class))
                .setPeriodic(INTERVAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
