package photo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A subpod image that can be pinched to zoom (1x to 4x) while zooming is on; turning it off resets
 * the scale (the image-map buttons sit at fixed positions over it).
 */
public class ZoomableImageView extends AppCompatImageView
{
    private boolean zoomable;
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomableImageView(Context context)
    {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector gesture)
            {
                scale = Math.max(1f, Math.min(4f, scale * gesture.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable)
    {
        this.zoomable = zoomable;
        if (!zoomable)
        {
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (zoomable && event.getPointerCount() > 1)
        {
            detector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
