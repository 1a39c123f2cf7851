package com.dortabex.center.ui.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dortabex.center.ui.service.BluetoothLeService;

/**
 * Builds frames as start byte 1, command code, 16-bit length (low byte first), body, 16-bit
 * checksum (low byte first), then end byte 23. Every frame is body length plus 7 bytes.
 */
public class GattCommandSender {
    private BluetoothGattCharacteristic characteristic;

    /**
     * 构造函数
     * @param gattCharacteristic 特征值对象，用于后续写操作
     */
    public GattCommandSender(BluetoothGattCharacteristic gattCharacteristic) {
        // 保存GATT特征值对象
        characteristic = gattCharacteristic;
    }

    /**
     * 发送短命令函数，格式定长为7字节。
     * @param verifyseq 校验序列（十六进制字符串），用于计算数据包的校验值。
     */
    public void sendShortCommand(String verifyseq) {

        // 初始化数据包数组
        byte[] data = new byte[7];
        // 数据包开始标志（0x01）
        data[0] = (byte) 0x01;
        // 命令码（0x38）
        data[1] = (byte) 0x38;
        // 数据长度（0x0000）
        data[3] = data[2] = (byte) 0x00;
        // The checksum covers only the 4 header bytes. The hex round trip turns the int into its
        // unsigned 32-bit value, and only the low 16 bits are written, so the bytes match the
        // plain int form used by the other methods.
        long checksum = Long.parseLong(Integer.toHexString(Crc.calculate(Integer.parseInt(verifyseq, 16), 4, data)), 16);
        // 校验值低字节写入数据包
        data[4] = (byte) checksum;
        // 校验值高字节写入数据包
        data[5] = (byte) (checksum >> 8);
        // 数据包结束标志（0x17）
        data[6] = (byte) 0x17;
        // 调用写操作函数发送数据包
        BluetoothLeService.writeCharacteristic(characteristic, data);
    }

    /**
     * 发送数据包的方法。
     *
     * @param payload      待发送的数据内容。
     * @param verifyseq    校验序列（十六进制字符串），用于计算校验值。
     * @param chunkLength  从 payload 中发送的字节数。
     */
    public void sendDataPacket(byte[] payload, String verifyseq, int chunkLength) {
// 创建字节数组，用于存储数据包和长度以及校验信息
        int totalLength = chunkLength + 7;
        // The extra 7 bytes are 4 header, 2 checksum and 1 end byte. For example, a 20-byte chunk
        // gives a 27-byte frame with the checksum at 24–25 and the end byte at 26.
        byte[] dataPacket = new byte[totalLength];

// 填充数据包头信息
        dataPacket[0] = 1; // 数据包开始标志
        dataPacket[1] = 50; // 命令码
        // Only the low 16 bits of chunkLength fit in the length field.
        dataPacket[2] = (byte) chunkLength; // 数据长度的低字节
        dataPacket[3] = (byte) (chunkLength >> 8); // 数据长度的高字节

// 复制数据包内容
        int index = 4;
        // chunkLength must not exceed payload.length. Only the first chunkLength bytes are sent.
        for (int i = 0; i < chunkLength; i++) {
            dataPacket[index] = payload[i];
            index++;
        }

// 计算并填充校验值（按包头和数据长度计算）
        long checksum = Long.parseLong(Integer.toHexString(Crc.calculate(Integer.parseInt(verifyseq, 16), chunkLength + 4, dataPacket)), 16);
        // The checksum covers the header and body, not the trailer bytes, as in the other frames.
        dataPacket[index] = (byte) checksum; // 校验值的低字节
        dataPacket[index + 1] = (byte) (checksum >> 8); // 校验值的高字节

// 设置数据包结束标志
        dataPacket[index + 2] = 23;
// 写入数据包
        BluetoothLeService.writeCharacteristic(characteristic, dataPacket);
    }


    /**
     * 发送报文函数，命令码为55。
     *
     * @param payload   待发送的数据字节数组。
     * @param verifyseq 校验序列（十六进制字符串），用于计算校验值。
     */
    public void sendPayloadCommand(byte[] payload, String verifyseq) {
        // 计算数据包总长度并创建字节数组
        int totalPacketLength = payload.length + 7;
        byte[] dataPacket = new byte[totalPacketLength];
        dataPacket[0] = (byte) 1; // 数据包头标识
        dataPacket[1] = (byte) 55; // 命令码
        dataPacket[2] = (byte) payload.length; // 数据长度低字节
        dataPacket[3] = (byte) (payload.length >> 8); // 数据长度高字节
        // 填充数据部分
        for (int i = 0; i < payload.length; i++) {
            dataPacket[i + 4] = payload[i];
        }
        // 计算校验值
        int checksum = Crc.calculate(Integer.parseInt(verifyseq, 16), payload.length + 4, dataPacket);
        // The checksum covers the header plus the body (payload.length + 4), not its own bytes or
        // the end byte.
        dataPacket[totalPacketLength - 3] = (byte) checksum; // 校验值低字节
        dataPacket[totalPacketLength - 2] = (byte) (checksum >> 8); // 校验值高字节
        dataPacket[totalPacketLength - 1] = (byte) 23; // 数据包尾标识
        // 写入特征值，发送数据包
        BluetoothLeService.writeCharacteristic(this.characteristic, dataPacket);
    }


    /**
     * 发送扩展数据包函数，该函数负责构建并发送一个扩展格式的数据包。
     *
     * @param firstValue  其低字节写入数据包第6字节。
     * @param secondValue 其低字节写入数据包第7字节。
     * @param type        其低字节写入数据包第5字节。
     * @param payload     要添加到数据包中的字节数组的内容。
     * @param verifyseq   校验序列（十六进制字符串），用于计算数据包的校验和。
     */
    public void sendExtendedPacket(long firstValue, long secondValue, int type, byte[] payload, String verifyseq) {
        // 计算数据包总长度
        int totalLength = payload.length + 7 + 3;
        // 初始化数据包数组
        byte[] dataPacket = new byte[totalLength];
        // 数据包头部
        dataPacket[0] = (byte) 1; // 数据包开始标志
        dataPacket[1] = (byte) 57; // 命令码
        // The length counts type, firstValue and secondValue plus the payload. For example, 5
        // payload bytes give length 8 and a 15-byte frame.
        dataPacket[2] = (byte) (payload.length + 3); // 数据包长度的低字节
        dataPacket[3] = (byte) ((payload.length + 3) >> 8); // 数据包长度的高字节
        dataPacket[4] = (byte) type; // 扩展字段的第一个字节
        dataPacket[5] = (byte) firstValue; // 扩展字段的第二个字节
        dataPacket[6] = (byte) secondValue; // 扩展字段的第三个字节
        // 将字节数组的内容添加到数据包中
        for (int i = 0; i < payload.length; i++) {
            // The payload starts after the three extension bytes. The checksum then covers the
            // first payload.length + 7 bytes.
            dataPacket[i + 7] = payload[i];
        }
        // 计算校验和
        int checksum = Crc.calculate(Integer.parseInt(verifyseq, 16), payload.length + 7, dataPacket);
        // 将校验和添加到数据包末尾
        dataPacket[totalLength - 3] = (byte) checksum; // 校验和的低字节
        dataPacket[totalLength - 2] = (byte) (checksum >> 8); // 校验和的高字节
        dataPacket[totalLength - 1] = (byte) 23; // 数据包结束标志
        // 发送数据包
        BluetoothLeService.writeCharacteristic(this.characteristic, dataPacket);
    }


    /**
     * 发送配置参数函数
     * @param p1 其低字节写入数据包第6字节
     * @param p2 其低字节写入数据包第7字节
     * @param p3 其 type 字段写入数据包第5字节
     * @param pw 校验序列（十六进制字符串），用于计算校验码
     */
    public void sendConfigCommand(long p1, long p2, CommandParams p3, String pw) {
        // 初始化一个长度为10的字节数组，用于存储待发送的数据
        byte[] data = new byte[10];
        // 设置字节数组的初始值
        data[0] = (byte) 1; // 起始标志
        data[1] = (byte) 58; // 命令标志
        // The length is fixed at 3 (type, p1 and p2 only), and p3 must not be null.
        data[2] = (byte) 3; // 后续数据长度低字节
        data[3] = (byte) 0; // 后续数据长度高字节
        data[4] = (byte) p3.type; // 根据传入的 p3 对象设置类型
        data[5] = (byte) p1; // 根据参数1设置
        data[6] = (byte) p2; // 根据参数2设置
        // This is 4 header bytes plus 3 value bytes.
        int dataLength = 7; // 参与校验的字节数
        // 计算数据校验码
        int checksum = Crc.calculate(Integer.parseInt(pw, 16), dataLength, data);
        data[7] = (byte) checksum; // 设置校验码的低位
        data[8] = (byte) (checksum >> 8); // 设置校验码的高位
        data[9] = (byte) 23; // 结束标志
        // 调用写入特征值的方法，发送字节数组
        BluetoothLeService.writeCharacteristic(this.characteristic, data);
    }

    /**
     * 发送请求命令（命令码49）
     */
    public void sendRequest(String verifyseq) {
        byte[] data = new byte[7];
        data[0] = (byte) 1;
        data[1] = (byte) 49;
        data[3] = data[2] = (byte) 0;
        // Every send method parses verifyseq this way, so null, non-hex text, or a value above
        // 7FFFFFFF throws NumberFormatException before anything is written.
        int checksum = Crc.calculate(Integer.parseInt(verifyseq, 16), 4, data);
        data[4] = (byte) checksum;
        data[5] = (byte) (checksum >> 8);
        data[6] = (byte) 23;
        BluetoothLeService.writeCharacteristic(characteristic, data);
    }

    /**
     * 发送命令码59的请求，写入时附带 true 标志
     */
    public void sendAcknowledgedRequest(String verifyseq) {
        // This is the same frame as sendRequest, except for command code 59 and the extra true
        // argument to writeCharacteristic.
        byte[] data = new byte[7];
        data[0] = (byte) 1;
        data[1] = (byte) 59;
        data[3] = data[2] = (byte) 0;
        int checksum = Crc.calculate(Integer.parseInt(verifyseq, 16), 4, data);
        data[4] = (byte) checksum;
        data[5] = (byte) (checksum >> 8);
        data[6] = (byte) 23;
        BluetoothLeService.writeCharacteristicWithFlag(this.characteristic, data, true);
    }
}
