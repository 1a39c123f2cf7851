package com.zennemex.injectmotionevent.bean;

/**
 * A touch input device: its raw axis values times absXScale / absYScale give screen pixels.
 */
public class DeviceInfo {
    public String name;
    public float absXScale = 1f;
    public float absYScale = 1f;
}
