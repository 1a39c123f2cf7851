/*
 * Receives notification packets from a GATT peripheral, turns each into a hex dump, and decodes
 * device-info, mode/speed and temperature replies into protected fields while forwarding events to
 * registered GattListener objects. onValueReceived hands every packet to each listener first, then
 * runs the parsers in turn. Each parser compares bytes 1-3 of the dump with a command code from
 * GattCommandCodes and ignores packets that do not match. Speed changes are reported only for GFP
 * replies whose mode byte and matching switch agree. Disconnection wipes the decoded state and the
 * listener list, so listeners must register again after reconnecting.
 */
package com.dortabex.center.c2;

import android.text.TextUtils;

import com.dortabex.center.ui.gatt.GattCommandCodes;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BetopOtherGattDevice extends BaseGattCallback {

	/**
	 * addListener does not check for duplicates, so a listener added twice gets each event twice.
	 */
	private List<GattListener> listeners = new ArrayList<GattListener>();
	protected String chipNumber;
	protected String serialNumber;
	protected String firmwareNumber;
	protected String deviceName;
	protected String deviceAddress;
	protected int deviceTag;
	/**
	 * Mode read from byte 5 of the last SFP/GFP reply; 0, 1 and 2 select whether the movement,
	 * mute or frozen speed is reported to listeners.
	 */
	protected int c2Mode;
	protected int speedSeek;
	protected int autoAdjustmentSwitch;

	protected int muteSwitch;
	protected int muteSpeedSeek;
	protected int frozenSwitch;
	protected int frozenSpeedSeek;

	protected int c2Temperature;

	public BetopOtherGattDevice(int deviceTag, String bluetoothNativeAddress,
			String bluetoothName) {
		super(deviceTag, bluetoothName);
		this.deviceTag = deviceTag;
		this.deviceAddress = bluetoothNativeAddress;
		this.deviceName = bluetoothName;
	}

	public int getDeviceTag() {
		return deviceTag;
	}

	public String getDeviceName() {
		return deviceName;
	}

	@Override
	protected void onValueReceived(byte[] data) {
		LogUtils.log("betopOtherGattDevice-onReceiveData data: " + bytesToHex(data));
		notifyDataReceived(data);

		// Only 0x12 packets are decoded further: 0x11 passes this test but fails the "12" prefix
		// check in parseCommand.
		if (data[0] == 0x11 || data[0] == 0x12) {
			parseCommand(data);
		}

		// These two run on every packet, whatever its first byte, and each filters on the command
		// bytes itself.
		parseC2Packet(data);
		parseTemperature(data);
	}

	@Override
	protected void onDeviceConnected(String address, String name) {
		notifyConnected();
	}

	@Override
	protected void onDeviceDisconnected(String address, String name) {
		notifyDisconnected(address, name);

		// Listeners hear about the disconnect before reset, because reset also empties the
		// listener list.
		reset();
	}

	private void reset() {
		chipNumber = "";
		serialNumber = "";
		firmwareNumber = "";
		deviceName = "";
		deviceAddress = "";
		c2Mode = 0;
		frozenSwitch = 0;
		frozenSpeedSeek = 0;
		listeners.clear();
	}

	private void parseCommand(byte[] data) {
		String resultString = bytesToHex(data);
		if (!TextUtils.isEmpty(resultString)) {
			resultString = resultString.trim();
			// The dump must be longer than 15 characters before parseConfig reads the two-byte
			// info type at offsets 15 to 20.
			if (resultString.length() > 0 && resultString.length() > 15
					&& resultString.substring(0, 2).equals("12")) {
				parseConfig(resultString);
			}
		}
	}
	
	private void parseConfig(String data) {
		// Bytes 1-3 of the hex dump identify the command
		String deviceTagString = data.substring(3, 11).trim();
		String[] deviceTagList = deviceTagString.split(" ");

		if (deviceTagList[0].equalsIgnoreCase(Integer
				.toHexString(GattCommandCodes.DEVICE_INFO_CMD[0]))
				&& deviceTagList[1].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.DEVICE_INFO_CMD[1]))
				&& deviceTagList[2].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.DEVICE_INFO_CMD[2]))) {
			// Offsets assume three characters per byte, so 15 to 20 spans bytes 5 and 6 (the info
			// type) and the content starts at byte 7, offset 21.
			String safeType = data.substring(15, 20).trim();
			String contentData = data.substring(21).trim();
			int type = -1;

			switch (safeType) {
			case "00 00": // FirmwareNumber
				type = 0;
				break;

			case "00 01": // ChipNumber
				type = 1;
				break;

			case "00 02": // SerialNumber
				type = 2;
				break;
			}

			switch (type) {
			case 0:
				String[] fW = contentData.split(" ");
				// Only the second content byte is kept, e.g. content "01 23 45" stores "23".
				firmwareNumber = fW[1];
				LogUtils.logTagged("GattDeviceInfo",
						"FirmwareNumber: " + fW[1] + "  deviceTag: " + deviceTag);
				break;

			case 1:
				String[] chipNum = contentData.split(" ");
				LogUtils.logTagged("GattDeviceInfo", "ChipNumber: " + chipNum[2]);
				// Only the third content byte is kept as the chip number.
				chipNumber = chipNum[2];
				break;

			case 2:
				// The whole remaining hex content, spaces included, becomes the serial number.
				serialNumber = contentData.trim();
				LogUtils.logTagged("GattDeviceInfo", "serialNumber: " + serialNumber);
				break;
			}
		}
	}
	
	private void parseC2Packet(byte[] data) {
		String value = bytesToHex(data);
		String typeString = value.substring(3, 11).trim();
		String[] typeList = typeString.split(" ");
		boolean isSfpCmd = typeList[0].equalsIgnoreCase(Integer
				.toHexString(GattCommandCodes.SFP_CMD[0]))
				&& typeList[1].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.SFP_CMD[1]))
				&& typeList[2].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.SFP_CMD[2]));
		
		boolean isGfpCmd = typeList[0].equalsIgnoreCase(Integer
				.toHexString(GattCommandCodes.GFP_CMD[0]))
				&& typeList[1].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.GFP_CMD[1]))
				&& typeList[2].equalsIgnoreCase(Integer
						.toHexString(GattCommandCodes.GFP_CMD[2]));

		if (isSfpCmd || isGfpCmd) {
			// Exceptions inside this block are swallowed, so a malformed reply leaves the fields
			// half updated and parseTemperature still runs.
			try {
				LogUtils.log("betopOtherGattDevice-c2-onReceiveData data: " + bytesToHex(data));
				LogUtils.log("betopOtherGattDevice-c2-onReceiveData data: " + " isSfpCmd : " + isSfpCmd + " isGfpCmd : " + isGfpCmd);
				
				String modeSeek = value.substring(15, 17);
				if (!TextUtils.isEmpty(modeSeek)) {
					// Parsed as hex, so "02" at byte 5 gives c2Mode 2, the mode in which
					// handleFrozen reports its speed.
					c2Mode = Integer.valueOf(modeSeek, 16);
				}
				
				handleIntelligentMovement(data, isGfpCmd);
				handleMute(data, isGfpCmd);
				handleFrozen(data, isGfpCmd);

			} catch (Exception e) {
			}
		}
	}
	
	
	private void handleIntelligentMovement(byte[] data, boolean isGfpCmd) {
		// Each handler returns early when the packet is too short for its pair, so a short reply
		// can update movement but not mute or frozen.
		if (data.length < 8) return;
		autoAdjustmentSwitch = data[6];
		speedSeek = data[7];
		
		// Bytes are signed, so raw values above 0x7F read as negative and clamp to 1; 0x00 also
		// becomes 1, while 0x64 stays 100.
		if (speedSeek < 1) {
			speedSeek = 1;
		} else if (speedSeek > 100) {
			speedSeek = 100;
		}
		
		// Reported only for GFP replies in mode 0 with the switch on; SFP replies update the
		// fields without notifying.
		if (autoAdjustmentSwitch == 1 && isGfpCmd && c2Mode == 0) {
			notifySpeedChanged(c2Mode, speedSeek);
		}
		
		LogUtils.log("betopOtherGattDevice-c2-onReceiveData-intelligentMovement : " + bytesToHex(data));
		LogUtils.log("betopOtherGattDevice-c2-onReceiveData-intelligentMovement : " + "c2Mode : " + c2Mode + "  autoAdjustmentAwitch : "
				+ autoAdjustmentSwitch + " speedSeek : " + speedSeek);
	}
	
	private void handleMute(byte[] data, boolean isGfpCmd) {
		if (data.length < 10) return;
		muteSwitch = data[8];
		muteSpeedSeek = data[9];
		
		if (muteSpeedSeek < 1) {
			muteSpeedSeek = 1;
		} else if (muteSpeedSeek > 100) {
			muteSpeedSeek = 100;
		}
		
		// Mute speed is reported only in mode 1, under the same GFP and switch conditions.
		if (muteSwitch == 1 && isGfpCmd && c2Mode == 1) {
			notifySpeedChanged(c2Mode, muteSpeedSeek);
		}
		
		LogUtils.log("betopOtherGattDevice-c2-onReceiveData-mute : " + "c2Mode : " + c2Mode + "  autoAdjustmentAwitch : "
				+ muteSwitch + " speedSeek : " + muteSpeedSeek);
	}
	
	private void handleFrozen(byte[] data, boolean isGfpCmd) {
		if (data.length < 12) return;
		frozenSwitch = data[10];
		frozenSpeedSeek = data[11];
		
		if (frozenSpeedSeek < 1) {
			frozenSpeedSeek = 1;
		} else if (frozenSpeedSeek > 100) {
			frozenSpeedSeek = 100;
		}
		
		// Frozen speed is reported only in mode 2.
		if (frozenSwitch == 1 && isGfpCmd && c2Mode == 2) {
			notifySpeedChanged(c2Mode, frozenSpeedSeek);
		}
		
		LogUtils.log("betopOtherGattDevice-c2-onReceiveData-frozen : " + "isGfpCmd : " + isGfpCmd 
				+ " c2Mode : " + c2Mode + "  autoAdjustmentAwitch : " + frozenSwitch + " speedSeek : "
				+ frozenSpeedSeek + "  DATA : " + bytesToHex(data));
	}

	/**
	 * When bytes 1-3 match TEMPERATURE_CMD, stores the signed byte at index 5 as the temperature
	 * and signals listeners through onGattReady.
	 */
	private void parseTemperature(byte[] data) {

		String resultString = bytesToHex(data);
		resultString = resultString.substring(3, 11).trim();
		String[] parts = resultString.split(" ");
		if (!parts[0]
				.equalsIgnoreCase(Integer.toHexString(GattCommandCodes.TEMPERATURE_CMD[0]))
				|| !parts[1]
						.equalsIgnoreCase(Integer
								.toHexString(GattCommandCodes.TEMPERATURE_CMD[1]))
				|| !parts[2]
						.equalsIgnoreCase(Integer
								.toHexString(GattCommandCodes.TEMPERATURE_CMD[2]))) {
			return;
		}
		try {
			LogUtils.log("betopOtherGattDevice-c2-onReceiveData data : " + bytesToHex(data));
			c2Temperature = data[5];
			LogUtils.log("betopOtherGattDevice-c2-onReceiveData : " + "c2Temperature : " + c2Temperature);
			LogUtils.logTagged("betopOtherGattDevice-c2-X-c2Temperature ", " c2Temperature : " + c2Temperature);
			notifyTemperatureUpdated();
		} catch (Exception e) {
		}
	}

	public void notifyConnected() {
		for (final GattListener scanningListener : listeners) {
			scanningListener.onConnected(deviceAddress,
					deviceName);
		}
	}

	public void notifyDataReceived(byte[] data) {
		for (final GattListener scanningListener : listeners) {
			scanningListener.onDataReceived(data);
		}
	}

	public void notifyDisconnected(String address, String name) {
		for (final GattListener scanningListener : listeners) {
			scanningListener.onDisconnected(address, name);
		}
	}

	public void addListener(GattListener listener) {
		listeners.add(listener);
	}

	public boolean hasListener(GattListener listener) {
		return listeners.contains(listener);
	}

	public void removeListener(GattListener listener) {
		listeners.remove(listener);
	}

	public void notifyTemperatureUpdated() {
		for (final GattListener scanningListener : listeners) {
			scanningListener.onGattReady();
		}
	}

	public void notifySpeedChanged(int mode, int speed) {
		for (final GattListener scanningListener : listeners) {
			scanningListener.onStatusChanged(mode, speed);
		}
	}
}
