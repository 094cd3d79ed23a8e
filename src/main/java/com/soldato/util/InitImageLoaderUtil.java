package com.soldato.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initializes the ImageLoader singleton with a plain configuration if it is not initialized yet.
 */
public class InitImageLoaderUtil {
    private Context context;

    public InitImageLoaderUtil(Context context) {
        this.context = context;
    }

    public void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context.getApplicationContext()).build();
            ImageLoader.getInstance().init(config);
        }
    }
}
