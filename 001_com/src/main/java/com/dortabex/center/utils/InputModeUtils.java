/*
 * Derives a numeric input mode from the connected controller's state and appends a matching mode
 * word to a base string.
 */
package com.dortabex.center.utils;

public class InputModeUtils {

	public static int getInputMode() {
		// Checks run in priority order, so a device that is both virtual-toggled and in direction
		// mode reports 4. Mode 1 is the fallback.
		if (BluetoothDeviceUtils.isVirtualToggleOn()) {
			return 4;
		}
		if (BluetoothDeviceUtils.isSpecialSubClass()) {
			return 2;
		}
		if (BluetoothDeviceUtils.isDirectionMode()) {
			return 3;
		}
		if (BluetoothDeviceUtils.isK1Family()) {
			return 5;
		}
		return 1;
	}

	public static String withModeSuffix(String base) {
		int mode = getInputMode();
		if (mode == 4) {
			return base + "VIRTUAL";
		}
		if (mode == 5) {
			return base + "KEYBOARD";
		}
		if (mode == 2) {
			return base + "SINGLE";
		}
		if (mode == 3) {
			return base + "JOYSTICK_DIR";
		}
		return base + "JOYSTICK_NOR";
	}
}
