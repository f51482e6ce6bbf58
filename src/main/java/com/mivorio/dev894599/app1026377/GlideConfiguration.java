package com.mivorio.dev894599.app1026377;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers ARGB_8888 decoding at 4 bytes per pixel: a 1080x1920 image takes 8,294,400
        // bytes.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
