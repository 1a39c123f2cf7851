package com.dortabex.center.business.manager;

import static org.junit.Assert.assertEquals;

import com.dortabex.center.ui.gatt.GattManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job E: the firmware line asked for (handleupgrade's type) follows the pad's name, chip and hardware. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareModelTest {

    @After
    public void forgetTheChip() {
        GattManager.chipNumber = null;
        GattManager.hardwareNumber = null;
    }

    @Test
    public void modelTypeFollowsNameChipAndHardware() {
        FirmwareManager firmware = FirmwareManager.getInstance();
        GattManager.chipNumber = "02";
        assertEquals("newbdn3", firmware.getModelType("BTP-BD3IN"));
        GattManager.chipNumber = "01";
        assertEquals("oldtwobdn3", firmware.getModelType("BTP-BD3IN"));
        assertEquals("newp1", firmware.getModelType("BTP-BD3NH"));
        GattManager.hardwareNumber = "0B";
        assertEquals("lowpowerw1", firmware.getModelType("BTP-W1"));
        GattManager.hardwareNumber = "0A";
        assertEquals("w1", firmware.getModelType("BTP-W1"));
        // the longer names are told apart before the shorter ones they contain
        assertEquals("bd3sn", firmware.getModelType("BTP-BD3SN"));
        assertEquals("bd3s", firmware.getModelType("BTP-BD3S"));
        assertEquals("2585N2S", firmware.getModelType("BETOP 2585N2S"));
        assertEquals("", firmware.getModelType("BTP 2585N2S"));
        assertEquals("2585N2", firmware.getModelType("BETOP 2585N2"));
        assertEquals("", firmware.getModelType("Xbox Wireless Controller"));
    }
}
