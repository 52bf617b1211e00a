package fr.mellaren.mobility.myclsdroiddata.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn from bottom to top: the bottom end is 0 and the top end is the maximum. The
 * horizontal bar is measured and laid out with width and height swapped, then drawn rotated by a
 * quarter turn.
 */
public class VerticalSeekBar extends SeekBar {

    /** SeekBar keeps its listener private, so a copy is kept to report the touch tracking. */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /**
     * Sets the progress and moves the thumb to it. SeekBar places the thumb along its own width,
     * which is the height here, so the swapped sizes are applied again.
     */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // After this turn the horizontal bar's left end, the minimum, is at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Touch Y gives the progress: the bottom edge is 0 and the top edge the maximum. Moving the
     * finger reports onProgressChanged through setProgress, between onStartTrackingTouch on down
     * and onStopTrackingTouch on up or cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // With a 200-pixel bar and a maximum of 20, a touch at y = 50 gives 20 - 5 = 15. A touch
        // past either end gives a value out of range, which setProgress clamps.
        setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
    }
}
