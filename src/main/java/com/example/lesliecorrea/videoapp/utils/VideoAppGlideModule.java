package com.example.lesliecorrea.videoapp.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's compiler generates GlideApp in this package from this module.
 */
@GlideModule
public final class VideoAppGlideModule extends AppGlideModule {
}
