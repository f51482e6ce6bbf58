/*
 * A ViewPager that only adds the package-visible currentView field for other classes in the
 * package to track. Both constructors pass straight through; the second is for inflation from
 * layout XML.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The viewer's pager; currentView is the page view in use, cleared when another is selected. */
public class PhotoViewPager extends ViewPager {

    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
