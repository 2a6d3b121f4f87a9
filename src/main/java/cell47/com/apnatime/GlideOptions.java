package cell47.com.apnatime;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options; GlideRequests always stores its defaults as one.
 */
public final class GlideOptions extends RequestOptions {
}
