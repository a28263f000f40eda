// Stand-in for the HID card reader library's exception, which no registry serves: a card read that failed.
package hid.cardreader.core;

public class CardReaderException extends Exception {
    public CardReaderException(String message) {
        super(message);
    }
}
