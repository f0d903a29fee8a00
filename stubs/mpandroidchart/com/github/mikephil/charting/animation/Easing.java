// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// the easing curves that Chart.animateY can run with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    /**
     * Only two of the library's easing options are here.
     */
    public enum EasingOption implements TimeInterpolator {
        EaseInQuad {
            @Override
            public float getInterpolation(float t) {
                return t * t;
            }
        },
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
            }
        }
    }
}
