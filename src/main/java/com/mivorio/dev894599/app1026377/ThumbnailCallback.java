/*
 * Binds a finished thumbnail only to the ImageView that is still waiting for that asset path; a
 * view whose tag no longer matches is left alone.
 */
package com.mivorio.dev894599.app1026377;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a late thumbnail into the view that asked for it, unless the view has since been bound to
 * another photo: the view's tag holds the asset path that it waits for.
 */
public class ThumbnailCallback {

    private final ImageView view;
    private final String assetPath;

    public ThumbnailCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    public void onThumbnailLoaded(BitmapDrawable thumbnail) {
        // equals is called on the stored path, so a null tag simply fails the check. Clearing the
        // tag afterwards makes a second delivery for the same path a no-op.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(thumbnail);
            view.setTag(null);
        }
    }
}
