/*
 * Sends fileData to a device over a Bluetooth socket in four phases of framed packets. First comes
 * a start command that carries the file length, then an erase command that is resent until the
 * device reports progress 100. Next the data goes out in 256-byte frames, and last a checksum of
 * the whole file. The byte sum of each frame is stored in chunks up front. A frame counts as
 * delivered only when an 8-byte reply echoes its frame number with that same sum. Each round
 * resends only the frames not yet delivered, until all are acknowledged or ScanState.uploading is
 * set. Progress goes out through static ScanState fields, and fileData must be set before upload
 * is called.
 */
package com.dortabex.center.btImgUpd.transfer;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.btImgUpd.common.ScanState;

import java.util.HashMap;
import java.util.Map;

public class ImageUploadState {

    /**
     * Gates per-frame hex logging in upload and the extra logging in receivePacket.
     */
    public static boolean traceEnabled = true;
    /**
     * Set to true by the final phase when the checksum the device returns equals the one computed
     * locally.
     */
    public static boolean crcOk = false;

    public static String logPrefix = "";

    public static void log(String msg) {
        Log.i("[KP50]", msg);
    }

    /**
     * Keyed by frame index from 0; sent stays 0 until the frame is acknowledged, and hash holds
     * the sum of the frame's unsigned bytes.
     */
    public static Map<Integer, Chunk> chunks = new HashMap<>();

    public static byte[] fileData = null;

    static class Chunk {
        int sent;
        int hash;
    }

    /**
     * isDynamic is only logged; the transfer runs the same way for either value.
     */
    public static void upload(boolean isDynamic, BluetoothSocket socket) {
        for (int i = 0; i < fileData.length; i++) {
            int v = fileData[i] & 0xFF;
        }
        ScanState.retryCount = 0;
        log("OK.....length=" + fileData.length + " isGif=" + isDynamic);

        try {
            byte[] inputBytes = new byte[256];
            // Ceiling division: 600 bytes gives 600/256 = 2 with 88 left over, so 3 frames; 512
            // bytes gives exactly 2.
            int frameCount = (fileData.length % 256 == 0) ? (fileData.length / 256) : (fileData.length / 256 + 1);

            for (int i = 0; i < frameCount; i++) {
                Chunk ct = new Chunk();
                ct.sent = 0;
                ct.hash = 0;
                int c = 0;
                // For a short last frame only the existing bytes are summed, for example the 88
                // bytes of frame 2 in a 600-byte file; a full frame sums to at most 256 × 255 =
                // 65280.
                for (int k = 0; k < 256; k++) {
                    if (i * 256 + k < fileData.length) {
                        c += (fileData[i * 256 + k] & 0xFF);
                    }
                }
                ct.hash = c;
                chunks.put(i, ct);
            }

            ScanState.frameSize = 0;
            log("upload....." + 0);

            boolean bb = false;
            // Start phase, with up to 10 attempts. A missing reply, or one whose byte 2 is not 0,
            // resends the same packet after 500 ms without using up an attempt. A send failure
            // ends the attempt, and a valid reply sets bb.
            for (int j = 0; j < 10; j++) {
                log("Upload File Tran....." + j);
                byte[] lengthBytes = BluetoothPairing.lengthBytes(fileData.length);
                log("Upload File Tran.....send length hex:" + BluetoothPairing.toHex(lengthBytes, lengthBytes.length));
                // Packs the 4 length bytes with extra command 1, subcommand 0 and frame 0.
                byte[] packageData = buildPacket(lengthBytes, 4, 1, 0, 0);
                log("Upload File Tran.....send Header hex:" + BluetoothPairing.toHex(packageData, packageData.length));

                System.currentTimeMillis();
                while (true) {
                    int sended = sendPacket(packageData, socket);
                    if (sended != -1) {
                        byte[] returnData = receivePacket(socket);
                        if (returnData == null) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        log("begin tran return.." + BluetoothPairing.toHex(returnData, returnData.length));
                        if (returnData[2] != 0) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        int returnLength = BluetoothPairing.combine(returnData[6], returnData[7]);
                        log("Upload File Tran....success");
                        bb = true;
                    } else {
                        log("Upload File Tran.....send Packet error");
                    }
                    break;
                }
                if (bb) {
                    break;
                }
            }

            boolean canb = false;
            // Erase phase, subcommand 1. Replies whose byte 2 is 1 carry the erase progress in
            // bytes 6 and 7, and the command is resent until that value reaches 100.
            for (int j = 0; j < 10; j++) {
                log("erase Tran....." + j);
                byte[] lengthBytes = BluetoothPairing.lengthBytes(fileData.length);
                log("erase  Tran.....send length hex:" + BluetoothPairing.toHex(lengthBytes, lengthBytes.length));
                byte[] packageData = buildPacket(lengthBytes, 4, 1, 1, 0);
                log("erase  Tran.....send Header hex:" + BluetoothPairing.toHex(packageData, packageData.length));

                System.currentTimeMillis();
                while (true) {
                    int sended = sendPacket(packageData, socket);
                    if (sended != -1) {
                        byte[] returnData = receivePacket(socket);
                        if (returnData == null) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        log("erase return data:" + BluetoothPairing.toHex(returnData, returnData.length));
                        if (returnData[2] != 1) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        int pp = BluetoothPairing.combine(returnData[6], returnData[7]);
                        log("erase ....progress...." + pp);
                        // Any progress value other than 100 resends the erase command after 500
                        // ms.
                        if (pp == 100) {
                            log("erase ....success");
                            canb = true;
                        } else {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                    } else {
                        log("erase Tran.....send Packet error");
                    }
                    break;
                }
                if (canb) {
                    break;
                }
            }

            // Reached whether or not the start and erase phases succeeded.
            log("upload.....header success....");

            int retryCount = 0;
            int totalReCount = 0;

            // One round per pass; retryCount goes up at the start of each round and is copied to
            // ScanState.retryCount.
            for (retryCount = 0; retryCount < 500000; ) {
                ScanState.sentCount++;
                if (ScanState.uploading) {
                    break;
                }

                retryCount = retryCount + 1;
                ScanState.retryCount = retryCount;

                for (int i = 0; i < frameCount; i++) {
                    if (ScanState.uploading) {
                        break;
                    }

                    ScanState.frameSize = i;
                    Chunk ct = chunks.get(i);
                    // Frames already acknowledged are skipped, so later rounds resend only the
                    // missing ones.
                    if (ct.sent != 0) {
                        continue;
                    }

                    int bsize = 256;
                    if (i == frameCount - 1) {
                        // The last frame takes what remains: for 600 bytes, frame 2 is 600 − 512 =
                        // 88 bytes.
                        bsize = fileData.length - i * 256;
                    }
                    // Zeroing pads a short last frame, so every data packet carries 256 bytes; the
                    // padding adds nothing to the stored sum.
                    for (int k = 0; k < 256; k++) {
                        inputBytes[k] = (byte) 0x00;
                    }
                    System.arraycopy(fileData, 256 * i, inputBytes, 0, bsize);

                    // Offset i*256 is turned back into frame number i in packet bytes 3 and 4.
                    byte[] packageData = buildPacket(inputBytes, 256, 1, 2, i * 256);

                    int sended = sendPacket(packageData, socket);
                    if (sended == -1) {
                        // A failed write sets ScanState.uploading, which ends this round and also
                        // the round loop above.
                        ScanState.uploading = true;
                        break;
                    }
                    if (traceEnabled) {
                        log("TraceData...send data:seq=" + i + " data:" + BluetoothPairing.toHex(packageData, packageData.length));
                    }

                    // Polls for replies up to 10 times; a reply may acknowledge any frame by its
                    // echoed number, not only frame i. When ScanState.cancelled is set, only one
                    // poll is made, with receivePacket waiting up to about 20 ms.
                    for (int j = 0; j < 10; j++) {
                        byte[] returnData = receivePacket(socket);
                        if (returnData != null && returnData.length > 0) {
                            int returnSeq = BluetoothPairing.combine(returnData[3], returnData[4]);
                            int returnHash = BluetoothPairing.combine(returnData[6], returnData[7]);
                            totalReCount++;
                            if (traceEnabled) {
                                log(j + "...TraceData...accept data: seq=" + i + " data:" + BluetoothPairing.toHex(returnData, returnData.length));
                            }
                            // A reply is accepted only if it is 8 bytes long and byte 0 is 0x22 or
                            // byte 1 is 0xF; its bytes 6 and 7 are then compared with that frame's
                            // stored sum.
                            if ((returnData[0] == 0x22 || returnData[1] == 0xF) && returnData.length == 8) {
                                if (chunks.get(returnSeq).hash == returnHash) {
                                    ct = chunks.get(returnSeq);
                                    ct.sent = 1;
                                } else {
                                    log("package :id=" + returnSeq + "...crc error.....>>>>" + chunks.get(returnSeq).hash + " return hash:" + returnHash);
                                }
                            } else {
                                log("error package.....>>>>" + BluetoothPairing.toHex(returnData, returnData.length) + " length:" + returnData.length);
                            }
                        }
                        if (ScanState.cancelled) {
                            break;
                        }
                    }
                    // Recounted after every frame for progress; integer division means 2 of 3
                    // frames gives 66.
                    int crcCount = 0;
                    for (int i1 = 0; i1 < frameCount; i1++) {
                        if (chunks.get(i1).sent == 1) {
                            crcCount++;
                        }
                    }
                    ScanState.totalCount = crcCount;
                    ScanState.progressPercent = (crcCount * 100 / frameCount);
                    log("begin upload....." + "curr:" + i + " total:" + frameCount + " crc success:" + crcCount + " reply times:" + totalReCount);
                    // The pause of ScanState.sendInterval between frames is skipped while
                    // cancelled is set.
                    if (!ScanState.cancelled) {
                        BluetoothPairing.sleep(ScanState.sendInterval);
                    }
                }

                // End-of-round tally: if every frame is acknowledged the loop ends; otherwise it
                // pauses one second and starts another round.
                int totalCount = 0;
                String ss = "";
                for (int i = 0; i < frameCount; i++) {
                    ss += " " + chunks.get(i).sent;
                    Chunk ct = chunks.get(i);
                    if (ct.sent == 1) {
                        totalCount++;
                    }
                }
                ScanState.totalCount = totalCount;
                log("第" + retryCount + "轮发送结果:" + ss);
                if (totalCount == frameCount) {
                    log("恭喜，发送了" + (retryCount - 1) + "次，所有数据发送成功!");
                    break;
                } else {
                    BluetoothPairing.sleep(1000);
                }
                log("======break===========");
                continue;
            }

            // Final phase, with up to 2 attempts. The checksum of the whole file goes out as 2
            // bytes with subcommand 3, and a reply whose byte 2 is 3 has its bytes 6 and 7
            // compared with that checksum.
            int crc = BluetoothPairing.checksum(fileData);
            for (int i = 0; i < 2; i++) {
                byte[] packageData = BluetoothPairing.crcBytes(crc);
                packageData = buildPacket(packageData, 2, 1, 3, 0);
                while (true) {
                    int sended = sendPacket(packageData, socket);
                    if (sended != -1) {
                        byte[] returnData = receivePacket(socket);
                        if (returnData == null) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        log("send success return data:" + BluetoothPairing.toHex(returnData, returnData.length));
                        if (returnData[2] != 3) {
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                        int returnCrc = BluetoothPairing.combine(returnData[6], returnData[7]);
                        log(" send success crc:" + returnCrc + "/" + crc);
                        if (returnCrc == crc) {
                            log("send success crc is ok");
                            ImageUploadState.crcOk = true;
                        }
                    }
                    if (crcOk) {
                        log("send success crc is ok,break!");
                        break;
                    }
                    break;
                }
                if (crcOk) {
                    break;
                }
            }
            // Set after the final phase whatever its result, but not when an exception ended
            // upload earlier.
            ScanState.sending = true;

        } catch (Exception e) {
            // An exception in any phase ends the whole upload here after its stack trace is
            // printed.
            e.printStackTrace();
        }

    }

    /**
     * Command goes in bits 0–3, subcommand in bits 4–5 and extended data in bits 6–7; for example
     * (2, 2, 0) gives 0x02 | 0x20 = 0x22, the value replies are checked for in byte 0.
     */
    public static byte packHeader(byte CMD_PROFILE, byte SUBCMD_WRITE, byte EXTENDED_DATA) {
        if (CMD_PROFILE < 0 || CMD_PROFILE > 0x0F) {
            throw new IllegalArgumentException("CMD_PROFILE value must be between 0 and 15.");
        }
        if (SUBCMD_WRITE < 0 || SUBCMD_WRITE > 0x03) {
            throw new IllegalArgumentException("SUBCMD_WRITE value must be between 0 and 3.");
        }
        if (EXTENDED_DATA < 0 || EXTENDED_DATA > 0x03) {
            throw new IllegalArgumentException("EXTENDED_DATA value must be between 0 and 3.");
        }

        byte empty = (byte) 0x00;
        byte withCommand = (byte) (empty | CMD_PROFILE);
        byte withSubcommand = (byte) (withCommand | (SUBCMD_WRITE << 4));
        return (byte) (withSubcommand | (EXTENDED_DATA << 6));
    }

    /**
     * Layout: command byte, extra command, subcommand, frame number in 2 bytes, size byte, then
     * dataLen data bytes, then the 2-byte checksum of inputData low byte first. Size byte is
     * dataLen/256, so 1 for a data frame and 0 for the 4- and 2-byte commands.
     */
    private static byte[] buildPacket(byte[] inputData, int dataLen, int exCmd, int subCmd, int offset) {
        byte[] packageData = new byte[dataLen + 8];
        packageData[0] = ImageUploadState.packHeader((byte) 2, (byte) 2, (byte) 0);
        packageData[1] = (byte) exCmd;
        packageData[2] = (byte) subCmd;

        // Frame number is stored low byte first: offset 512 gives frame 2, as bytes 02 00.
        short frameNum = (short) (offset / 256);
        packageData[3] = (byte) (frameNum & 0xFF);
        packageData[4] = (byte) ((frameNum >> 8) & 0xFF);
        packageData[5] = (byte) (dataLen / 256);

        System.arraycopy(inputData, 0, packageData, 6, dataLen);
        short crc = (short) BluetoothPairing.checksum(inputData);
        packageData[packageData.length - 2] = (byte) (crc & 0xFF);
        packageData[packageData.length - 1] = (byte) ((crc >> 8) & 0xFF);
        return packageData;
    }

    /**
     * Returns 0 when the write completed and -1 on any exception; callers only test for -1.
     */
    private static int sendPacket(byte[] packageData, BluetoothSocket socket) {
        try {
            Log.i("[KP50]", "send package....." + packageData.length);
            socket.getOutputStream().write(packageData);
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns up to 8 bytes from a single read, or null when nothing is available or reading
     * fails; a reply split across reads comes back short.
     */
    private static byte[] receivePacket(BluetoothSocket socket) {
        byte[] buffer = new byte[8];
        try {
            if (ScanState.cancelled) {
                // While cancelled is set, waits in up to 10 steps of 2 ms for data to arrive
                // before giving up.
                for (int m = 0; m < 10 && socket.getInputStream().available() == 0; m++) {
                    try {
                        Thread.sleep(2);
                    } catch (Exception ex) {
                    }
                }
                if (socket.getInputStream().available() == 0) {
                    return null;
                }
                int n = socket.getInputStream().read(buffer);
                if (n > 0) {
                    byte[] returnData = new byte[n];
                    System.arraycopy(buffer, 0, returnData, 0, n);
                    return returnData;
                }
            } else {
                // Otherwise there is no waiting: the method reads only if bytes are already
                // buffered.
                if (socket.getInputStream().available() > 0) {
                    if (traceEnabled) {
                        log("Begin Receive Data....." + socket.getInputStream().available());
                    }
                    int n = socket.getInputStream().read(buffer);
                    if (traceEnabled) {
                        log("....." + n);
                    }
                    if (traceEnabled) {
                        BluetoothPairing.logBytes(buffer, n);
                    }
                    if (n > 0) {
                        byte[] returnData = new byte[n];
                        System.arraycopy(buffer, 0, returnData, 0, n);
                        return returnData;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
