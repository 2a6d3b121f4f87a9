/*
 * Robolectric tests of the launcher and the JoinFriends screen over the in-memory database.
 * Harness.open signs an account in, runs SplashActivity and opens the screen it starts, so each
 * open also registers that account's code. The tests then read database paths, toasts, started
 * intents and circlecount, which lives in device preferences shared by every account. Paths use
 * the code, the uid's first seven characters.
 */
package cell47.com.apnatime;

import static cell47.com.apnatime.Harness.circlecount;
import static cell47.com.apnatime.Harness.open;
import static cell47.com.apnatime.Harness.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cell47.com.apnatime.service.AppService;
import cell47.com.apnatime.ui.JoinFriends;
import cell47.com.apnatime.ui.SplashActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private static final String ME = "asha123-uid";
    private static final String FRIEND = "bina456-uid";

    @Before
    public void setUp() {
        // Empties the database so paths written in one test are absent in the next.
        FirebaseDatabase.reset();
    }

    @Test
    public void launcherRegistersTheCodeAndOpensTheCircle() {
        Harness.signIn(ME, "Asha");
        SplashActivity splash = Harness.launch();

        assertEquals("Asha", read("id/asha123/name"));
        // Harness.signIn builds the photo URL from the name, and SplashActivity stores it as text.
        assertEquals("https://example.com/Asha.png", read("id/asha123/url"));
        assertEquals("asha123", read("users/asha123/uid"));
        assertEquals(AppService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(JoinFriends.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedOutLauncherOpensNothing() {
        FirebaseAuth.getInstance().signOut();
        SplashActivity splash = Harness.launch();

        assertNull(shadowOf(splash).getNextStartedActivity());
        // Null means nothing exists under users, so nothing was written while signed out.
        assertNull(read("users"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void joinsAFriendByCode() {
        // Bina opens first so her code is registered before Asha enters it.
        open(FRIEND, "Bina");
        join(open(ME, "Asha"), "bina456");

        assertTrue(ShadowToast.showedToast("Added to your circle"));
        // A join writes both directions, each entry holding the other account's code, name and
        // photo URL.
        assertEquals(friend("bina456", "Bina"), read("circles/asha123/bina456"));
        assertEquals(friend("asha123", "Asha"), read("circles/bina456/asha123"));
        assertEquals(1, circlecount());

        // a later sign-up joins no one again, and Bina, with no joins of her own, keeps Asha
        Harness.setCirclecount(0);
        open("cara789-uid", "Cara");
        assertEquals(0, circlecount());
        open(FRIEND, "Bina");
        assertEquals(friend("asha123", "Asha"), read("circles/bina456/asha123"));
    }

    @Test
    public void joinWaitsForTheLastCodeWhileOpen() {
        open(ME, "Asha");
        ActivityController<JoinFriends> screen = Robolectric.buildActivity(JoinFriends.class).setup();
        join(screen.get(), "cara789");
        // The same code is entered twice before Cara has signed up, while the screen stays open.
        join(screen.get(), "cara789");
        open("cara789-uid", "Cara");
        // When Cara's account appears, the count rises once, not twice.
        assertEquals(1, circlecount());

        join(screen.get(), "dina012");
        // Destroying the screen drops the pending code, so Dina's later sign-up adds no one.
        screen.destroy();
        open("dina012-uid", "Dina");
        assertEquals(1, circlecount());
    }

    @Test
    public void listsTheCircleWithUsage() {
        // One friend is already counted, matching the entry written next.
        Harness.setCirclecount(1);
        for (Map.Entry<String, String> field : friend("bina456", "Bina").entrySet()) {
            Harness.write("circles/asha123/bina456/" + field.getKey(), field.getValue());
        }
        Harness.write("users/bina456/usage", "1260000");
        Harness.write("users/bina456/timestamp", "1700000000");
        JoinFriends screen = open(ME, "Asha");
        RecyclerView list = screen.findViewById(R.id.rv);
        // Measuring and laying out the list by hand makes the RecyclerView create its rows, which
        // the test then reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bina", text(row, R.id.tvname));
        // usage is in milliseconds: 1,260,000 / 60,000 = 21 minutes.
        assertEquals("21 min.", text(row, R.id.tvusage));
        // Only the form is checked, since the time and date shown depend on the time zone.
        assertTrue(text(row, R.id.tvlastupdate).matches("till \\d\\d:\\d\\d on \\d\\d/\\d\\d"));
        assertEquals(View.GONE, screen.findViewById(R.id.ivnofriends).getVisibility());
    }

    @Test
    public void emptyCircleShowsNoFriends() {
        JoinFriends screen = open(ME, "Asha");

        assertEquals("Your Code : asha123", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivnofriends).getVisibility());
        // Loading has ended, so the progress bar is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.progressbarjf).getVisibility());
    }

    @Test
    public void sharesTheCode() {
        JoinFriends screen = open(ME, "Asha");
        // Clicking the menu item sends the same share intent as the limit snackbar's action.
        shadowOf(screen).clickMenuItem(R.id.shareCode);

        assertShared(screen);
    }

    @Test
    public void joinErrors() {
        open(FRIEND, "Bina");
        JoinFriends screen = open(ME, "Asha");
        join(screen, "bina45");
        // A six-character code is refused.
        assertEquals("Enter the 7 digit alphaNumeric code", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        join(screen, "bina456");
        assertEquals(" Not Connected to the internet", ShadowToast.getTextOfLatestToast());
        // Neither refused join wrote anything under Asha's circle.
        assertNull(read("circles/asha123"));
    }

    @Test
    public void freeAccountStopsAtTwoFriends() {
        open(FRIEND, "Bina");
        // Two friends counted is the free limit, so the next join is refused and a snackbar offers
        // sharing instead.
        Harness.setCirclecount(2);
        JoinFriends screen = open(ME, "Asha");
        join(screen, "bina456");

        assertEquals(" Limit exceeded ", ShadowToast.getTextOfLatestToast());
        assertNull(read("circles/asha123"));
        TextView action = screen.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Share", action.getText().toString());
        action.performClick();
        assertShared(screen);
    }

    @Test
    public void sharedAccountJoinsOnPastTheLimit() {
        open(FRIEND, "Bina");
        Harness.setCirclecount(2);
        // With share/asha123 set, opening the screen sets circlecount to -10 and each join then
        // adds 1, so the join from 2 goes through.
        Harness.write("share/asha123", "1");
        JoinFriends screen = open(ME, "Asha");
        assertEquals(-10, circlecount());

        join(screen, "bina456");
        assertEquals(friend("bina456", "Bina"), read("circles/asha123/bina456"));
        assertEquals(-9, circlecount());
    }

    /**
     * Types a code, clicks join and runs the main looper so database callbacks finish before the
     * caller asserts.
     */
    private static void join(JoinFriends screen, String code) {
        ((EditText) screen.findViewById(R.id.etid)).setText(code);
        screen.findViewById(R.id.bjoin).performClick();
        Harness.idle();
    }

    /**
     * Expected circle entry: the code as uid and the photo URL that Harness.signIn builds from the
     * name.
     */
    private static Map<String, String> friend(String code, String name) {
        Map<String, String> friend = new HashMap<>();
        friend.put("uid", code);
        friend.put("name", name);
        friend.put("url", "https://example.com/" + name + ".png");
        return friend;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the plain-text share intent carries the store link and ends with Asha's code.
     */
    private static void assertShared(JoinFriends screen) {
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=cell47.com.apnatime"));
        assertTrue(text, text.endsWith("code: asha123"));
    }
}
