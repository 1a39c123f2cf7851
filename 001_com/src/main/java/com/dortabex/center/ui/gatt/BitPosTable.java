package com.dortabex.center.ui.gatt;

/**
 * Bit lookups for diffing report bytes: bitPositions[b] lists the set bits of the byte value b,
 * lowest first, and bitMasks[p] is the mask of bit p.
 */
public final class BitPosTable {
    public static final byte[][] bitPositions = new byte[256][];
    public static final byte[] bitMasks = new byte[8];

    static {
        for (int p = 0; p < 8; p++) {
            bitMasks[p] = (byte) (1 << p);
        }
        for (int value = 0; value < 256; value++) {
            byte[] positions = new byte[Integer.bitCount(value)];
            int n = 0;
            for (int p = 0; p < 8; p++) {
                if ((value & (1 << p)) != 0) {
                    positions[n++] = (byte) p;
                }
            }
            bitPositions[value] = positions;
        }
    }

    private BitPosTable() {
    }
}
