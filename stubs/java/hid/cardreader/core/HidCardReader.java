// Stand-in for the HID card reader library's reader, which no registry serves: a keyboard-type card reader
// types the card number as HID key reports (usage ids 0x1E-0x27 are the digits 1-9 and 0) and ends it
// with Enter (0x28); the number is read from those reports.
package hid.cardreader.core;

public class HidCardReader {
    public enum CardFormat {
        STD
    }

    private static final int TIMEOUT_MS = 10000;
    private final HidDeviceConnector connector;

    public HidCardReader(HidDeviceConnector connector) {
        this.connector = connector;
    }

    /** Drops reports left over from an earlier swipe. */
    public void init() throws CardReaderException {
        while (connector.readReport(50) != null) {
            // discard
        }
    }

    public String readCardNumber(CardFormat format) throws CardReaderException {
        StringBuilder number = new StringBuilder();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int last = 0;
        try {
            while (System.currentTimeMillis() < end) {
                byte[] report = connector.readReport(500);
                if (report == null || report.length < 3) {
                    continue;
                }
                int key = report[2] & 0xFF;
                if (key == last) {
                    continue;
                }
                last = key;
                if (key == 0x28) {
                    if (number.length() == 0) {
                        throw new CardReaderException("empty card number");
                    }
                    return number.toString();
                }
                if (key >= 0x1E && key <= 0x27) {
                    number.append(key == 0x27 ? '0' : (char) ('1' + key - 0x1E));
                }
            }
            throw new CardReaderException("no card read");
        } finally {
            connector.close();
        }
    }
}
