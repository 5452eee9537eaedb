/*
 * Lays out five child views in code inside a RelativeLayout and reveals them through setters. A
 * back arrow sits at the left and the left text to its right; the title is centred; a right icon
 * sits at the right edge and the right text to its left. Generated ids link the side views to
 * their anchors, and alignWithParent moves each text to the edge while its anchor is gone. The
 * colour from the layout is shared by the texts and, as a single colour, by the drawn arrow. All
 * three constructors lead to the attribute-reading one, which calls build.
 */
package com.android.baselib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.util.UScreenUtil;

/**
 * Title bar built in code: back arrow, left text, centred title, right text and right icon. Only
 * the title shows until the other parts are set. The layout gives the background; android:text
 * and android:textColor set the initial title and the colour of texts and arrow (white by
 * default).
 */
public class UNavigationBar extends RelativeLayout {

    private ImageView ivBack;
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;

    public UNavigationBar(Context context) {
        this(context, null);
    }

    public UNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CharSequence title = null;
        ColorStateList color = null;
        if (attrs != null) {
            // The two values are read back by their index in this array: 0 is the text and 1 is
            // the text colour.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.textColor});
            title = a.getText(0);
            color = a.getColorStateList(1);
            // The TypedArray goes back to the pool here, so both values are read before this line.
            a.recycle();
        }
        if (color == null) {
            // Opaque white, used when the layout sets no text colour.
            color = ColorStateList.valueOf(0xFFFFFFFF);
        }
        build(title, color);
    }

    private void build(CharSequence title, ColorStateList color) {
        // The bar is at least 48 dp tall; at density 2 that is 96 px.
        setMinimumHeight(UScreenUtil.dp2px(48));
        int pad = UScreenUtil.dp2px(12);

        ivBack = new ImageView(getContext());
        // RIGHT_OF and LEFT_OF below refer to views by id, so the anchors need ids before they are
        // added.
        ivBack.setId(View.generateViewId());
        // The arrow takes only the state list's default colour, so pressed or disabled colours do
        // not reach it.
        ivBack.setImageDrawable(new ArrowDrawable(color.getDefaultColor(), UScreenUtil.dp2px(2)));
        ivBack.setPadding(pad, pad, pad, pad);
        ivBack.setContentDescription("返回");
        // Hidden until setBack.
        ivBack.setVisibility(GONE);
        LayoutParams backLp = new LayoutParams(UScreenUtil.dp2px(44), UScreenUtil.dp2px(44));
        backLp.addRule(ALIGN_PARENT_LEFT);
        backLp.addRule(CENTER_VERTICAL);
        addView(ivBack, backLp);

        tvLeft = text(color, 15);
        tvLeft.setPadding(pad, 0, pad, 0);
        tvLeft.setVisibility(GONE);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.addRule(RIGHT_OF, ivBack.getId());
        leftLp.addRule(CENTER_VERTICAL);
        // While the back arrow is GONE, the RIGHT_OF rule aligns to the parent's left edge
        // instead, so the left text is not offset.
        leftLp.alignWithParent = true;
        addView(tvLeft, leftLp);

        tvTitle = text(color, 18);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Titles longer than 220 dp end in an ellipsis; the title is centred on the whole bar, not
        // on the space left between the side views.
        tvTitle.setMaxWidth(UScreenUtil.dp2px(220));
        tvTitle.setText(title);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleLp);

        ivRight = new ImageView(getContext());
        ivRight.setId(View.generateViewId());
        ivRight.setPadding(pad, pad, pad, pad);
        ivRight.setVisibility(GONE);
        LayoutParams rightImgLp = new LayoutParams(UScreenUtil.dp2px(48), UScreenUtil.dp2px(48));
        rightImgLp.addRule(ALIGN_PARENT_RIGHT);
        rightImgLp.addRule(CENTER_VERTICAL);
        addView(ivRight, rightImgLp);

        tvRight = text(color, 15);
        tvRight.setPadding(pad, 0, pad, 0);
        tvRight.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // While the right icon is GONE, alignWithParent puts the right text at the parent's right
        // edge.
        rightLp.addRule(LEFT_OF, ivRight.getId());
        rightLp.addRule(CENTER_VERTICAL);
        rightLp.alignWithParent = true;
        addView(tvRight, rightLp);
    }

    private TextView text(ColorStateList color, int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(color);
        // Sizes are in sp, so the text scales with the user's font size setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Shows the back arrow; a tap goes through activity.onBackPressed().
     */
    public void setBack(final Activity activity) {
        ivBack.setVisibility(VISIBLE);
        // The listener keeps the activity for as long as the bar exists; a null activity throws on
        // tap, not here.
        ivBack.setOnClickListener(v -> activity.onBackPressed());
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
    }

    public void setLeftTextOnClick(OnClickListener listener) {
        // Only sets the listener; the text stays hidden until setLeftText, and setRightTextOnClick
        // and setRightImgOnClick work the same way.
        tvLeft.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
    }

    public void setRightTextOnClick(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    public void setRightImg(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightImgOnClick(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    /**
     * A "<" arrow drawn with a path.
     */
    private static class ArrowDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowDrawable(int color, int strokeWidth) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // ArrowDrawable reports no intrinsic size, so ImageView stretches it over its content
            // area, which is 44 dp minus 12 dp padding on each side: a 20 dp square.
            float w = getBounds().width();
            float h = getBounds().height();
            float left = getBounds().left;
            float top = getBounds().top;
            // The path is reused, so it is reset first; without that, every draw would add three
            // more points.
            path.reset();
            // The points are fractions of the bounds; for a 40 px square they are (26,6), (12,20)
            // and (26,34), which gives a left-pointing chevron.
            path.moveTo(left + w * 0.65f, top + h * 0.15f);
            path.lineTo(left + w * 0.3f, top + h * 0.5f);
            path.lineTo(left + w * 0.65f, top + h * 0.85f);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // The alpha is set on the paint, so it replaces the alpha of the colour given at
            // construction.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT, because only the stroke is painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
