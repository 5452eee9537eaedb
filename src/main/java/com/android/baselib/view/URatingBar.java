/*
 * Draws a row of five star outlines filled in proportion to a float mark, and turns touches into a
 * new mark. onMeasure sizes the row from the fixed star size and gap. onDraw rebuilds one shared
 * Path per star through buildStar and clips each star's fill to its share of the mark.
 * onTouchEvent maps the touch x to a half-step value, redraws and tells the listener. setMark and
 * touches write the same mark field, but only a touch calls the listener.
 */
package com.android.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.baselib.util.UScreenUtil;

/**
 * Five stars drawn in code. A touch sets the mark from 1 to 5 in steps of 0.5.
 */
public class URatingBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private static final int STARS = 5;
    private static final int COLOR = 0xFFFFB400;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int starSize = UScreenUtil.dp2px(24);
    private final int spacing = UScreenUtil.dp2px(6);

    private float mark;
    private OnStarChangeListener starChangeListener;

    public URatingBar(Context context) {
        this(context, null);
    }

    public URatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public URatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UScreenUtil.dp2px(1));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setMark(float mark) {
        // Clamps to 0..5 without rounding, so code can set 0 or 3.7, values a touch never gives.
        // The listener is not called from here.
        this.mark = Math.max(0, Math.min(STARS, mark));
        invalidate();
    }

    public float getMark() {
        return mark;
    }

    public void setStarChangeListener(OnStarChangeListener listener) {
        starChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and four gaps: with 24 dp stars and 6 dp gaps that is 144 dp plus padding.
        // resolveSize keeps this size unless the parent's spec forces or caps it.
        int width = getPaddingLeft() + getPaddingRight() + STARS * starSize + (STARS - 1) * spacing;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = starSize / 2f;
        float cy = getPaddingTop() + half;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            // The radius is half the star size less the stroke width, so the stroked outline stays
            // inside the star's box. The one Path is reset and reused for every star.
            buildStar(left + half, cy, half - strokePaint.getStrokeWidth());
            // Share of star i to fill: with mark 2.5, stars 0 and 1 get 1, star 2 gets 0.5, and
            // stars 3 and 4 get 0 and skip the fill.
            float fill = Math.max(0, Math.min(1, mark - i));
            if (fill > 0) {
                canvas.save();
                // Clips to the left part of the star's box, so 0.5 fills the left half. save and
                // restore keep this clip off the outline and the later stars.
                canvas.clipRect(left, cy - half, left + starSize * fill, cy + half);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            // Every star gets its outline, drawn after the fill so it lies on top of it.
            canvas.drawPath(star, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // One star plus its gap counts as one step, rounded up to halves. With a 30 dp step, x
            // = 40 dp gives 40 / 30 * 2 = 2.67, ceil 3, so the value is 1.5. A touch inside a gap
            // rounds up to the next half.
            float value = (float) Math.ceil(x / (starSize + spacing) * 2) / 2f;
            // A touch left of the first star still gives 1, and one past the last star gives 5.
            value = Math.max(1, Math.min(STARS, value));
            // The listener fires only when the value changes, so a drag within one half step
            // reports nothing more.
            if (value != mark) {
                mark = value;
                invalidate();
                if (starChangeListener != null) {
                    starChangeListener.onStarChange(mark);
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                // performClick runs once per gesture, on the lift, not on every move.
                performClick();
            }
            // Consuming the down is what makes the move and up events of the same gesture reach
            // this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up at minus 90 degrees. Even points
            // use the outer radius and odd points the inner one, which is 0.4 of the outer.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
