// Stand-in for the vendor liveness SDK's SpringScaleInterpolator: a damped spring curve for scale animations.
package com.huawei.face.antispoofing.utils;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {
    private final float factor;

    /**
     * @param factor the spring period; smaller values bounce more often
     */
    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // Overshoots past 1 and settles on it: 0 at the start, 1 at the end.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
