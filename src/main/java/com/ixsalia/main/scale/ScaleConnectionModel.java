/*
 * Reads weight frames on one background reader thread from a USB bulk endpoint, a serial device
 * file or a TCP socket. It splits the bytes at CR, LF or ETX, parses each frame into a reading,
 * converts it to kilograms and posts the result to the listener on the main thread. Every start
 * first disposes the previous connection, so the single INSTANCE holds at most one reader, one
 * source to close and one optional sink for writing back to the scale. disposeReadAndWrite stops
 * the reader by nulling the reader field, closing the streams and interrupting the thread. The
 * latest weight and stability stay in volatile fields for polling.
 */
package com.ixsalia.main.scale;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.ConfigStore;
import com.ixsalia.db.entity.ScaleEntity;
import com.ixsalia.main.weight.protocol.AsciiSpaceProtocolParser;
import com.ixsalia.main.weight.protocol.MixedBinaryProtocolParser;
import com.ixsalia.main.weight.protocol.WeightReading;
import com.ixsalia.main.weight.protocol.WeightStability;
import com.ixsalia.main.weight.protocol.WeightUnit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 电子秤连接：从 USB 秤、POS 一体秤（串口设备文件）或网络秤读数据帧，解析成重量（千克），
 * 在主线程交给 WeightListener。整个应用只有一个连接（INSTANCE）。
 */
public class ScaleConnectionModel {

    /**
     * The one shared connection; the static helpers all act on it.
     */
    public static final ScaleConnectionModel INSTANCE = new ScaleConnectionModel();
    private static final String TAG = "ScaleConnection";

    /**
     * Every callback is posted to the main looper, never run on the reader thread.
     */
    public interface WeightListener {
        void onWeightChanged(double weight);

        /**
         * Receives the last good weight when a frame cannot be parsed.
         */
        void onWeightError(double weight);

        /** 连接断开后又连上 */
        default void onReconnected() {
        }
    }

    /** 显示重量时乘的单位系数（1 = 千克） */
    private static double weightUnit = 1.0;

    /**
     * Moves listener callbacks from the reader thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WeightListener listener;
    /**
     * A running readFrames loop exits once this no longer refers to its own thread, so replacing
     * or nulling it stops the old reader after its current read returns.
     */
    private volatile Thread reader;
    /**
     * What disposal closes: the file stream, the socket, or the USB cleanup lambda.
     */
    private volatile Closeable source;
    /** 可写回秤的连接（网络秤、串口秤）；USB 秤只读 */
    private volatile OutputStream sink;
    private volatile double weight;
    private volatile boolean weightStable;
    /**
     * Set by the first start, so every later start counts as a reconnection and fires
     * onReconnected.
     */
    private volatile boolean hadConnection;
    /**
     * Consecutive identical readings, counted on the main thread while write-back is on; cleared
     * by resetAll.
     */
    private int readCount;
    private boolean reconnectable;
    private boolean writeEnabled = true;
    private long connectTime;
    /**
     * Stays -1 until a USB scale connects.
     */
    private int productId = -1;

    public static double getWeightUnit() {
        return weightUnit;
    }

    public static void setWeightUnit(double unit) {
        weightUnit = unit;
    }

    /** 设置里是否开了任一种秤 */
    public static boolean isScaleOpen() {
        return INSTANCE.getCurrentScaleSetting().isOpenScale();
    }

    /** 按设置连接秤：USB 秤连第一台已授权的 USB 设备，否则连 POS 一体秤 */
    public static boolean startScale(String tag) {
        // The USB setting takes precedence: when it is on, the serial path is never tried, even if
        // no USB device connects.
        ScaleEntity setting = INSTANCE.getCurrentScaleSetting();
        if (setting.isOpenWeigh()) {
            UsbManager manager = (UsbManager) ConfigStore.appContext().getSystemService(Context.USB_SERVICE);
            if (manager != null) {
                // Tries devices in map order and stops at the first one that has permission and
                // exposes a bulk IN endpoint.
                for (UsbDevice device : manager.getDeviceList().values()) {
                    if (manager.hasPermission(device) && INSTANCE.startScale(tag, device)) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (setting.isOpenPosScale()) {
            return INSTANCE.openSerial(setting.getScaleCompanyAddress(), tag);
        }
        return false;
    }

    /** 断开连接并清零读数状态 */
    public static void resetAll(int reason, String tag) {
        // Disconnects before clearing the counters and the last weight.
        INSTANCE.disposeReadAndWrite(reason, tag);
        INSTANCE.readCount = 0;
        INSTANCE.reconnectable = false;
        INSTANCE.weight = 0;
        INSTANCE.weightStable = false;
    }

    public ScaleEntity getCurrentScaleSetting() {
        AppConfiguration config = AppConfiguration.getInstance();
        // Built fresh from AppConfiguration on each call, so a settings change applies at the next
        // connect.
        return new ScaleEntity(config.isOpenWeigh(), config.isOpenPosScale(), false,
                config.getScaleCompanyType(), config.getScaleCompanyAddress(), "", "");
    }

    /** 连接指定的 USB 秤，从它的第一个批量输入端点读数据 */
    public boolean startScale(String tag, UsbDevice device) {
        UsbManager manager = (UsbManager) ConfigStore.appContext().getSystemService(Context.USB_SERVICE);
        if (manager == null || device == null) {
            return false;
        }
        // Uses only the first bulk IN endpoint found across all interfaces; later ones are
        // ignored.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    UsbDeviceConnection connection = manager.openDevice(device);
                    if (connection == null) {
                        return false;
                    }
                    // Claims the interface with force on; if the claim fails, the opened
                    // connection is closed again.
                    if (!connection.claimInterface(usbInterface, true)) {
                        connection.close();
                        return false;
                    }
                    productId = device.getProductId();
                    // This cleanup lambda becomes the source, so disposal releases the interface
                    // before closing the connection.
                    start(tag, new UsbInputStream(connection, endpoint), () -> {
                        connection.releaseInterface(usbInterface);
                        connection.close();
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /** POS 一体秤：串口设备文件 */
    public void openIntegratedScale() {
        openSerial(getCurrentScaleSetting().getScaleCompanyAddress(), "integrated");
    }

    /** 网络秤：地址为 host:port */
    public void openSocketScale() {
        String address = getCurrentScaleSetting().getScaleCompanyAddress();
        // lastIndexOf lets the host part contain colons; for example "scale:4001" gives host
        // "scale" and port 4001, while ":4001" or a value without a colon returns without
        // connecting.
        int colon = address.lastIndexOf(':');
        if (colon <= 0) {
            return;
        }
        String host = address.substring(0, colon);
        int port;
        try {
            port = Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            log("socket scale " + address + ": " + e.getMessage());
            return;
        }
        // Closes the old connection right away, so it stops reading while the new connect is still
        // pending.
        disposeReadAndWrite(0, "socket");
        // Runs the blocking connect, which waits up to 5000 ms, off the caller's thread.
        Thread connector = new Thread(() -> {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), 5000);
                // The socket is both the input and the closeable, so disposal closes the whole
                // socket; the sink is set after start because start clears it.
                start("socket", socket.getInputStream(), socket);
                sink = socket.getOutputStream();
            } catch (IOException e) {
                log("socket scale " + address + ": " + e.getMessage());
            }
        }, TAG);
        connector.start();
    }

    private boolean openSerial(String path, String tag) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            // The input stream is also the closeable here, and the sink is opened only after start
            // for the same reason as with the socket.
            FileInputStream in = new FileInputStream(path);
            start(tag, in, in);
            // If the device file cannot be opened for writing, the connection still reads and
            // write returns false because the sink stays null.
            try {
                sink = new FileOutputStream(path);
            } catch (IOException e) {
                log(tag + " " + path + " not writable: " + e.getMessage());
            }
            return true;
        } catch (IOException e) {
            log(tag + " " + path + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Synchronized with disposeReadAndWrite, so a start and a dispose never interleave their field
     * updates.
     */
    private synchronized void start(String tag, InputStream in, Closeable closeable) {
        disposeReadAndWrite(0, tag);
        source = closeable;
        // The reader field is set before the thread starts, so the loop check in the new thread
        // sees it as current.
        Thread thread = new Thread(() -> readFrames(in), TAG);
        reader = thread;
        // onReconnected is posted before the new thread starts, so it comes before any weight from
        // the new connection.
        if (hadConnection) {
            WeightListener l = listener;
            if (l != null) {
                mainHandler.post(l::onReconnected);
            }
        }
        hadConnection = true;
        thread.start();
    }

    /** 按 CR/LF/ETX 切帧，每帧解析成一次读数 */
    private void readFrames(InputStream in) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            int n;
            // The check runs before each blocking read, so a replaced reader may finish one more
            // read before it exits; end of stream also ends the loop.
            while (reader == Thread.currentThread() && (n = in.read(buffer)) >= 0) {
                for (int i = 0; i < n; i++) {
                    byte b = buffer[i];
                    // A terminator pair such as CR LF yields no empty frame because empty frames
                    // are skipped; bytes after the last terminator are dropped when the loop ends.
                    if (b == '\r' || b == '\n' || b == 0x03) {
                        if (frame.size() > 0) {
                            onFrame(frame.toByteArray());
                            frame.reset();
                        }
                    } else {
                        frame.write(b);
                    }
                }
            }
        } catch (IOException e) {
            log("read: " + e.getMessage());
        }
    }

    private void onFrame(byte[] data) {
        if (ScaleTestManager.isTestEnabled()) {
            log("frame " + new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        // An unparsable frame reports the last good weight as an error and leaves the stored
        // weight unchanged.
        WeightReading reading = parse(data);
        WeightListener l = listener;
        if (reading == null) {
            if (l != null) {
                double last = weight;
                mainHandler.post(() -> l.onWeightError(last));
            }
            return;
        }
        // For example, a reading of 500 in G becomes 0.5 kg.
        double kg = toKilograms(reading.getWeight(), reading.getUnit());
        // Exact double comparison with the previous kilograms before they are overwritten; after a
        // reset it compares with 0.
        boolean same = kg == weight;
        weight = kg;
        weightStable = reading.getStatus() == WeightStability.STABLE;
        if (l != null) {
            // same and kg are captured now, so the callback uses this frame's values even if later
            // frames change the fields.
            mainHandler.post(() -> {
                // 写回打开时，连续相同的读数由这里计数（秤界面只在写关闭时自己计数），够次数即重量稳定、可以称重
                if (same && writeEnabled) {
                    readCount++;
                }
                l.onWeightChanged(kg);
            });
        }
    }

    /** 带小数点和状态前缀的工业秤帧，否则按计价秤的空格分隔帧解析 */
    static WeightReading parse(byte[] data) {
        // Decoded only to look for a dot; both parsers receive the raw bytes.
        String text = new String(data, StandardCharsets.US_ASCII);
        try {
            if (text.contains(".")) {
                return new MixedBinaryProtocolParser().parse(data);
            }
            return new AsciiSpaceProtocolParser(3).parse(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Units other than G, LB and OZ pass through unchanged; for example 2 LB gives 0.90718474 kg.
     */
    private static double toKilograms(double value, WeightUnit unit) {
        switch (unit) {
            case G:
                return value / 1000;
            case LB:
                return value * 0.45359237;
            case OZ:
                return value * 0.028349523125;
            default:
                return value;
        }
    }

    /** 停止读数并关闭连接 */
    public synchronized void disposeReadAndWrite(int reason, String tag) {
        // Each field is read and nulled before closing, so a concurrent write or reader check
        // already sees the connection gone; the interrupt ends a USB read, which checks the flag
        // between transfers.
        Thread thread = reader;
        reader = null;
        Closeable closeable = source;
        source = null;
        OutputStream out = sink;
        sink = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                log("close output " + tag + ": " + e.getMessage());
            }
        }
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log("close " + tag + ": " + e.getMessage());
            }
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** 向秤写数据（如在秤的显示屏上显示金额）；连接不可写或写被关闭时返回 false */
    public boolean write(byte[] data) {
        // Reads the sink once, so a concurrent dispose cannot null it between the check and the
        // write.
        OutputStream out = sink;
        if (!writeEnabled || out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            log("write: " + e.getMessage());
            return false;
        }
    }

    /**
     * True before the first start and after any disposal.
     */
    public boolean isReadDisposed() {
        return reader == null;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isWeightStable() {
        return weightStable;
    }

    public WeightListener getListener() {
        return listener;
    }

    public void setListener(WeightListener listener) {
        this.listener = listener;
    }

    public boolean isReconnectable() {
        return reconnectable;
    }

    public void setReconnectable(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    /** 重量已稳定，可以称重 */
    public boolean canReconnect() {
        return reconnectable;
    }

    public boolean isWriteEnabled() {
        return writeEnabled;
    }

    public void setWriteEnabled(boolean writeEnabled) {
        this.writeEnabled = writeEnabled;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void incrementReadCount() {
        readCount++;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /** 称重时重量转数量 */
    public boolean isOptionWeightEnabled() {
        return getCurrentScaleSetting().isOpenWeight2Quantity();
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    /** USB 批量输入端点当作输入流 */
    private static class UsbInputStream extends InputStream {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;

        UsbInputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public int read() throws IOException {
            // Delegates to the bulk read and returns -1 at end of stream, otherwise the byte as 0
            // to 255.
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            // The buffer holds at least one full packet because a bulk transfer can return that
            // much; anything past len is discarded.
            byte[] chunk = new byte[Math.max(len, endpoint.getMaxPacketSize())];
            int n;
            do {
                if (Thread.currentThread().isInterrupted()) {
                    return -1;
                }
                long begin = SystemClock.elapsedRealtime();
                // Waits up to 1000 ms per transfer and retries on a timeout or zero-length result;
                // for example, a failure after 1000 ms retries, while one after 20 ms ends the
                // stream.
                n = connection.bulkTransfer(endpoint, chunk, chunk.length, 1000);
                // 没有数据时等满超时才失败；立即失败是秤已拔掉，按流结束处理（同串口、网络秤断开）
                if (n < 0 && SystemClock.elapsedRealtime() - begin < 500) {
                    return -1;
                }
            } while (n <= 0);
            // Copies at most len bytes, starting at off.
            int count = Math.min(n, len);
            System.arraycopy(chunk, 0, b, off, count);
            return count;
        }
    }
}
