/*
 * Draws a spinning ring: a 270° round-capped arc stroked with a sweep gradient around a fixed
 * centre, whose start angle and gradient turn together under a ValueAnimator. initDrawable fixes
 * the centre and the ring bounds and starts the animation. setTheme builds the gradient around
 * that centre and installs it on the arc paint. onDraw only draws the arc at the current angle.
 * The animator's listener and onDraw share angle and the gradient, and the animator is cancelled
 * when the view leaves its window.
 */
package com.allenix.facelib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.allenix.facelib.meta.DetectViewThemeTypeEnum;

public class ProgressView extends View {
    private RectF rectCircle;
    private RectF rectBorder;
    private Paint circlePaint;
    private Paint borderPaintThick;
    private Paint borderPaintThin;
    private int angle;
    private SweepGradient gradient;
    private Matrix bmpMatrix;
    private ValueAnimator animator;
    private int x;
    private int y;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(20);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaintThick=new Paint();
        borderPaintThick.setStyle(Paint.Style.STROKE);
        borderPaintThick.setAntiAlias(true);
        borderPaintThick.setStrokeWidth(5);
        borderPaintThick.setStrokeCap(Paint.Cap.ROUND);
        // This int colour has a zero alpha byte, so the setAlpha call after it is what makes the
        // stroke visible.
        borderPaintThick.setColor(0x35D6FF);
        borderPaintThick.setAlpha(0xFF);
        borderPaintThin=new Paint();
        borderPaintThin.setStyle(Paint.Style.STROKE);
        borderPaintThin.setAntiAlias(true);
        borderPaintThin.setStrokeWidth(3);
        borderPaintThin.setStrokeCap(Paint.Cap.ROUND);
        borderPaintThin.setColor(0x86E7FF);
        borderPaintThin.setAlpha(0xFF);
    }

    /**
     * Call before the first draw, because rectCircle is null until then. Call setTheme after this
     * so the gradient uses this x and y. Starts an animation, one turn per second, linear, that
     * runs until the view is detached.
     */
    public void initDrawable(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        // Half the stroke width, so the stroke's inner edge falls exactly on radius: centre (200,
        // 200), radius 100 and stroke 20 give bounds 90 to 310, a centre line at 110 and an inner
        // edge at 100.
        float width = circlePaint.getStrokeWidth() / 2;
        rectCircle = new RectF(x - radius - width, y - radius - width, x + radius + width, y + radius + width);
        // The same bounds, grown by 50 pixels on every side.
        rectBorder = new RectF(x - radius - width-50, y - radius - width-50, x + radius + width+50, y + radius + width+50);
        bmpMatrix = new Matrix();
        // A second call replaces the running animation instead of adding one.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, 360);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Only a jump of more than 5° or a wrap back to a smaller value updates the view,
                // so the ring redraws about every 6° rather than every frame. From angle 0, values
                // 1 to 5 are skipped and 6 updates it; when the cycle restarts, a value below the
                // angle resets it.
                if (value > angle + 5 || value < angle) {
                    angle = value;
                    // The gradient turns 10° behind the arc's start, about the centre from
                    // initDrawable. gradient must already be set by setTheme before the first
                    // frame, since it is used here.
                    bmpMatrix.setRotate(angle-10, ProgressView.this.x, ProgressView.this.y);
                    gradient.setLocalMatrix(bmpMatrix);
                    invalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws clockwise from angle through 270°, leaving a 90° gap that travels with the
        // animation.
        canvas.drawArc(rectCircle, angle, 270, false, circlePaint);
    }

    public ProgressView(Context context) {
        this(context, null);
    }


    /**
     * With solidColor set, the light theme fades from white to that colour, and other themes use
     * it for all four stops, giving a flat ring. Without it, fixed colours are used; the four-stop
     * lists place colours at 0, 0.3, 0.8 and 1 of the turn, and a null positions array spreads
     * them evenly.
     */
    public void setTheme(DetectViewThemeTypeEnum theme, String solidColor) {

        if (solidColor != null) {
            if (theme == DetectViewThemeTypeEnum.THEME_LIGHT) {
                gradient = new SweepGradient(x, y, new int[]{Color.WHITE,  Color.parseColor(solidColor)}, null);
            } else {
                gradient = new SweepGradient(x, y, new int[]{Color.parseColor(solidColor), Color.parseColor(solidColor), Color.parseColor(solidColor), Color.parseColor(solidColor)},
                        new float[]{0f, 0.3f, 0.8f, 1f});
            }

        } else {
            if (theme == DetectViewThemeTypeEnum.THEME_LIGHT) {
                gradient = new SweepGradient(x, y, new int[]{Color.WHITE, Color.parseColor("#73D8FF")}, null);
            } else {
                gradient = new SweepGradient(x, y, new int[]{Color.parseColor("#2E3846"), Color.parseColor("#4F63C0"), Color.parseColor("#E4EAFF"),
                        Color.parseColor("#CAD6FF")}, new float[]{0f, 0.3f, 0.8f, 1f});
            }
        }
        circlePaint.setShader(gradient);

    }
}
