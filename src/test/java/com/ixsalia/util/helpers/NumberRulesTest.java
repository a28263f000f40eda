/*
 * Checks the rules that the screens and server calls rest on. These cover amount and quantity
 * formatting, lenient parsing with zero or a default as fallback, and decimal and maximum input
 * filters. They also cover IPv4 conversions, encoded and plain server replies, file encryption,
 * the listing of mounted disks, and exact decimal arithmetic.
 */
package com.ixsalia.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.StringUtils2;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.network2.ResponseParser;
import com.ixsalia.util.view.InputFilterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens and the server calls rest on: amounts and quantities, lenient parsing, input limits, replies. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

    @Test
    public void amountsKeepThePrecisionAndQuantitiesDropTrailingZeros() {
        assertEquals("12.50", NumberFormatter.formatAmount(12.5));
        // 0.125 is exact in binary, so this checks half-up rounding itself: 0.125 becomes 0.13,
        // not 0.12.
        assertEquals("0.13", NumberFormatter.formatAmount(0.125)); // half up
        assertEquals("1,234,567.50", NumberFormatter.formatGrouped(1234567.5));
        assertEquals("2.5", NumberFormatter.formatValueGrouped(2.500, false, false));
        // A quantity such as 1/3 keeps three decimals, and 2.500 drops its trailing zeros.
        assertEquals("0.333", NumberFormatter.formatValueGrouped(1.0 / 3, false, false));
        // Truncates instead of rounding: 2.679 becomes 2.67, not 2.68.
        assertEquals("2.67", String.valueOf(NumberFormatter.truncateDecimals(2.679, 2)));
        // 0.1 + 0.2 as a double is 0.30000000000000004, and normalize brings it back to 0.3.
        assertEquals("0.3", String.valueOf(NumberFormatter.normalize(0.1 + 0.2)));
        assertEquals("12.5", NumberFormatter.trimTrailingZeros("12.50"));
        // Text that is no number is shown as it is, or read as zero where a number must come out.
        assertEquals("n/a", NumberFormatter.formatOrKeep(null, "n/a", true));
        assertEquals("0.00", NumberFormatter.formatAmount("abc"));
    }

    @Test
    public void parsingIsLenientAndFallsBackToZero() {
        // Grouping commas are accepted: "1,234.5" reads as 1234.5.
        assertEquals(1234.5, CommonUtil.parseDouble("1,234.5"), 0);
        // Trailing letters make the whole text zero instead of yielding the leading 12.
        assertEquals(0, CommonUtil.parseDouble("12a"), 0);
        assertEquals(0, CommonUtil.parseDouble(null), 0);
        // "7.9" reads as 7, cutting off the fraction instead of rounding.
        assertEquals(7, CommonUtil.parseInt("7.9"));
        assertEquals(3, CommonUtil.parseIntOrDefault("x", 3));
        assertTrue(CommonUtil.parseBoolean("Y"));
        assertFalse(StringUtils2.parseBoolean("no"));
        assertEquals(0L, StringUtils2.toLong(""));
        assertEquals("-1,234.5", StringUtils2.addThousandsSeparators("-1234.5"));
    }

    @Test
    public void decimalInputStopsAtTheAllowedDigits() {
        // The assertions show 4 integer digits and 2 decimals: 9999.99 passes, while 10000 and
        // 1.234 each exceed one of the limits.
        InputFilterUtil.DecimalFilter filter = new InputFilterUtil.DecimalFilter(4, 2);
        assertTrue(filter.accepts("9999.99"));
        assertFalse(filter.accepts("10000"));
        assertFalse(filter.accepts("1.234"));
        assertFalse(filter.accepts("1.2.3"));
        // With 0 decimals even a bare decimal point is refused.
        assertFalse(new InputFilterUtil.DecimalFilter(3, 0).accepts("1."));
    }

    @Test
    public void aLimitedFieldTakesNoValueAboveItsMaximum() {
        SpannableStringBuilder field = new SpannableStringBuilder();
        field.setFilters(InputFilterUtil.createLimitFilters(5000, 2));
        // 6000 is above the 5000 maximum, so the whole append is dropped and the field stays
        // empty.
        field.append("6000");
        assertEquals("", field.toString());
        field.append("4999.5");
        assertEquals("4999.5", field.toString());
    }

    @Test
    public void addressesConvertBothWaysAndBadOnesAreRejected() {
        // 192·2^24 + 168·2^16 + 1·2^8 + 20 = 3232235796.
        assertEquals(3232235796L, NetworkUtils.ipToLong("192.168.1.20"));
        assertEquals("192.168.1.20", NetworkUtils.longToIp(3232235796L));
        assertFalse(NetworkUtils.isValidIp("256.1.1.1"));
        // Text that is no address reads as 0.
        assertEquals(0L, NetworkUtils.ipToLong("x.y"));
        assertEquals(3, NetworkUtils.buildAddressRange(2, 4, 10, 0, 0).size());
    }

    @Test
    public void serverRepliesAreDecodedWhetherEncodedOrPlain() throws Exception {
        String reply = "{\"result\":true,\"msg_no\":1,\"message\":\"ok\"}";
        assertEquals(reply, Encryptor.SignatureHelper.decrypt(Encryptor.SignatureHelper.encrypt(reply)));
        // A reply passed through Encryptor.encrypt parses to the same result and message as the
        // plain text.
        LqkResponse encoded = ResponseParser.INSTANCE.parseResult(Encryptor.encrypt(reply), 0);
        assertTrue(encoded.isResult());
        assertEquals("ok", encoded.getMessage());
        assertTrue(ResponseParser.INSTANCE.parseResult(reply, 0).isSuccess());
        // A reply with only "result" true is not a success, so the other fields of the full reply
        // matter.
        LqkResponse broken = ResponseParser.INSTANCE.parseResult("{\"result\":true}", 0);
        assertFalse(broken.isSuccess());
        // The signature of a timestamp and key is 64 characters long.
        assertEquals(64, Encryptor.SignatureHelper.sign("1700000000", "shop-key").length());
    }

    @Test
    public void anUploadedFileIsEncryptedUnderTheKeyAndAMissingFileIsRefused() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("enc").toFile();
        java.io.File plain = new java.io.File(dir, "a.db.zipped");
        java.nio.file.Files.write(plain.toPath(), "shop data".getBytes("UTF-8"));
        java.io.File sealed = new java.io.File(dir, "a.db.zipped.lq");
        assertTrue(com.ixsalia.util.base64.FileEncryptor.encryptFile(plain.getPath(), sealed.getPath(), "k1"));
        // Decrypts the output independently: AES/CBC/PKCS5Padding, with the MD5 digest of "k1" as
        // the 16-byte key and an all-zero IV, must give back the plain text.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest("k1".getBytes("UTF-8")), "AES"),
                new javax.crypto.spec.IvParameterSpec(new byte[16]));
        assertEquals("shop data", new String(cipher.doFinal(java.nio.file.Files.readAllBytes(sealed.toPath())), "UTF-8"));
        // A source file that does not exist makes encryptFile report false.
        assertFalse(com.ixsalia.util.base64.FileEncryptor.encryptFile(new java.io.File(dir, "none").getPath(), sealed.getPath() + "2", "k1"));
    }

    @Test
    public void aMountedDiskIsListedBelowSystemLevel30Too() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File disk = java.nio.file.Files.createTempDirectory("udisk").toFile();
        android.os.storage.StorageManager manager = context.getSystemService(android.os.storage.StorageManager.class);
        org.robolectric.Shadows.shadowOf(manager).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder(
                "usb", disk, "USB disk", android.os.UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(true).build());
        int level = android.os.Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 29 takes the path for system levels below 30, and the finally block
        // restores the real value so that later code sees the true level.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 29);
        try {
            assertEquals(java.util.Collections.singletonList(disk.getAbsolutePath()), CommonUtil.listVolumePaths(context, true));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", level);
        }
        // The same volume is listed again at the host's real level.
        assertEquals(java.util.Collections.singletonList(disk.getAbsolutePath()), CommonUtil.listVolumePaths(context, true));
    }

    @Test
    public void sumsAreExactDecimalsAndADivisionByZeroIsFlagged() {
        Calculator c = Calculator.instance;
        // 0.1 + 0.2 comes out as exactly 0.3, with a zero delta, unlike plain double addition.
        assertEquals(0.3, c.add2(0.1, 0.2), 0);
        assertEquals(59.7, c.multiply2(19.9, 3), 0);
        // subtractAll takes a mix of number and text operands: 10 − 0.1 − 0.2 = 9.7.
        assertEquals(9.7, c.subtractAll(10, "0.1", 0.2), 0);
        // 2/3 at scale 2 gives 0.67, so the last digit rounds up here.
        assertEquals(0.67, c.divideWithScale(2, 3, 2), 0);
        assertEquals(0.3333333333, c.divide2(1, 3), 0);
        // A zero divisor returns −1 instead of throwing.
        assertEquals(-1, c.divide2(5, 0), 0);
        try {
            c.divideWithScale(1, 3, -1);
            throw new AssertionError("a negative scale must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
