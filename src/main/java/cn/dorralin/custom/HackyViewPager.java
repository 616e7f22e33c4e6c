/*
 * ViewPager whose touch interception returns false instead of letting the base class's
 * IllegalArgumentException escape. When that happens the event is left to the child page rather
 * than crashing the dispatch.
 */
package cn.dorralin.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * PhotoView缩放时ViewPager会抛IllegalArgumentException, 这里吞掉它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
