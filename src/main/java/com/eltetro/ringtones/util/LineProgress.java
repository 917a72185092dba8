/*
 * Horizontal progress bar view that fills its whole area with the primary color, then draws a
 * lighter bar from the left edge. The bar's width is the clamped percentage of the measured width.
 * Every constructor calls init, so the paint and both colors exist before the first draw.
 */
package com.eltetro.ringtones.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.eltetro.ringtones.R;

public class LineProgress extends View {

    /**
     * Percentage kept in 0..100 by setProgress.
     */
    private int progress = 0;
    Paint paint;
    private int primaryColor;
    private int primaryLightColor;

    public LineProgress(Context context) {
        super(context);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        paint.setStyle(Paint.Style.FILL);
        primaryColor = getContext().getResources().getColor(R.color.colorPrimary);
        primaryLightColor = getContext().getResources().getColor(R.color.colorPrimaryLight);
    }

    @Override
    public void onDraw(Canvas canvas) {


        paint.setColor(primaryColor);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        paint.setColor(primaryLightColor);
        // Example: progress 45 on a 200px-wide view paints the light bar 90px wide.
        canvas.drawRect(0, 0, ((float) progress / 100f) * getMeasuredWidth(), getMeasuredHeight(), paint);
    }


    /**
     * Values above 100 become 100 and values below 0 become 0. postInvalidate requests a redraw
     * and may be called off the UI thread.
     */
    public void setProgress(int progress) {
        if (progress >= 100) {
            this.progress = 100;
        } else if (progress <= 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }

        postInvalidate();
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
