/*
 * Carries one request and its response at a time over a socket taken from a SocketBundle. bind
 * must come first, because every other method uses the socket, buffers, writer and metrics it
 * takes. A caller sends the header with sendRequestHeader, sends any body with sendRequestEntity
 * and pushes the bytes out with flush. It then calls parseResponseHeader before
 * receiveResponseEntity, which wraps the same input buffer. reset prepares for the next request on
 * the socket, and close ends it.
 */
package com.tencent.smtt.net.http;

import com.tencent.smtt.util.TencentDecodeInputStream;
import com.tencent.smtt.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.HttpConnectionMetricsImpl;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.impl.io.ChunkedOutputStream;
import org.apache.http.impl.io.ContentLengthInputStream;
import org.apache.http.impl.io.ContentLengthOutputStream;
import org.apache.http.impl.io.HttpRequestWriter;
import org.apache.http.impl.io.IdentityInputStream;
import org.apache.http.impl.io.IdentityOutputStream;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.io.SessionOutputBuffer;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * An HTTP/1.1 client connection over the socket of a SocketBundle: writes a request line, headers
 * and body, and parses a status line and headers (into the core's Headers) and a body stream
 * (chunked, content-length or to the end of the stream).
 */
public class AndroidHttpClientConnection {

    /** When the first line of the response arrived (Utilities ticks), 0 before. */
    long beginReadTime = 0;

    private Socket mSocket = null;
    private SessionInputBuffer inbuffer = null;
    private SessionOutputBuffer outbuffer = null;
    private HttpRequestWriter requestWriter = null;
    private HttpConnectionMetricsImpl metrics = null;
    /**
     * Limits copied from the bundle; a value of 0 or less turns the check off.
     */
    private int maxHeaderCount = -1;
    private int maxLineLength = -1;

    public AndroidHttpClientConnection() {
    }

    /** Uses the bundle's socket and buffers; a read timeout of -1 keeps the bundle's. */
    void bind(SocketBundle bundle, int soTimeout) throws IOException {
        mSocket = bundle.getSocket();
        // 0 is allowed and makes reads wait forever.
        if (soTimeout >= 0) {
            mSocket.setSoTimeout(soTimeout);
        }
        inbuffer = bundle.getSocketInputBuffer();
        outbuffer = bundle.getSocketOutputBuffer();
        requestWriter = bundle.getHttpRequestWriter();
        metrics = bundle.getHttpConnectionMetricsImpl();
        maxHeaderCount = bundle.getMaxHeaderCount();
        maxLineLength = bundle.getMaxLineLength();
    }

    public boolean isOpen() {
        return mSocket != null && !mSocket.isClosed();
    }

    public void close() throws IOException {
        Socket socket = mSocket;
        if (socket == null) {
            return;
        }
        // Cleared first so a second close returns at once and isOpen reports false.
        mSocket = null;
        try {
            // A failed flush is ignored so the socket still gets closed.
            outbuffer.flush();
        } catch (IOException e) {
            // the peer is gone
        }
        socket.close();
    }

    void sendRequestHeader(HttpRequest request) throws HttpException, IOException {
        // The request line and headers may stay in the output buffer until flush.
        requestWriter.write(request);
        metrics.incrementRequestCount();
    }

    /** Writes the body, telling the handler how much of it went out. */
    void sendRequestEntity(HttpEntityEnclosingRequest request, EventHandler eventHandler, String url)
            throws HttpException, IOException {
        HttpEntity entity = request.getEntity();
        if (entity == null) {
            return;
        }
        long len = entity.getContentLength();
        OutputStream out;
        // An unknown (negative) length forces chunked encoding even when the entity isn't marked
        // chunked.
        if (entity.isChunked() || len < 0) {
            out = new ChunkedOutputStream(outbuffer);
        } else {
            out = new ContentLengthOutputStream(outbuffer, len);
        }
        InputStream in = entity.getContent();
        try {
            byte[] buf = new byte[4096];
            int sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                if (eventHandler != null) {
                    // Progress is reported after each read. A 10000-byte body read in full
                    // 4096-byte blocks reports 4096, 8192 and 10000. len goes as -1 when unknown.
                    eventHandler.updateUploadProgress(sent, (int) len, url);
                }
            }
        } finally {
            // Closing the wrapper ends the body, writing the last zero-size chunk when chunked,
            // even when the copy failed.
            out.close();
        }
    }

    void flush() throws IOException {
        outbuffer.flush();
    }

    /** Reads the status line and the headers (folded lines joined) of one response. */
    StatusLine parseResponseHeader(Headers headers) throws IOException, ParseException {
        CharArrayBuffer current = new CharArrayBuffer(64);
        // -1 means the stream ended before any status line came.
        if (inbuffer.readLine(current) == -1) {
            throw new NoHttpResponseException("The target server failed to respond");
        }
        beginReadTime = Utilities.getMilliTimeTicks();
        StatusLine statusLine = BasicLineParser.DEFAULT.parseStatusLine(current,
                new ParserCursor(0, current.length()));
        // Interim 1xx answers don't count as responses.
        if (statusLine.getStatusCode() >= 200) {
            metrics.incrementResponseCount();
        }

        CharArrayBuffer previous = null;
        int headerNumber = 0;
        while (true) {
            if (current == null) {
                current = new CharArrayBuffer(64);
            } else {
                current.clear();
            }
            int l = inbuffer.readLine(current);
            // The empty line after the headers, or the end of the stream, stops the loop.
            if (l == -1 || current.length() < 1) {
                break;
            }
            char first = current.charAt(0);
            // A line starting with a space or tab continues the header before it. For example,
            // 'X-A: b' followed by '  c' becomes 'X-A: b c'. Such a line with no header before it
            // is taken as a header of its own.
            if ((first == ' ' || first == '\t') && previous != null) {
                int start = 0;
                while (start < current.length()
                        && (current.charAt(start) == ' ' || current.charAt(start) == '\t')) {
                    start++;
                }
                // The limit covers the joined line: the previous length, one space and the new
                // line without its leading blanks.
                if (maxLineLength > 0 && previous.length() + 1 + current.length() - start > maxLineLength) {
                    throw new IOException("Maximum line length limit exceeded");
                }
                previous.append(' ');
                previous.append(current, start, current.length() - start);
            } else {
                // A header is parsed only when the next one starts, since until then a
                // continuation line may still extend it.
                if (previous != null) {
                    headers.parseHeader(previous);
                }
                headerNumber++;
                previous = current;
                // previous now owns this buffer, so the next pass allocates a fresh one instead of
                // clearing it.
                current = null;
            }
            // Counted when a header starts. With a limit of 100, the 100th header throws, so at
            // most 99 are accepted.
            if (maxHeaderCount > 0 && headerNumber >= maxHeaderCount) {
                throw new IOException("Maximum header count exceeded");
            }
        }
        // The last header has no following line to trigger its parse.
        if (previous != null) {
            headers.parseHeader(previous);
        }
        return statusLine;
    }

    /**
     * The body of the response the headers describe. An encrypted body with a length is read
     * through TencentDecodeInputStream; in flow mode a chunked body is handed over raw, for the
     * caller to decode the start and then read the chunks itself.
     */
    HttpEntity receiveResponseEntity(Headers headers, boolean shouldDecryptResponse, boolean isflow,
            String rsaDesKey) {
        BasicHttpEntity entity = new BasicHttpEntity();
        String transferEncoding = headers.getHeaderByName("transfer-encoding");
        long len = headers.getContentLength();
        boolean chunked = transferEncoding != null && transferEncoding.toLowerCase().contains("chunked");
        // Chunked wins over Content-Length when both are sent.
        if (chunked) {
            entity.setChunked(true);
            entity.setContentLength(-1);
            // In flow mode the chunk-size lines stay in the stream, which reads until the server
            // closes it.
            entity.setContent(isflow ? new IdentityInputStream(inbuffer) : new ChunkedInputStream(inbuffer));
        } else if (len >= 0) {
            entity.setChunked(false);
            entity.setContentLength(len);
            // Only a body of known length is decrypted; a chunked or open-ended one is handed over
            // as sent.
            if (shouldDecryptResponse) {
                entity.setContent(new TencentDecodeInputStream(inbuffer, len, 0, true, rsaDesKey));
            } else {
                entity.setContent(new ContentLengthInputStream(inbuffer, len));
            }
        } else {
            // With neither chunked encoding nor a length, the body runs until the server closes
            // the socket, so Connection.setCanPersist won't reuse it.
            entity.setChunked(false);
            entity.setContentLength(-1);
            entity.setContent(new IdentityInputStream(inbuffer));
        }
        // Type and encoding are only recorded; nothing is decompressed here.
        String contentType = headers.getContentType();
        if (contentType != null) {
            entity.setContentType(new BasicHeader("Content-Type", contentType));
        }
        String contentEncoding = headers.getHeaderByName("content-encoding");
        if (contentEncoding != null) {
            entity.setContentEncoding(new BasicHeader("Content-Encoding", contentEncoding));
        }
        return entity;
    }

    SessionInputBuffer getInbuffer() {
        return inbuffer;
    }

    HttpConnectionMetrics getMetrics() {
        return metrics;
    }

    /** Starts the byte counts afresh for the next request on this socket. */
    void reset() {
        // metrics is null before bind.
        if (metrics != null) {
            metrics.reset();
        }
        beginReadTime = 0;
    }
}
