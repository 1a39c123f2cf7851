/*
 * Frames messages exchanged with a device address. Outgoing messages longer than 20 bytes get a
 * length byte and a checksum and are split into numbered 16-byte packets. Incoming packets are
 * reassembled in up to ten slots keyed by sequence number. Bytes leave and arrive only through
 * PcProtocolListener: onWrite carries packets to send and onData carries received messages.
 * Fragment packets start with 33; packets starting with 32 carry a sequence that resets the
 * outgoing counter. Multi-byte values are little-endian.
 */
package com.dortabex.center.utils;

public class PcProtocol {
    private PcProtocolListener listener;
    private int sequence = 1;
    private long lastReceiveTime = 0L;
    private long timeoutStart = 0L;
    private int pendingCount = 0;
    private byte[] buffer = new byte[84 - 18];
    private byte[] timeoutFrame = new byte[]{32, 0, 1};
    /**
     * Slots are created lazily on the first fragment received; a slot id of 0 means free.
     */
    private FrameSlot[] slots = new FrameSlot[10];

    public void setListener(PcProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the low byte of src into the first len entries, so fillZero below zeroes them only
     * when src is 0.
     */
    public static void fill(byte[] target, int src, int len) {
        for(int i = 0; i < len; ++i) {
            target[i] = (byte)(src & 255);
        }

    }

    public static void copyBytes(byte[] target, int index, byte[] source, int begin, int len) {
        for(int i = 0; i < len; ++i) {
            target[index + i] = source[begin + i];
        }

    }

    /**
     * Low byte first, so 0x1234 becomes {0x34, 0x12}; readShort reverses this.
     */
    public static byte[] shortToBytes(short src) {
        byte[] dest = new byte[2];
        dest[0] = (byte)(src & 255);
        dest[1] = (byte)(src >> 8 & 255);
        return dest;
    }

    public static short readShort(byte[] src, int begin) {
        int result = (src[1 + begin] & 255) << 8;
        result |= src[begin] & 255;
        return (short)result;
    }

    /**
     * Little-endian like shortToBytes, and read back by readInt.
     */
    public static byte[] intToBytes(int src) {
        byte[] dest = new byte[4];
        dest[0] = (byte)(src & 255);
        dest[1] = (byte)(src >> 8 & 255);
        dest[2] = (byte)(src >> 16 & 255);
        dest[3] = (byte)(src >> 24 & 255);
        return dest;
    }

    public static int readInt(byte[] src, int begin) {
        int result = (src[begin + 3] & 255) << 24;
        result |= (src[begin + 2] & 255) << 16;
        result |= (src[begin + 1] & 255) << 8;
        result |= src[begin] & 255;
        return result;
    }

    /**
     * XOR of the first length bytes plus one, cut to a byte; for {5, 3} with length 2, 5^3 is 6,
     * giving 7.
     */
    public static byte checksum(byte[] value, int length) {
        int sum = value[0] & 255;

        for(int i = 1; i < length; ++i) {
            sum ^= value[i] & 255;
        }

        return (byte)((sum + 1) & 255);
    }

    /**
     * Stores the checksum of bytes 0..begin-1 at index begin, so the array needs a free byte right
     * after the data.
     */
    public static void setChecksum(byte[] value, int begin) {
        value[begin] = checksum(value, begin);
    }

    /**
     * Recomputes the checksum over the first begin-1 bytes and compares it with the byte at
     * begin-1, returning 0 on a match and 1 otherwise.
     */
    public static byte verifyChecksum(byte[] value, int begin) {
        return (byte)(checksum(value, (short)(begin - 1)) == value[begin - 1] ? 0 : 1);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public boolean send(String address, byte[] value) {
        int i = 0;
        int length = value.length;
        currentTime();
        // Messages of up to 20 bytes go to the listener unchanged, in a single write.
        if (length <= 20) {
            PcProtocolListener listener = this.listener;
            if (listener != null) {
                listener.onWrite(address, value);
            }
        } else {
            // value[0] is replaced by the total length, bytes 1..length-1 follow, and the checksum
            // goes last. A 30-byte value gives 31 bytes, with data[0] = 31 and the checksum at
            // index 30.
            byte[] data = new byte[length + 1];
            data[0] = (byte) (length + 1);
            copyBytes(data, 1, value, 1, length - 1);
            setChecksum(data, length);
            // The counter advances before use and wraps from 0xFFFF to 2, so sent fragments never
            // carry sequence 0, which receive ignores.
            sequence++;
            if (sequence > 0xFFFF) sequence = 2;

            // Each packet is 33, two sequence bytes, the packet index, then up to 16 data bytes;
            // the 31-byte example yields packet 0 with 16 bytes and packet 1 with 15.
            for (int packet = 0; i < data.length; i += 16) {
                int packetLength = Math.min(16, data.length - i);
                byte[] package_ = new byte[packetLength + 4];
                package_[0] = 33;
                int sequenceVal = sequence;
                copyBytes(package_, 1, shortToBytes((short) sequenceVal), 0, 2);
                package_[3] = (byte) packet;
                copyBytes(package_, 4, data, i, packetLength);
                if (listener != null) {
                    listener.onWrite(address, package_);
                }
                ++packet;
            }
        }

        return true;
    }

    public void receive(String address, byte[] data) {
        // Only addresses containing "7313" are handled; data from any other address is dropped.
        if(!address.contains("7313")){return;}
        // Data that starts with neither 32 nor 33 is passed to onData unchanged.
        if (data[0] != 32) {
            if (data[0] != 33) {
                PcProtocolListener listener = this.listener;
                if (listener != null) {
                    listener.onData(address, data);
                }

                return;
            }

            if (data.length < 4) {
                return;
            }

            int sequence = readShort(data, 1) & '\uffff';
            byte index = data[3];
            byte[] result = null;
            if (sequence == 0) {
                return;
            }

            FrameSlot slot = null;

            int i;
            // The first pass creates missing slots and looks for one already collecting this
            // sequence.
            for(i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] == null) {
                    this.slots[i] = new FrameSlot();
                }

                if (this.slots[i].id == sequence) {
                    slot = this.slots[i];
                    break;
                }
            }

            FrameSlot newSlot;
            if (slot == null) {
                // The second pass claims a free slot, clearing its mask and contents.
                for(i = 0; i < this.slots.length; ++i) {
                    if (this.slots[i].id == 0) {
                        slot = this.slots[i];
                        slot.id = sequence;
                        slot.lastUsed = currentTime();
                        slot.receivedMask = 0;
                        fill(slot.data, 0, slot.data.length);
                        break;
                    }
                }
            }

            // No free slot: reuse the least recently started one
            if (slot == null) {
                // lastUsed is set only when a slot is claimed, and the evicted slot's partial data
                // is lost.
                newSlot = this.slots[0];

                for(i = 1; i < this.slots.length; ++i) {
                    if (this.slots[i].lastUsed < newSlot.lastUsed) {
                        newSlot = this.slots[i];
                    }
                }

                newSlot.id = sequence;
                newSlot.lastUsed = currentTime();
                newSlot.receivedMask = 0;
                fill(newSlot.data, 0, newSlot.data.length);
                slot = newSlot;
            }

            if (slot != null) {
                // Packet index n fills bytes n*16 onward; negative indexes, or ones starting past
                // the 66-byte slot, are ignored.
                int offset = index * 16;
                if (index < 0 || offset >= slot.data.length) {
                    return;
                }
                int copyLength = Math.min(data.length - 4, slot.data.length - offset);
                copyBytes(slot.data, offset, data, 4, copyLength);
                // Bit n of the mask records packet n. Completion is judged only after packet 0
                // arrives, since it carries the length byte.
                slot.receivedMask |= 1 << index;
                if ((slot.receivedMask & 1) != 0) {
                    int length = slot.data[0];
                    // A length below 2 or above 66 frees the slot and drops the message.
                    if (length < 2 || length > slot.data.length) {
                        slot.id = 0;
                        return;
                    }
                    // A 31-byte frame needs ceil(31/16) = 2 packets, so mask bits 0 and 1 must
                    // both be set.
                    int fullCount = (int)Math.ceil((double)length / 16.0D);
                    boolean completed = true;

                    for(i = 0; i < fullCount; ++i) {
                        if ((slot.receivedMask & 1 << i) == 0) {
                            completed = false;
                            break;
                        }
                    }

                    if (!completed) {
                        return;
                    }

                    // With a good checksum, the message is rebuilt without its checksum and with
                    // byte 0 set to 33. A bad one is dropped without notice, and the slot is freed
                    // in both cases.
                    if (verifyChecksum(slot.data, length) == 0) {
                        result = new byte[length - 1];
                        result[0] = 33;
                        copyBytes(result, 1, slot.data, 1, result.length - 1);
                    }

                    slot.id = 0;
                    if (result != null) {
                        PcProtocolListener listener = this.listener;
                        if (listener != null) {
                            listener.onData(address, result);
                            return;
                        }

                        return;
                    }

                    return;
                }
            }

            return;
        }

        // A status packet has bytes 1 and 2 zero and a nonzero sequence in bytes 3-4. The first
        // one starts a timer. One arriving more than 2000 ms later sends timeoutFrame and clears
        // the timer. In every case the outgoing counter adopts the received sequence, and the
        // packet still reaches onData.
        if (data.length >= 5 && data[1] == 0 && data[2] == 0) {
            int sequence = readShort(data, 3) & '\uffff';
            if (sequence != 0) {
                long now = currentTime();
                this.lastReceiveTime = now;
                if (this.timeoutStart == 0L) {
                    this.timeoutStart = now;
                } else if (now - this.timeoutStart > 2000L) {
                    this.timeoutStart = 0L;
                    this.lastReceiveTime = 0L;
                    PcProtocolListener listener = this.listener;
                    if (listener != null) {
                        listener.onWrite(address, this.timeoutFrame);
                    }
                }

                this.sequence = sequence;
            }
        }

        PcProtocolListener listener = this.listener;
        if (listener != null) {
            listener.onData(address, data);
        }

    }

    /**
     * Holds the reassembly buffer for one sequence number; id 0 marks the slot free.
     */
    class FrameSlot {
        public int id = 0;
        public int receivedMask = 0;
        public long lastUsed = 0L;
        byte[] data = new byte[84 - 18];

    }

    public interface PcProtocolListener {
        void onData(String address, byte[] data);

        void onWrite(String address, byte[] data);
    }

    public static void fillZero(byte[] target, int src, int len) {
        fill(target, src, len);
    }

    public static void appendChecksum(byte[] value, int begin) {
        setChecksum(value, begin);
    }
}
