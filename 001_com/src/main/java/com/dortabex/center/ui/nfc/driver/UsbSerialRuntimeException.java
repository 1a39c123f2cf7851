/*
 * Unchecked exception offering the four standard RuntimeException constructor forms, so callers
 * need not declare or catch it.
 */
package com.dortabex.center.ui.nfc.driver;

public class UsbSerialRuntimeException extends RuntimeException {
	public UsbSerialRuntimeException() {
	}

	public UsbSerialRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UsbSerialRuntimeException(String message) {
		super(message);
	}

	public UsbSerialRuntimeException(Throwable cause) {
		super(cause);
	}
}
