/*
 * Event carrying one package name, set once by the constructor and only read afterwards.
 */
package com.dortabex.center.business.otto;

public class PackageInstallEvent extends BaseEvent {
    private String mPackageName;

    public PackageInstallEvent(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

}
