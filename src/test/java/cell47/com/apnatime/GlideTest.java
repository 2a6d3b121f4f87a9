/*
 * Checks that Glide uses the app's module: Glide.with returns the app's GlideRequests, its load
 * and as-methods give GlideRequest, and its option setters return the same manager while keeping
 * their defaults as GlideOptions.
 */
package cell47.com.apnatime;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cell47.com.apnatime.ui.SplashActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {

    @Test
    public void glideHandsOutTheAppsRequests() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cast holds only if Glide builds managers through the app's GlideRequests factory.
        GlideRequests requests = (GlideRequests) Glide.with(activity);

        assertTrue(requests.load("https://example.com/a.png") instanceof GlideRequest);
        assertTrue(requests.asBitmap() instanceof GlideRequest);
        assertTrue(requests.asFile() instanceof GlideRequest);
        assertSame(requests, requests.setDefaultRequestOptions(new RequestOptions()));
        assertTrue(storedOptions(activity, requests) instanceof GlideOptions);
        assertSame(requests, requests.applyDefaultRequestOptions(new RequestOptions().centerCrop()));
        assertTrue(storedOptions(activity, requests) instanceof GlideOptions);
    }

    /** The default options that the manager hands to each new request. */
    private static RequestOptions storedOptions(Activity activity, GlideRequests requests) {
        // An anonymous subclass in this package can read RequestBuilder's protected
        // requestOptions, which a new request takes from the manager's defaults.
        return new GlideRequest<Drawable>(Glide.get(activity), requests, Drawable.class, activity) {
            RequestOptions options() {
                return requestOptions;
            }
        }.options();
    }
}
