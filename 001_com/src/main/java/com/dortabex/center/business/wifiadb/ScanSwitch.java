package com.dortabex.center.business.wifiadb;

public class ScanSwitch {
    private boolean enabled;

    public ScanSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
