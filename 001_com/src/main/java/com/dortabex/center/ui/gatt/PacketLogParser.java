/*
 * Parses a packet log text file whose first line is a hex header and whose other lines each encode
 * one packet as hex fields. The constructor reads the header line once, and parseHeader() decodes
 * it into type code, subtype and device id. readRecords() rereads the whole file, reports progress
 * to the listener for each line and builds one Packet per record. countLines() gives the total
 * number of lines, header included.
 */
package com.dortabex.center.ui.gatt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class PacketLogParser {
    private final File file;
    private final String firstLine;
    private String deviceId;
    private int lineCount =0;
    private FileReadProgressListener progressListener;

    public PacketLogParser(String filePath) {
        this.file = new File(filePath);
        this.firstLine = readFirstLine(file);
    }
     public void setProgressListener(FileReadProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    /**
     * The header is passed through GattPrefs.convertHexString and split by position: characters
     * 0-2 are the type code, 2-4 the subtype and 4-12 the device id, returned in the order id,
     * subtype, type code. The converted text must hold at least 12 characters.
     */
    public String[] parseHeader() {
        String[] headerInfo = new String[3];
        String manualHex = GattPrefs.convertHexString(firstLine);
        deviceId = extractDeviceId(manualHex);
        String subType = extractSubType(manualHex);
        String typeCode = extractTypeCode(manualHex);
        headerInfo[0] = deviceId;
        headerInfo[1] = subType;
        headerInfo[2] = typeCode;
        return headerInfo;
    }

    /**
     * The progress listener must be set first, because it is called for every line, header
     * included, with the 1-based line number. An I/O error ends reading and returns the packets
     * parsed so far; malformed lines throw.
     */
    public ArrayList<Packet> readRecords() {
        ArrayList<Packet> packets = new ArrayList<>();
        lineCount = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            // The first line is the header; every following line is one record
                while ((line = reader.readLine()) != null) {
                    lineCount++;
                    progressListener.onFileReadProgressUpdate(lineCount);
                    Packet packet = new Packet();
                if (lineCount ==1){
                    continue;
                }
                    StringBuilder sb = new StringBuilder(line);
                    sb.deleteCharAt(0); // Remove the first character from the string buffer
                    // After the first character is dropped, a record holds 2 hex characters of
                    // code, 4 characters of text, 4 hex characters of payload length, then the
                    // payload, and its last two characters are the hex index. For example, a
                    // length field "0002" gives 2 bytes read from the first 4 payload characters,
                    // and any further characters are ignored.
                    packet.code = Integer.parseInt(sb.substring(0, 2), 16);
                    packet.text = GattPrefs.convertHexString(sb.substring(2, 6));
                    packet.length = Integer.parseInt(sb.substring(6, 10), 16);
                    packet.index = Integer.parseInt(sb.substring(line.length() - 3, line.length() - 1), 16);

                    line = sb.substring(10, line.length() - 2);
                    byte[] data = new byte[packet.length];
                    for (int i = 0, a = 0; i < packet.length; i++, a += 2) {
                        data[i] = (byte) Integer.parseInt(line.substring(a, a + 2), 16);
                    }
                    packet.data = data;
                    packets.add(packet);
                }
            }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return packets;
    }
    /**
     * Counts every line, header included; returns 0 if the file cannot be opened.
     */
    public int countLines() {
        int lineCount = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while (reader.readLine() != null) {
                lineCount++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineCount;
    }

    /**
     * Keeps the initial value if opening fails, and returns null for an empty file.
     */
    private String readFirstLine(File file) {
        String firstLine = "";

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            firstLine = reader.readLine();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return firstLine;
    }

    private String extractDeviceId(String manualHex) {
        return manualHex.substring(4, 12);
    }

    private String extractSubType(String manualHex) {
        return manualHex.substring(2, 4);
    }

    private String extractTypeCode(String manualHex) {
        return manualHex.substring(0, 2);
    }
}
