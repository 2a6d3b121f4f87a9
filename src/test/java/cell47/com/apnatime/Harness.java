package cell47.com.apnatime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import cell47.com.apnatime.ui.JoinFriends;
import cell47.com.apnatime.ui.SplashActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the device and the signed-in account do around the app in tests. */
final class Harness {
    private Harness() {
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, name, Uri.parse("https://example.com/" + name + ".png")));
    }

    /** Starts the launcher as the device does; returns the launcher. */
    static SplashActivity launch() {
        // the device creates the manifest's content providers as the app's process starts
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("cell47.com.apnatime.com.squareup.picasso").close();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle();
        return splash;
    }

    /** Signs the account in, starts the launcher and opens the screen that it starts. */
    static JoinFriends open(String uid, String name) {
        signIn(uid, name);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        JoinFriends screen = Robolectric.buildActivity(JoinFriends.class, next).setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preferences in which JoinFriends keeps circlecount. */
    private static SharedPreferences startcheck() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("startcheck", Context.MODE_PRIVATE);
    }

    static int circlecount() {
        return startcheck().getInt("circlecount", 0);
    }

    static void setCirclecount(int count) {
        startcheck().edit().putInt("circlecount", count).apply();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The value at a path of the database, read as the app reads it. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
