/*
 * Fills a circle in the centre of the view, with radius half the view's height, coloured from
 * FaceSdkUIConfig's action-image background colour, or a default when that is null.
 */
package com.allenix.facelib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.allenix.facelib.config.FaceSdkUIConfig;

public class cicle extends View {
    Paint paint;

    public cicle(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
         paint = new Paint();

        String liveDetectActionImageBackColor = FaceSdkUIConfig.getInstance().getLiveDetectActionImageBackColor();
        if (liveDetectActionImageBackColor != null) {
            paint.setColor(Color.parseColor(liveDetectActionImageBackColor));
        }else {
            paint.setColor(Color.parseColor("#80D9E4FF"));
        }

        paint.setStyle(Paint.Style.FILL);
        //设置画笔粗细
        paint.setStrokeWidth(8);
        // Uses integer division: a 101×101 view gives centre (50, 50) and radius 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paint);
    }
}
