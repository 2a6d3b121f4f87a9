/*
 * Runs as a scheduled job that, for a signed-in Firebase user, loads per-app usage off the main
 * thread and sums it. It writes the sum and a timestamp under that user's node in the Realtime
 * Database. The job callback only starts the AsyncTask, whose result step does the totalling, the
 * database writes and, above a fixed threshold with a live network, posts a notification that
 * opens the splash screen. The package manager and user captured in onStartJob are shared with the
 * task, which reads them after the job callback has returned.
 */
package cell47.com.apnatime.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cell47.com.apnatime.R;
import cell47.com.apnatime.data.AppItem;
import cell47.com.apnatime.data.DataManager;
import cell47.com.apnatime.ui.SplashActivity;
import cell47.com.apnatime.util.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

@SuppressLint("NewApi")
public class BackgroundService extends JobService {
    /**
     * Cached in onStartJob and read in onPostExecute to check whether each app has a launch
     * intent.
     */
    private PackageManager mPackageManager;
    /**
     * Running usage sum, reset to zero in onPostExecute before each recount.
     */
    int mTotal = 0;
    FirebaseAuth mAuth;
    FirebaseUser user;
    @Override
    public boolean onStartJob(JobParameters params) {
        mPackageManager = getPackageManager();
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        // With no signed-in user nothing is loaded, and the job ends without writing anything.
        if(user != null) {
            int sort = PreferenceManager.getInstance().getInt("sort_list");
            // The saved sort choice goes first and 0 second, and doInBackground hands them to
            // getApps in that order.
            new MyAsyncTask().execute(sort, 0);
            Log.d("Total Time", mTotal + "");
        }
        // Returning false tells the scheduler no work is still pending for this job, so no
        // jobFinished call is expected.
        return false;
    }
    private static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected; a null active network
        // gives false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule the job if it is stopped.
        return false;
    }
    @SuppressLint("StaticFieldLeak")
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        protected List<AppItem> doInBackground(Integer... params) {

            return DataManager.getInstance().getApps(getApplicationContext(), params[0], params[1], false);
        }

        @Override
        protected void onPostExecute(List<AppItem> apps) {
            mTotal = 0;
            // Apps with zero or negative usage are skipped, so they neither add to the total nor
            // get mCanOpen set; for example, usages 300, 0 and 700 give mTotal 1000.
            for(AppItem app: apps) {
                if(app.mUsageTime <= 0)
                    continue;
                mTotal += app.mUsageTime;
                app.mCanOpen = (mPackageManager.getLaunchIntentForPackage(app.mPackageName) != null);
            }
            Log.d("Total_Time", mTotal + "");

            // store the total usage and the time of the update under the user's node
            if(mTotal != 0) {
                // The node key is the first seven characters of the user's UID.
                String ref = user.getUid().substring(0, 7);
                FirebaseDatabase.getInstance().getReference().child("users").child(ref).child("usage")
                        .setValue(String.valueOf(mTotal));
                FirebaseDatabase.getInstance().getReference().child("users").child(ref).child("timestamp")
                        .setValue(String.valueOf(System.currentTimeMillis() / 1000));
            }
            if(mTotal > 10000000 && isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
                notification.setContentTitle("Please put down your phone!");
                notification.setContentText("Your phone usage has exceeded normal limit");
                notification.setAutoCancel(true);
                notification.setSmallIcon(R.drawable.ic_launcher);
                notification.setContentIntent(pendingIntent);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 0, so a later alert replaces an earlier one instead of stacking.
                nm.notify(0, notification.build());

            }

        }
    }

}
