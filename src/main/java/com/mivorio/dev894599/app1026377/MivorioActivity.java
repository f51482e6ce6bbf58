/*
 * Gives both screens one onCreate and one Up handler, driven by the answers of the abstract
 * methods that each subclass supplies. onCreate asks them in a fixed order: it applies the detail
 * theme overlay before super.onCreate, then inflates the content, then sets up the action bar. On
 * Up, the handler takes the first class named by getParentClassNamesArray that loads and is not
 * the current class, restarts it with CLEAR_TOP and finishes this screen. With no such class, the
 * press falls through to the superclass. ParentReachability wraps the same lookup for callers that
 * must ask whether Up would lead anywhere.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of both screens: applies the detail theme overrides, sets the content view, shows the
 * action bar with the Up arrow when a parent activity can be reached, and handles Up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The overlay must be in place before super.onCreate and setContentView, because views
            // read theme attributes when they are inflated; applying it later would leave views
            // already built with the base theme.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme provides no action bar, so this check keeps
        // such themes from failing here.
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /** Called when an ad is to be loaded after start-up; the screens reload their ad here. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Runs the class lookup again instead of trusting isParentReachable, so Up only
            // navigates when a parent class actually exists in the build.
            Class<?> parent = ParentReachability.findParent(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // CLEAR_TOP brings an existing parent instance forward and closes the screens
                // above it, instead of stacking a second parent; finish then removes this screen
                // as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether one of the activity's parent classes exists, other than the activity. */
    public static class ParentReachability {

        public boolean isReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        static Class<?> findParent(MivorioActivity activity) {
            // Names are tried in array order, so the first loadable class other than the
            // activity's own wins. For example, with names {A, B}, where A is the running class, B
            // is returned if it loads. An empty array yields null.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // not in this build: try the next one
                }
            }
            return null;
        }
    }
}
