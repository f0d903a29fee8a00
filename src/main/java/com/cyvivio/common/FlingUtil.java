/*
 * Converts between a fling velocity and the distance it covers under a fixed deceleration curve;
 * each public method is the inverse of the other.
 */
package com.cyvivio.common;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.ViewConfiguration;

/**
 * 按系统滚动的减速模型，在惯性滑动速度与滑动距离之间换算。
 */
public final class FlingUtil {
    private static final float INFLEXION = 0.35f;
    private static final double DECELERATION_RATE = Math.log(0.78) / Math.log(0.9);

    private FlingUtil() {
    }

    private static double physicalCoeff(Context context) {
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // Scales with screen density and the system scroll friction, so the same velocity gives
        // different distances on different devices.
        return SensorManager.GRAVITY_EARTH * 39.37f * ppi * 0.84f * ViewConfiguration.getScrollFriction();
    }

    /** 速度（像素/秒）对应的滑动距离（像素） */
    public static double getDistanceByVelocity(Context context, int velocity) {
        if (velocity == 0) {
            return 0;
        }
        double coeff = physicalCoeff(context);
        double l = Math.log(INFLEXION * Math.abs(velocity) / coeff);
        // Distance grows as |velocity| raised to DECELERATION_RATE/(DECELERATION_RATE-1), about
        // 1.74, so doubling the speed multiplies the distance by about 3.3; the sign of velocity
        // is ignored.
        return coeff * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l);
    }

    /** 滑过距离（像素）所需的速度（像素/秒） */
    public static int getVelocityByDistance(Context context, double distance) {
        if (distance <= 0) {
            return 0;
        }
        double coeff = physicalCoeff(context);
        double l = Math.log(distance / coeff) * (DECELERATION_RATE - 1.0) / DECELERATION_RATE;
        // Reverses that exponent and truncates to int, so a round trip through both methods can
        // come back slightly lower.
        return Math.abs((int) (Math.exp(l) * coeff / INFLEXION));
    }
}
