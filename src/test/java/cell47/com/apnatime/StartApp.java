package cell47.com.apnatime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cell47.com.apnatime.ui.JoinFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): does only the host's part. It signs a stand-in account in (-Duid,
 * -Dname), launches SplashActivity as the device would, opens the screen that it starts and
 * prints that screen's title and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        JoinFriends screen = Harness.open(System.getProperty("uid", "asha123-uid"), System.getProperty("name", "Asha"));
        System.out.println("Open screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Shows: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
