/*
 * Checks encoding rules directly on the encoders and helpers, with nothing sent. It covers the
 * Builder's flags on Arabic and Thai lines, EscPosEncoder code tables and charset bytes,
 * ThreadUtil line widths and column padding, TsplLabelEncoder commands, and EscPosCommands barcode
 * limits. All tests share one NetworkPrinter config field, and JUnit creates it afresh for each
 * test method.
 */
package com.ixsalia.print.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.print.model.encode.EscPosEncoder;
import com.ixsalia.print.model.encode.TsplLabelEncoder;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.util.ThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/** The rules the encoders rest on: text flags, widths, code tables, TSPL label commands. */
@RunWith(RobolectricTestRunner.class)
public class EncoderRulesTest {

    /**
     * Only a config: no socket on port 9100 is opened by these tests.
     */
    private final PrinterConfig printer = new NetworkPrinter("127.0.0.1", 9100);

    @Test
    public void arabicAndThaiTextGetTheirFlagsAndCodeTables() {
        PrintContent content = new PrintContent.Builder().appendLine("مرحبا").appendLine("สวัสดี").appendLine("ok").build();
        assertTrue(content.getItems().get(0).isWide());
        assertTrue(content.getItems().get(1).isCentered());
        assertFalse(content.getItems().get(2).isWide() || content.getItems().get(2).isCentered());
        // The value set here must come back as the argument of the ESC t code-table command.
        printer.setArabicStartCodeTable(22);
        byte[] bytes = new EscPosEncoder().format(content, printer);
        assertTrue(NetworkReceiptPrintTest.indexOf(bytes, new byte[]{0x1B, 't', 22}) >= 0);
        // Arabic text is encoded in cp864 and Thai in cp874.
        assertTrue(NetworkReceiptPrintTest.indexOf(bytes, "مرحبا".getBytes(Charset.forName("cp864"))) >= 0);
        assertTrue(NetworkReceiptPrintTest.indexOf(bytes, "สวัสดี".getBytes(Charset.forName("cp874"))) >= 0);
    }

    @Test
    public void rowsArePaddedToTheirColumnsAndLongCellsGetTheirOwnLine() {
        // 58 mm paper gives 32 characters a line and 80 mm gives 48.
        assertEquals(32, ThreadUtil.lineCapacity(58));
        assertEquals(48, ThreadUtil.lineCapacity(80));
        // Each CJK character counts two columns: 2 × 2 + 2 = 6.
        assertEquals(6, ThreadUtil.textLength("可乐ab"));
        PrintContent.Builder b = new PrintContent.Builder(new PrintContent(), false);
        // 可乐 takes 4 of its 6 columns and gets 2 spaces; 3.50 is right-aligned in 8 columns with 4
        // spaces. That adds up to 可乐, 6 spaces, then 3.50.
        ThreadUtil.addRow(b, new int[]{6, 8}, new int[]{0, 2}, new String[]{"可乐", "3.50"}, 0);
        // too long is 8 wide against a column of 4, so it gets its own line. The row then
        // continues with 4 blank columns plus 1 right-aligned in 4, which is 7 spaces then 1.
        ThreadUtil.addRow(b, new int[]{4, 4}, new int[]{0, 2}, new String[]{"too long", "1"}, 0);
        PrintContent c = b.build();
        assertEquals("可乐      3.50", c.getItems().get(0).getText());
        assertEquals("too long", c.getItems().get(1).getText());
        assertEquals("       1", c.getItems().get(2).getText());
    }

    @Test
    public void labelGetsSizeGapTextAndOnePrintCommand() {
        printer.setWidth(40);
        printer.setHeight(30);
        PrintContent label = new PrintContent.Builder(new PrintContent(), false).appendLine("Tea").setCopies(3).build();
        label.addObject("{\"barcode\":\"6901234\",\"type\":\"128\"}", 1, 6);
        // The label's TSPL output is decoded as GB18030 to match against the command strings.
        String tspl = new String(new TsplLabelEncoder().format(label, printer), Charset.forName("GB18030"));
        // Width 40 and height 30 give the SIZE command, and the gap comes out as 2 mm with no
        // offset.
        assertTrue(tspl.contains("SIZE 40 mm,30 mm\r\n"));
        assertTrue(tspl.contains("GAP 2 mm,0 mm\r\n"));
        assertTrue(tspl.contains("\"TSS24.BF2\",0,1,1,\"Tea\""));
        assertTrue(tspl.contains("BARCODE "));
        // setCopies(3) becomes a single PRINT 1,3 at the end, not repeated content.
        assertTrue(tspl.endsWith("PRINT 1,3\r\n"));
    }

    @Test
    public void barcodeWithoutTypeDrawsNothing() {
        PrintContent label = new PrintContent();
        label.addObject("{\"barcode\":\"6901234\"}", 0, 6);
        String tspl = new String(new TsplLabelEncoder().format(label, printer), Charset.forName("GB18030"));
        // A barcode object without a type emits no BARCODE, and the default copy count gives PRINT
        // 1,1.
        assertFalse(tspl.contains("BARCODE"));
        assertTrue(tspl.endsWith("PRINT 1,1\r\n"));
    }

    @Test
    public void escPosBarcodeRefusesNonAsciiAndTooLongCodes() {
        // Non-ASCII data and a 254-character code both give an empty command.
        assertEquals(0, EscPosCommands.barcode("条码").length);
        assertEquals(0, EscPosCommands.barcode(new String(new char[254]).replace('\0', '1')).length);
        byte[] ok = EscPosCommands.barcode("ABC123");
        // GS k 73 selects CODE128. The length 8 is the 6 data bytes plus the 2-byte {B code-set
        // prefix.
        assertTrue(NetworkReceiptPrintTest.indexOf(ok, new byte[]{0x1D, 'k', 73, 8, '{', 'B', 'A'}) >= 0);
    }
}
