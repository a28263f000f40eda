/*
 * Opens, closes and unpairs Bluetooth RFCOMM connections, reaching hidden platform members by
 * reflection, and checks the UTF-8 length of strings. connectSocket tries three ways to connect in
 * a fixed order and passes each failed socket to closeSocket before the next try. closeSocket
 * closes the socket's hidden file descriptor before the socket itself. No state is kept between
 * calls.
 */
package com.ixsalia.print.model.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙帮助工具类
 */
public class BluetoothHelper {
    /**
     * 连接蓝牙socket,不同设备需要的方法会有所差别,需要兼容
     * @param device      BluetoothDevice
     * @param uuidObj     UUID对象
     * @return            已连接的BluetoothSocket
     */
    @TargetApi(14)
    public static BluetoothSocket connectSocket(BluetoothDevice device, UUID uuidObj) throws Exception{
        BluetoothSocket socket = null;
        StringBuilder sbExceptions = new StringBuilder();

        //先通过反射调用createRfcommSocket,使用通道1
        try {
            // The first attempt uses the hidden createRfcommSocket method on RFCOMM channel 1,
            // found by reflection. Any exception here, including a missing method, falls through
            // to the next attempt.
            Method m=device.getClass().getMethod("createRfcommSocket",int.class);
            socket = (BluetoothSocket) m.invoke(device, 1);
            socket.connect();
            return socket;
        } catch (Exception e) {
            // Each failure message is kept, so the final exception reports every attempt, one per
            // line.
            sbExceptions.append(e.getMessage()).append("\n");
            closeSocket(socket);
            socket = null;
        }

        //通过UUID创建安全的RfcommSocket
        if (socket == null) {
            try {
                // The second attempt opens a secure socket found by service record UUID. Here and
                // below only IOException is caught, so any other exception leaves the method at
                // once.
                socket = device.createRfcommSocketToServiceRecord(uuidObj);
                socket.connect();
                return socket;
            } catch (IOException e) {
                sbExceptions.append(e.getMessage()).append("\n");
                closeSocket(socket);
                socket = null;
            }
        }

        //启用安全方式连接失败后,后尝试不安全方式连接
        if (socket == null) {
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuidObj);
                socket.connect();
                return socket;
            } catch (IOException e) {
                sbExceptions.append(e.getMessage()).append("\n");
                closeSocket(socket);
                socket = null;
            }
        }
        // This is reached only after all three attempts failed, and the message joins their three
        // collected messages.
        if (socket == null) {
            throw new Exception(sbExceptions.toString());
        }
        return socket;
    }

    public static boolean closeSocket(BluetoothSocket socket) {
        boolean flag = true;
        //关闭mPfd
        try {
            // Reads the private mPfd descriptor by reflection and closes it first. A null socket
            // makes this read throw, which sets the result to false and skips the socket close
            // below.
            Field m = BluetoothSocket.class.getDeclaredField("mPfd");
            m.setAccessible(true);
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) m.get(socket);
            if (pfd == null) {
                flag = false;
            } else {
                pfd.close();
            }
        } catch (Exception e) {
            flag = false;
        }
        //关闭socket本身
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                flag = false;
            }
        }
        // True only when the descriptor was found and closed and the socket closed without error.
        return flag;
    }

    /**
     * 解除蓝牙配对
     */
    public static boolean unpairDevice(BluetoothDevice device) {
        boolean flag = false;
        try {
            // Calls the hidden removeBond method by reflection and returns false if it cannot be
            // found or invoked.
            Method mRemoveBond = BluetoothDevice.class.getMethod("removeBond");
            flag = (boolean) mRemoveBond.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 把字符串转换成UTF-8字节数组,长度不在1到16之间时返回null
     *
     * @param str 字符串
     */
    public static byte[] toUtf8Bytes(String str){
        if(str == null){
            return null;
        }
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // Empty strings and strings over 16 bytes are rejected. For example, "abc" gives 3 bytes
        // and passes, while six Chinese characters take 3 bytes each, 18 in all, and give null.
        if(bytes.length <= 0 || bytes.length > 16){
            return null;
        }

        return bytes;
    }
}
