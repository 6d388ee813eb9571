package com.mivorio.dev7644.app410631;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Photos are decoded preferring ARGB_8888, 4 bytes per pixel, for full color.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public void a(GlideBuilder builder) {

        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
