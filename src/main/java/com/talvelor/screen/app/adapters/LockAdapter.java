package com.talvelor.screen.app.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the lock: page 0 is the PIN pad, page 1 the swipe page that the lock opens on.
 */
public class LockAdapter extends PagerAdapter {
    private final View swipeView;
    private final View pinView;

    public LockAdapter(View swipeView, View pinView) {
        this.swipeView = swipeView;
        this.pinView = pinView;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = position == 0 ? pinView : swipeView;
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
