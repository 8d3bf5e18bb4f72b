package com.prinero.auvilink.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that leaves the touches to its page while setTouchIntercept(true), so a zoomed
 * photo can be moved instead of the pages.
 */
public class PhotoViewPager extends ViewPager {
    private boolean mTouchIntercept = false;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        mTouchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mTouchIntercept && super.onInterceptTouchEvent(ev);
    }
}
