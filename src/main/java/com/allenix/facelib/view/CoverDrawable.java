/*
 * Draws a solid background with a transparent circular hole in it. When a message is set, it also
 * draws a translucent cap across the top of the hole, with the message wrapped and centred over
 * it. The five-argument constructor builds the paints through the two-argument one and then adds
 * the circle path. With the two-argument constructor alone, the path stays empty and draw only
 * fills the background. updateMsg stores the text in a volatile field that draw reads, and asks
 * for a redraw through ThreadUtils only when the text changed.
 */
package com.allenix.facelib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.allenix.facelib.meta.DetectViewThemeTypeEnum;

import java.util.Objects;

public class CoverDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private RectF rectF;
    private int bgColor = Color.WHITE;
    private Xfermode xfermode;
    private int x;
    private int y;
    private int radius;
    private Paint fontPaint;
    private TextPaint textPaint;
    private Paint ovalPaint;
    private volatile String msg;

    /**
     * 以(x, y)为圆心、radius为半径挖出透明的圆形区域
     */
    public CoverDrawable(Context context, Drawable drawable, int x,
                         int y, int radius) {
        this(context, drawable);
        this.x = x;
        this.y = y;
        this.radius = radius;
        // These bounds of the circle are reused by draw to place the top cap arc.
        rectF = new RectF(x - radius, y - radius, x + radius, y + radius);
        path.addCircle(x, y, radius, Path.Direction.CW);
    }


    public CoverDrawable(Context context, Drawable drawable) {
        path = new Path();
        // CLEAR erases whatever it paints over, which is how the circle becomes a hole in the
        // background.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        ovalPaint = new Paint();
        ovalPaint.setColor(Color.parseColor("#52000000"));
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStyle(Paint.Style.FILL);


        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setTextSize(50);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dip2px(context, 17));

    }


    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 17dp at density 2.75 gives 46.75 + 0.5 = 47.25, which
        // truncates to 47.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path == null || path.isEmpty()) {
            canvas.drawColor(bgColor);
        } else {
            canvas.drawColor(bgColor);
            paint.setXfermode(xfermode);
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
            // The volatile field is read once, so the check and the layout use the same text even
            // if updateMsg runs in between.
            String msg = this.msg;
            Log.e("CoverDrawable>>>", "dev draw>>> msg:" + this.msg);
            if (msg != null && !msg.equals("")) {
                // Wraps the text to 1.2 × radius, centred, so it fits inside the circle; with
                // radius 200, lines are 240 pixels wide.
                StaticLayout staticLayout = new StaticLayout(msg, textPaint, (int) (radius * 1.2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0F, true);
                int lineCount = staticLayout.getLineCount();
                // The arc is centred on 270°, the top of the circle, and widens by 20° per line:
                // two lines give a start of 205° and a sweep of 130°, ending at 335°. Without
                // useCenter, the filled shape is the segment between the arc and its chord.
                canvas.drawArc(rectF, 225 - lineCount * 10, lineCount * 20 + 90, false, ovalPaint);
                canvas.save();
                // Shifts the origin 0.6 × radius left of centre, half the layout width, so the
                // centred lines sit over the circle's middle; 0.8 × radius up puts them inside the
                // cap.
                canvas.translate(x - 0.6F * radius, y - 0.8F * radius);
                staticLayout.draw(canvas);
                canvas.restore();

            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }


    public void setTheme(DetectViewThemeTypeEnum theme, String solidColor) {
        // The light theme uses the given colour as background, or a fixed default when it is empty
        // or null. Every other theme uses one fixed colour for both background and hole paint.
        // Color.parseColor throws IllegalArgumentException on an unparseable string.
        if (theme == DetectViewThemeTypeEnum.THEME_LIGHT) {
            paint.setColor(Color.WHITE);
            if (!TextUtils.isEmpty(solidColor)) {
                bgColor = Color.parseColor(solidColor);
            } else {
                bgColor = Color.parseColor("#1F4299");
            }

        } else {
            bgColor = Color.parseColor("#1F4299");
            paint.setColor(Color.parseColor("#1F4299"));
        }

    }

    public void updateMsg(String msg) {
        String old = this.msg;
        this.msg = msg;
        // Objects.equals treats two nulls as equal, so repeated identical or null text causes no
        // redraw.
        if (!Objects.equals(old, this.msg)) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            });

        }


    }
}
