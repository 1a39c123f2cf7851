/*
 * Splits outgoing packets into numbered 16-byte frames and reassembles incoming ones, reporting
 * both through a PacketListener. sendPacket passes short packets straight to onSend. Longer ones
 * get a length byte and a trailing checksum, then go out as frames tagged 0x21 that share one
 * sequence number and carry a chunk index. onPacketReceived collects 0x21 frames into one of ten
 * PacketBuffer slots keyed by sequence, checks the checksum once every chunk is in, and passes the
 * rebuilt packet to onData; some 0x20 packets also reset the sequence counter and can trigger an
 * ack.
 */
package com.dortabex.center.utils;

public class PacketAssembler {
    private PacketListener listener;

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /**
     * Reassembly slot for one sequence; sequence 0 marks it free, and bit i of receivedMask means
     * chunk i is stored at offset i*16 of the 66-byte data.
     */
    class PacketBuffer {
        public int sequence = 0;
        public int receivedMask = 0;
        public long lastUsedTime = 0;
        byte[] data = new byte[MaxFarmeSize + 1];
    }

    private static final int MaxLargeFarmeSize = 64;
    private static final int MaxFarmeSize = (MaxLargeFarmeSize + 1);

    public static void fillBytes(byte[] src, int val, int len) {
        for (int i = 0; i < len; i++) {
            src[i] = ((byte) ((val) & 0xFF));
        }
    }

    public static void copyBytes(byte[] dst, int dstStart, byte[] src, int srcStart, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstStart + i] = src[srcStart + i];
        }
    }

    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    public static short bytesToShort(byte[] b, int start) {
        return (short) ((0xff & b[start + 0]) | (0xff & b[start + 1]) << 8);
    }

    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    public static int bytesToInt(byte[] b, int start) {
        return (int) ((0xff & b[start + 0]) |
                (0xff & b[start + 1]) << 8 |
                (0xff & b[start + 2]) << 16 |
                (0xff & b[start + 3]) << 24);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * XORs the first size bytes, adds 1 and keeps the low 8 bits; for bytes 0x05 and 0x03 that
     * gives 0x06 + 1 = 0x07.
     */
    public static byte checksum(byte[] buffer, int size) {
        int checksum = (buffer[0] & 0xff);
        for (int i = 1; i < size; i++) {
            checksum ^= (buffer[i] & 0xff);
        }
        checksum += 1;
        return (byte) (checksum & 0xff);
    }

    public static void appendChecksum(byte[] buffer, int size) {
        buffer[size] = checksum(buffer, size);
    }

    /**
     * Returns 0 when the last of size bytes equals the checksum of the bytes before it, 1
     * otherwise.
     */
    public static byte verifyChecksum(byte[] buffer, int size) {
        return (byte) (checksum(buffer, (short) (size - 1)) == buffer[size - 1] ? 0 : 1);
    }

    private byte[] frameBuffer = new byte[MaxFarmeSize + 1];
    private int sequence = 1;
    private long lastReceiveTime = 0;
    private long ackStartTime = 0L;
    private int mode = 0;
    private byte[] ackFrame = new byte[]{0x20, 0x00, 0x01};


    private PacketBuffer[] buffers = new PacketBuffer[10];

    public boolean sendPacket(String address, byte[] srcData) {
        int srcLen = srcData.length;
        long curTime = now();
        if (srcLen <= 20) {
            if (listener != null) {
                listener.onSend(address, srcData);
            }
        } else {

            // The frame is the length byte framLen, then srcData from index 1 on, then a checksum
            // over everything before it; srcData[0] is not sent. For 30 bytes, framLen is 31, so
            // two frames of 16 and 15 data bytes follow, each behind a header of 0x21, sequence
            // low byte, sequence high byte and chunk index.
            int framLen = srcLen + 1;
            byte[] fram = new byte[framLen];
            fram[0] = (byte) (framLen);
            copyBytes(fram, 1, srcData, 1, srcLen - 1);
            appendChecksum(fram, srcLen);

            // Wrapping to 2 rather than 0 keeps sequence nonzero, since the receiver drops frames
            // with sequence 0.
            sequence++;
            if (sequence > 65535) {
                sequence = 2;
            }
            // split into 16-byte chunks
            int framesNum = (int) Math.ceil((double) framLen / 16);
            for (int i = 0, offset = 0;
                 i < framesNum;
                 i++, offset += 16) {
                int bytes = Math.min(16, framLen - offset);
                byte[] frame = new byte[bytes + 4];
                frame[0] = 0x21;
                copyBytes(frame, 1, shortToBytes((short) sequence), 0, 2);
                frame[3] = (byte) (i);
                copyBytes(frame, 4, fram, offset, bytes);
                if (listener != null) {
                    listener.onSend(address, frame);
                }
            }
        }
        return true;
    }

    public void onPacketReceived(String address, byte[] data) {
        if (!address.contains("7313")) {
            return;
        }
        if (data == null || data.length == 0) {
            return;
        }
        int command = data[0];
        if (command == 0x20) {
            // Only a 0x20 packet with two zero bytes after the command and a nonzero sequence in
            // bytes 3-4 changes state, and that sequence becomes the one the next sendPacket
            // increments. Every 0x20 packet still reaches onData.
            if (data.length >= 5 && data[1] == 0 && data[2] == 0) {
                int sequence = bytesToShort(data, 3) & 0xFFFF;
                if (sequence != 0) {
                    long curTime = now();
                    lastReceiveTime = curTime;
                    // The first such packet starts a timer; one arriving more than 2000 ms later
                    // sends ackFrame and clears the timer, so the next one starts it again.
                    if (ackStartTime == 0L) {
                        ackStartTime = curTime;
                    } else {
                        long tmp = curTime - ackStartTime;
                        if (tmp > 2000) {
                            ackStartTime = 0L;
                            lastReceiveTime = 0L;
                            if (listener != null){
                                listener.onSend(address, ackFrame);
                            }
                        }
                    }
                    this.sequence = sequence;
                }
            }
            if (listener != null) {
                listener.onData(address, data);
            }
        } else if (command == 0x21) {
            if (data.length < 4) {
                return;
            }
            int sequence = bytesToShort(data, 1) & 0xFFFF;
            byte index = data[3];
            if (sequence == 0) {
                return;
            }
            // Drops chunks whose data would run past the 66-byte buffer, which caps index at 4 and
            // keeps 1 << index inside the mask.
            if (index < 0 || index * 16 + (data.length - 4) > MaxFarmeSize + 1) {
                return;
            }

            PacketBuffer buf = null;
            // Slots are created lazily; the loop stops at a slot already holding this sequence and
            // only creates all ten when none matches.
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i] == null) {
                    buffers[i] = new PacketBuffer();
                }
                if (buffers[i].sequence == sequence) {
                    buf = buffers[i];
                    break;
                }
            }
            if (buf == null) {
                for (int i = 0; i < buffers.length; i++) {
                    if (buffers[i].sequence == 0) {
                        buf = buffers[i];
                        buf.sequence = sequence;
                        buf.lastUsedTime = now();
                        buf.receivedMask = 0;
                        fillBytes(buf.data, 0, buf.data.length);
                        break;
                    }
                }
            }
            // With no match and no free slot, the slot with the smallest lastUsedTime is reused;
            // that time is set only when a slot is claimed, so this is the earliest-claimed one.
            if (buf == null) {
                buf = buffers[0];
                for (int i = 1; i < buffers.length; i++) {
                    if (buffers[i].lastUsedTime < buf.lastUsedTime) {
                        buf = buffers[i];
                    }
                }
                buf.sequence = sequence;
                buf.lastUsedTime = now();
                buf.receivedMask = 0;
                fillBytes(buf.data, 0, buf.data.length);
            }

            if (buf != null) {
                copyBytes(buf.data, index * 16, data, 4, data.length - 4);
                buf.receivedMask |= 1 << index;
                // Completion is tested only once chunk 0 is in, since it carries the length byte:
                // a length of 31 needs ceil(31/16) = 2 chunks, so mask bits 0 and 1 must be set.
                if ((buf.receivedMask & (1 << 0)) != 0) {
                    int len = buf.data[0];
                    int numFrames = (int) Math.ceil((double) len / 16.0);
                    boolean recOk = true;
                    for (int i = 0; i < numFrames; i++) {
                        if ((buf.receivedMask & (1 << i)) == 0) {
                            recOk = false;
                            break;
                        }
                    }
                    if (recOk){
                        byte[] full = null;
                        // The result drops the checksum and puts 0x21 in place of the length byte,
                        // so len 31 yields 30 bytes; the slot is freed once complete even if the
                        // checksum fails.
                        if (len >= 2 && len <= buf.data.length && verifyChecksum(buf.data, len) == 0) {
                            full = new byte[len - 1];
                            full[0] = 0x21;
                            copyBytes(full, 1, buf.data, 1, full.length - 1);
                        }
                        buf.sequence = 0;
                        if (full != null) {
                            if (listener != null) {
                                listener.onData(address, full);
                            }
                        }
                    }
                }
            }

        } else {
            if (listener != null) {
                listener.onData(address, data);
            }
        }
    }

    public interface PacketListener {
        void onData(String address, byte[] data);

        void onSend(String address, byte[] data);
    }
}
