package com.dortabex.center.business.otto;

/**
 * Posted when a controller reports its battery level.
 */
public class BatteryEvent extends BaseEvent {

    private int battery;

    public BatteryEvent(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }
}
