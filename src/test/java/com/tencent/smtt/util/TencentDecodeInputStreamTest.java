/*
 * Checks that the decode stream restores response bodies while they are read. One kind of restore
 * is a nibble swap of a leading prefix chosen by a handle type; the other is an XOR with the
 * session key bytes when decryption is on. Each body passes through an Apache
 * SessionInputBufferImpl with a 2-byte buffer and is read back in 2-byte chunks through both
 * read(byte[], int, int) and read(byte[]). Restored prefixes therefore cross refills and calls.
 * The last test does the same for the decoded content-length stream.
 */
package com.tencent.smtt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.apache.http.impl.io.HttpTransportMetricsImpl;
import org.apache.http.impl.io.SessionInputBufferImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** The proxy's obfuscated response bodies are restored as they are read. */
// Application stand-in: plain stream code.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TencentDecodeInputStreamTest {

    private static TencentDecodeInputStream stream(byte[] body, int handleType, boolean decrypt) {
        // A 2-byte session buffer makes the 5-byte bodies refill the underlying input several
        // times.
        SessionInputBufferImpl in = new SessionInputBufferImpl(new HttpTransportMetricsImpl(), 2);
        in.bind(new ByteArrayInputStream(body));
        // The content length is the whole body; the empty last argument is passed as it stands.
        return new TencentDecodeInputStream(in, body.length, handleType, decrypt, "");
    }

    private static byte[] readAll(TencentDecodeInputStream s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2]; // small reads, so a restored prefix spans several of them
        int n;
        while ((n = s.read(buf, 0, buf.length)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Reads through the one-argument read(byte[]), so the tests see whether that path restores
     * each byte exactly once, as the expected outputs require.
     */
    private static byte[] readAllByArray(InputStream s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2];
        int n;
        while ((n = s.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void swapsNibblesOfThePrefixOnly() throws Exception {
        // type 1003: the first 3 bytes have their halves swapped
        byte[] body = {0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xA9};
        // 0x21 becomes 0x12, 0x43 becomes 0x34 and 0x65 becomes 0x56; 0x87 and 0xA9 lie past the
        // 3-byte prefix and stay as they are.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, (byte) 0x87, (byte) 0xA9}, readAll(stream(body, 1003, false)));

        // single-byte reads restore the same way
        TencentDecodeInputStream s = stream(body, 1002, false);
        // With type 1002 the asserts expect two swapped bytes, while the third, 0x65, comes back
        // unchanged.
        assertEquals(0x12, s.read());
        assertEquals(0x34, s.read());
        assertEquals(0x65, s.read());

        // other types pass the body unchanged
        assertArrayEquals(body, readAll(stream(body, 2500, false)));
    }

    @Test
    public void decryptsWithTheSessionKey() throws Exception {
        byte[] key = PostEncryption.getInstance().getRSABytes();
        byte[] plain = "hello, proxy body!!".getBytes("UTF-8");
        byte[] body = plain.clone();
        // XORs only the first min(key.length, body.length) bytes of the 19-byte text; a shorter
        // key leaves the tail plain, and the stream has to undo exactly that.
        for (int i = 0; i < key.length && i < body.length; i++) body[i] ^= key[i];
        // Type 0 with decrypt on: the expected output is the plain text, so the key step alone has
        // to restore it.
        assertArrayEquals(plain, readAll(stream(body, 0, true)));
    }

    @Test
    public void singleArrayReadsRestoreOnce() throws Exception {
        byte[] body = {0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xA9};
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, (byte) 0x87, (byte) 0xA9},
                readAllByArray(stream(body, 1003, false)));

        byte[] key = PostEncryption.getInstance().getRSABytes();
        byte[] plain = "hello, proxy body!!".getBytes("UTF-8");
        byte[] sealed = plain.clone();
        for (int i = 0; i < key.length && i < sealed.length; i++) sealed[i] ^= key[i];
        assertArrayEquals(plain, readAllByArray(stream(sealed, 0, true)));
    }

    @Test
    public void decodedContentLengthSingleArrayReadsDecryptOnce() throws Exception {
        byte[] key = PostEncryption.getInstance().getRSABytes();
        byte[] plain = "hello, proxy body!!".getBytes("UTF-8");
        byte[] sealed = plain.clone();
        for (int i = 0; i < key.length && i < sealed.length; i++) sealed[i] ^= key[i];
        SessionInputBufferImpl in = new SessionInputBufferImpl(new HttpTransportMetricsImpl(), 2);
        in.bind(new ByteArrayInputStream(sealed));
        // This stream gets no handle type or decrypt flag, yet must still yield the plain text
        // from the key-sealed body.
        assertArrayEquals(plain, readAllByArray(new TencentDecodedContentLengthInputStream(in, sealed.length, "")));
    }
}
