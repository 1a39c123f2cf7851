// A plain stand-in for the Nordic DFU fork's static DfuBaseService.readVersionErr, which the served DFU library lacks.
package no.nordicsemi.android.dfu;

/**
 * The fork's service read this switch (0, 2 or 3 by controller model) before an upgrade; the served
 * DfuBaseService has no such step, so the value is only kept here.
 */
public final class DfuForkSettings {

    public static int readVersionErr;

    private DfuForkSettings() {
    }
}
