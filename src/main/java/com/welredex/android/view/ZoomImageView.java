package com.welredex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Lets a zoomed image pan inside a scrolling parent. While the scale is above 1, the parent is
 * told not to intercept touches. At 1 or below, the parent may scroll again.
 */
public class ZoomImageView extends ImageViewTouch {

    public ZoomImageView(Context context) {
        super(context);
        // The same listener is set in all three constructors, so keep them in step.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked on every touch event, so zooming out mid-gesture returns scrolling to
                // the parent on the next event.
                if (getScale() > 1.f) {
                    // Disallow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Allow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to ImageViewTouch's own handling, so pinch and
                // pan still work.
                return false;
            }
        });
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getScale() > 1.f) {
                    // Disallow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Allow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getScale() > 1.f) {
                    // Disallow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Allow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }
}
