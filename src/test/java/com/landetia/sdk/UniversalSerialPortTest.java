/*
 * Checks the frame reading of UniversalSerialPortA and UniversalSerialPortB. Between calls,
 * mInputStream is swapped for byte streams that stand for what arrives on the port. read returns
 * the payload between the markers, or null while a frame is still incomplete. A payload that has
 * been read is returned again until readFinish clears it.
 */
package com.landetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The serial port's framing: a payload between "*#*#" and "#*#*" is read whole, also when it comes in pieces. */
@RunWith(RobolectricTestRunner.class)
public class UniversalSerialPortTest {

    @Test
    public void aFrameSplitAcrossReadsIsReadOnceCompleteAndKeptUntilFinished() {
        UniversalSerialPortA port = new UniversalSerialPortA();
        port.mInputStream = bytes("*#*#{\"weight\":");
        // Only the start marker and part of the payload have arrived, so read returns null and
        // keeps those bytes.
        assertNull(port.read());
        port.mInputStream = bytes("\"1.25\"}#*#*");
        // The second piece completes the frame and is joined with the kept first part.
        assertEquals("{\"weight\":\"1.25\"}", port.read());
        assertEquals("{\"weight\":\"1.25\"}", port.read());
        port.readFinish();
        assertNull(port.read());
    }

    @Test
    public void aReadPayloadIsKeptWhenPartOfTheNextFrameArrives() {
        UniversalSerialPortA port = new UniversalSerialPortA();
        port.mInputStream = bytes("*#*#12.5#*#*");
        assertEquals("12.5", port.read());
        port.mInputStream = bytes("*#*#12.");
        // A partial next frame does not replace a payload that readFinish has not yet cleared.
        assertEquals("12.5", port.read());
    }

    @Test
    public void framesBehindStrayBytesAndEachOtherAreAllRead() {
        UniversalSerialPortB port = new UniversalSerialPortB();
        // The leading CR LF is skipped and two frames sit back to back; readFinish moves read on
        // to the second frame.
        port.mInputStream = bytes("\r\n*#*#first#*#**#*#second#*#*");
        assertEquals("first", port.read());
        port.readFinish();
        assertEquals("second", port.read());
    }

    private static InputStream bytes(String text) {
        // Encoded as UTF-8; the markers and payloads here are plain ASCII.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
