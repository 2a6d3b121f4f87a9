package cell47.com.apnatime;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The type My app glide module. Enables Glide Generated API and integrated it as an AppGlideModule
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
