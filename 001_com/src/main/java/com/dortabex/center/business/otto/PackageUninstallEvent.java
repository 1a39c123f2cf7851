/*
 * Counterpart event with the same single package-name payload; subscribers tell the two apart by
 * class alone.
 */
package com.dortabex.center.business.otto;

public class PackageUninstallEvent extends BaseEvent{
    private String mPackageName;

    public PackageUninstallEvent(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

}
