package com.ixsalia.customerdisplay;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * A customer display (the small number display facing the customer) driven with the usual
 * display commands: CLR clears it, ESC s n lights one of its labels, ESC Q A digits CR shows a
 * number.
 */
public class CustomerDisplayDevice implements Closeable {
    /** The labels under the number. */
    public static final int LABEL_NONE = 0;
    public static final int LABEL_PRICE = 1;
    public static final int LABEL_TOTAL = 2;
    public static final int LABEL_COLLECT = 3;
    public static final int LABEL_CHANGE = 4;

    private final OutputStream out;

    public CustomerDisplayDevice(OutputStream out) {
        this.out = out;
    }

    public void clear() throws IOException {
        out.write(0x0C);
        out.flush();
    }

    public void setLabel(int label) throws IOException {
        out.write(new byte[]{0x1B, 0x73, (byte) ('0' + label)});
        out.flush();
    }

    public void display(double number) throws IOException {
        out.write(command(number));
        out.flush();
    }

    /** ESC Q A, the number as plain digits (with its point), CR. */
    public static byte[] command(double number) {
        byte[] digits = new BigDecimal(String.valueOf(number)).stripTrailingZeros().toPlainString()
                .getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[digits.length + 4];
        cmd[0] = 0x1B;
        cmd[1] = 0x51;
        cmd[2] = 0x41;
        System.arraycopy(digits, 0, cmd, 3, digits.length);
        cmd[cmd.length - 1] = 0x0D;
        return cmd;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
