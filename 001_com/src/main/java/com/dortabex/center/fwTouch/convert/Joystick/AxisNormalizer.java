/*
 * Maps an 8-bit stick pair to x and y in roughly -1 to 1. Each axis is zeroed inside a square
 * deadzone around 128, and the resulting vector is then limited to a length of 1.
 */
package com.dortabex.center.fwTouch.convert.Joystick;

public class AxisNormalizer {

    private float deadzone = 0.05f; // 默认 5% 死区
    private float deadzoneRadius;

    public AxisNormalizer() {
        updateRadius();
    }

    /**
     * Out-of-range deadzones are clamped to 0–1; at 1, every value except raw 0 falls inside the
     * deadzone.
     */
    public AxisNormalizer(float deadzone) {
        if (deadzone < 0f) {
            this.deadzone = 0f;
        } else if (deadzone > 1f) {
            this.deadzone = 1f;
        } else {
            this.deadzone = deadzone;
        }
        updateRadius();
    }

    private void updateRadius() {
        this.deadzoneRadius = deadzone * 127f;
    }

    /**
     * 归一化摇杆数据
     *
     * @param rawX X轴原始值（0-255）
     * @param rawY Y轴原始值（0-255）
     * @return 归一化后的浮点数组 [x, y]，范围 -1.0 ~ 1.0
     */
    public float[] normalize(int rawX, int rawY) {
        if (rawX < 0 || rawX > 255 || rawY < 0 || rawY > 255) {
            throw new IllegalArgumentException("摇杆原始数据必须在 0-255 范围内");
        }

        // 修正中心点偏移
        float x = rawX - 128f;
        float y = rawY - 128f;

        // 死区处理（矩形死区）
        if (Math.abs(x) <= deadzoneRadius) x = 0f;
        if (Math.abs(y) <= deadzoneRadius) y = 0f;

        // 归一化到 -1.0 ~ 1.0
        float normX = x / 127f;
        float normY = y / 127f;

        // 圆形缩放，避免斜向超过 1.0
        float magnitude = (float) Math.hypot(normX, normY);
        // Raw 0 gives -128/127 ≈ -1.008, which this rescales to -1; a reading of (255, 255)
        // becomes about (0.707, 0.707).
        if (magnitude > 1.0f) {
            normX /= magnitude;
            normY /= magnitude;
        }

        return new float[]{normX, normY};
    }
}
