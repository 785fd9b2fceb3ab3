// Stands in for the image-zoom library's ImageViewTouch: an ImageView that reports single taps (c_2.a()); no zooming.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    public interface c_2 {
        void a();
    }

    private c_2 singleTapListener;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                c_2 listener = singleTapListener;
                if (listener != null) {
                    listener.a();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapListener(c_2 listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
