package com.ixsalia.models;

import com.ixsalia.db.AppConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The bill numbers of this till: the terminal number followed by the document number, which goes
 * up by one with each bill. With the bill-number mode on, the document number starts again at 1 on
 * each new day.
 */
public final class SerialNumberModel {
    private static final String TERMINAL_NO = "billTerminalNo";
    private static final String DOCUMENT_NO = "billDocumentNo";
    private static final String DOCUMENT_DAY = "billDocumentDay";

    private SerialNumberModel() {
    }

    public static String getTerminalNo() {
        return AppConfiguration.getInstance().str(TERMINAL_NO, "");
    }

    public static void setTerminalNo(String terminalNo) {
        AppConfiguration.getInstance().put(TERMINAL_NO, terminalNo);
    }

    /** The document number the next bill gets; with advance, the stored number moves on by one. */
    public static synchronized int getDocumentNo(boolean advance) {
        AppConfiguration config = AppConfiguration.getInstance();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int documentNo = config.integer(DOCUMENT_NO, 1);
        if (AppConfiguration.ShopSettingsHolder().isBillNumberModeEnabled() && !today.equals(config.str(DOCUMENT_DAY, today))) {
            documentNo = 1;
        }
        config.put(DOCUMENT_DAY, today);
        config.put(DOCUMENT_NO, advance ? documentNo + 1 : documentNo);
        return documentNo;
    }

    public static void setDocumentNo(int documentNo) {
        AppConfiguration.getInstance().put(DOCUMENT_NO, documentNo);
    }

    /** Starts the document numbers again at 1 (the numbering mode changed). */
    public static void resetSerialNumber() {
        setDocumentNo(1);
    }

    /** The next bill number, taken: terminal number plus document number. */
    public static String generateBillNumber() {
        return getTerminalNo() + getDocumentNo(true);
    }

    public static String nextBillNumber() {
        return generateBillNumber();
    }

    public static String createSerialNumber() {
        return generateBillNumber();
    }
}
