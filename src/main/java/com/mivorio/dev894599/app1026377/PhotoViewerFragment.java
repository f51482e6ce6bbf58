/*
 * Builds one viewer page from its arguments Bundle: newInstance stores the path, title, caption
 * and caption flag there, and onCreateView reads them back. setCaptionVisible writes the flag back
 * before it touches any view. Because the flag lives in the arguments, a rebuilt view or a
 * recreated page shows the caption state last set, not the state it was created with. The photo
 * comes from the packaged assets through Glide, and the cached thumbnail shows while it loads.
 */
package com.mivorio.dev894599.app1026377;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the viewer: the photo with its title and caption. */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    private ThumbnailCache thumbnailCache;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionVisible, ThumbnailCache thumbnailCache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The cache is kept in a plain field because it cannot go into the Bundle; a fragment that
        // the system recreates without newInstance has it null, which is why onCreateView checks
        // before using it.
        fragment.thumbnailCache = thumbnailCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.captionLayout);
        // Applied without animation, since the view is only being built and a fade would otherwise
        // play each time a page is created.
        showCaption(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // the cached thumbnail, if any, shows until the photo is in
        BitmapDrawable thumbnail = thumbnailCache != null ? thumbnailCache.getCachedThumbnail(assetPath) : null;
        Glide.with(this).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .placeholder(thumbnail).into(photo);
        // a long-press on the photo opens the activity's context menu
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so setCaptionVisible only stores the flag while no view exists
        // and the old layout is not held past its view.
        captionLayout = null;
    }

    /** Shows or hides the title and caption; kept for the view when it does not exist yet. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written first so the choice holds even without a view; the next onCreateView applies it.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionLayout != null) {
            showCaption(visible, animate);
        }
    }

    private void showCaption(boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The fade only runs when visibility really changes, so asking for the current state does
        // not flash the caption. The visibility is still set afterwards, so the final state holds
        // once the 300 ms fade ends.
        if (animate && captionLayout.getVisibility() != visibility) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionLayout.startAnimation(fade);
        }
        captionLayout.setVisibility(visibility);
    }
}
