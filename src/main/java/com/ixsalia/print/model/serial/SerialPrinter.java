/*
 * Holds the settings for a printer reached through a serial device path: the path, a baud rate and
 * a hardware flow control flag, which starts on. The superclass also carries an identifier, and
 * setPath keeps that identifier in step with the path field. equals and hashCode both combine the
 * superclass state with all three fields, so equal printers always hash alike.
 */
package com.ixsalia.print.model.serial;

import androidx.annotation.NonNull;

import com.ixsalia.print.model.PrinterConfig;

import java.io.Serializable;

public class SerialPrinter extends PrinterConfig implements Serializable {
    private static final long serialVersionUID = 1;

    /**
     * These are the listed rates to offer for selection. isValidBaudrate does not consult this
     * table, so any positive rate passes.
     */
    public static final int[] BAUDRATES = new int[] {
            110,
            300,
            600,
            1200,
            2400,
            4800,
            9600,
            14400,
            19200,
            28800,
            38400,
            56000,
            57600,
            115200
    };


    @NonNull
    private String path;
    private int baudrate;

    private boolean useHardwareFlowControl;

    public SerialPrinter(@NonNull String path, int baudrate) {
        super(path, 4);
        this.path = path;
        this.baudrate = baudrate;
        // The name is built only here, for example "/dev/ttyS1:9600". Later setPath or setBaudrate
        // calls leave it unchanged.
        setName(path + ':' + baudrate);
        setSupportRaster(false);
        useHardwareFlowControl = true;
    }

    public static boolean isValidBaudrate(int baudrate) {
        return baudrate > 0;
    }

    /**
     * Rejects only null and the empty string, so a path made of spaces passes.
     */
    public static boolean isValidPath(String path) {
        if (path == null) {
            return false;
        }
        return !path.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so an instance of a subclass never equals a SerialPrinter.
        if (o == null || SerialPrinter.class != o.getClass())
            return false;

        if (!super.equals(o))
            return false;

        SerialPrinter that = (SerialPrinter) o;

        return baudrate == that.baudrate &&
                useHardwareFlowControl == that.useHardwareFlowControl &&
                path.equals(that.path);
    }

    public int getBaudrate() {
        return baudrate;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + baudrate;
        result = 31 * result + (useHardwareFlowControl ? 1 : 0);
        return result;
    }

    public boolean isUseHardwareFlowControl() {
        return useHardwareFlowControl;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setPath(String path) {
        setIdentifier(path);
        this.path = path;
    }

    public void setUseHardwareFlowControl(boolean useHardwareFlowControl) {
        this.useHardwareFlowControl = useHardwareFlowControl;
    }
}
