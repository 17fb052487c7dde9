/*
 * Runs a small HTTP and WebSocket server for remote page inspection, bridging sockets to native
 * code. A ServerThread accepts sockets and gives each one its own ConnectionThread, whose
 * Connection reads a single HTTP request. Plain requests get an index page or a file from external
 * storage, and then the socket is closed. WebSocket upgrades are answered with a handshake and
 * then attached to native code by page id. Incoming bytes flow from the read loop into
 * nativeReceivedData, while outgoing data is pulled from native code on one write HandlerThread
 * after notifySendDataJNI queues a request; startJNI and stopJNI drive the accept loop through the
 * shared mRequestStop flag.
 */
package com.tencent.smtt.inspector;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

public class InspectorServer {
  
  private ServerThread mServerThread;
  /**
   * Single looper thread on which every socket write runs; mWriteHandler is bound to its looper.
   */
  private HandlerThread mWriteThread;
  private WriteHandler mWriteHandler;
  /**
   * Read by the accept loop in ServerThread; startJNI sets it false and stopJNI sets it true.
   */
  private boolean mRequestStop = false;
  /**
   * Appended to the client's Sec-WebSocket-Key before SHA-1 hashing in computeAccpetKey.
   */
  private static final String sMagicString = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
  /**
   * Index page template; its single %s receives the list items built in handleHttpData through
   * String.format, so any literal percent sign added to this markup must be written as %%.
   */
  private static final String sIndexPageTemplate = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"> <style>"
          + "h1{text-align:center}"
          + "ul li{margin:0;padding:0;list-style:none;float:left;list-style:none;margin:5px;min-width:200px;height:200px;line-height:200px;text-align:center;border:1px solid #CCC;box-shadow:3px 3px 3px #ccc}"
          + "ul li a{display:block;color:#000;text-decoration:none}"
          + "ul li a:hover{background-color:#eee}"
          + "ul li a span{padding:5px}"
          + "</style>"
          + "<title>X5 Inspector</title></head><body><h1>X5内核调试页</h1><ul>%s</ul></body></html>";
  
  /**
   * Path segment that parsePageId searches for; the page id is whatever follows it.
   */
  private static final String sPagePrefix = "/devtools/page/";
  
  /**
   * Read only by createServer, so replacing it affects only servers created afterwards.
   */
  private static IInspectorServerSocketFactory sServerSocketFactory = new DefaultInspectorServerSocketFactory();
  
  public static void setInspectorServerSocketFactory(IInspectorServerSocketFactory factory) {
      sServerSocketFactory = factory;
  }
  
  /**
   * The write thread must be started before getLooper is called, because getLooper waits for the
   * looper only on a started thread; the server thread is created here but not started until
   * startJNI.
   */
  private InspectorServer(IInspectorServerSocket serverSocket) {
      mWriteThread = new HandlerThread("InspectorWriteThread");
      mServerThread = new ServerThread(serverSocket);
      mServerThread.setName("InspectorServer");
      mWriteThread.start();
      mWriteHandler = new WriteHandler(mWriteThread.getLooper());
  }

  /**
   * Returns null, after printing the stack trace, when the factory cannot create the listening
   * socket.
   */
  private static InspectorServer createServer() {
      IInspectorServerSocket serverSocket;
      try {
          serverSocket = sServerSocketFactory.createServerSocket();
      } catch (IOException e) {
          e.printStackTrace();
          return null;
      }
      return new InspectorServer(serverSocket);
  }

  /**
   * Owns one accepted socket: the handshake runs in the Connection constructor on this thread,
   * then raw bytes are pumped to native code until end of stream or an IOException.
   */
  private static class ConnectionThread extends Thread {
      private InspectorServer mServer;
      private IInspectorSocket mSocket;
      private boolean mRequestStop = false;
      private Connection mConnection;
    
      public ConnectionThread(InspectorServer server, IInspectorSocket socket) {
          mSocket = socket;
          mServer = server;
      }
    
      public void run() {  
          // A failed handshake ends the thread here without destroyConnection, since no native
          // connection was created.
          try {
              mConnection = new Connection(mServer, mSocket);
          } catch (Exception e) {
              e.printStackTrace();
              return;
          }
          
          // Plain HTTP requests close the socket in the constructor, so only upgraded connections
          // enter the read loop.
          if (!mSocket.isClosed()) {
              byte [] buffer = new byte[4096];
              // Native code receives a direct buffer; the same buffer is cleared and refilled on
              // each read, so a 300-byte read leaves position 0 and limit 300 after flip.
              ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(buffer.length);
              try {
                  while (!mRequestStop) {
                      int readBytes = mSocket.read(buffer, 0, buffer.length);
                      // A negative count means end of stream.
                      if (readBytes < 0) {
                          break;
                      }
                      nativeBuffer.clear();
                      nativeBuffer.put(buffer, 0, readBytes);
                      nativeBuffer.flip();
                      mConnection.handleRead(nativeBuffer);
                  }
              } catch (IOException ec) {
                  ec.printStackTrace();
              }
              // Reached on end of stream or after an IOException, releasing the native side.
              mConnection.destroyConnection();
          }
      }
  }
  
  /**
   * Declared as an inner class so it can read the outer mRequestStop; each accepted socket gets a
   * new ConnectionThread, so a slow client does not hold up accepting.
   */
  private class ServerThread extends Thread {
    IInspectorServerSocket mServerSocket;
    
    public ServerThread(IInspectorServerSocket socket) {
        mServerSocket = socket;
    }
    
    public void run() {       
        try {
            while (!mRequestStop) {
                IInspectorSocket socket = mServerSocket.accept();
                ConnectionThread readThread = new ConnectionThread(InspectorServer.this, socket);
                readThread.start();
            }
        } catch (IOException ec) {
            ec.printStackTrace();
        } finally {
            try {
                mServerSocket.close();
            } catch (IOException ec) {
            }
        }
    }
  }

  /**
   * Runs on the write thread's looper, so mBytes is touched by that one thread only.
   */
  private static class WriteHandler extends Handler {
      private static final int HANDLE_WRITE_DATA = 0;
      private byte [] mBytes = new byte[4096];
      
      public WriteHandler(Looper looper) {
          super(looper);
      }

      /**
       * May be called from any thread; only the Connection is carried, and the data itself is
       * fetched later on the write thread.
       */
      public void requestWrite(Connection connection) {
          Message msg = obtainMessage(HANDLE_WRITE_DATA, connection);
          msg.sendToTarget();
      }
      
      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
          case HANDLE_WRITE_DATA:
              Connection connection = (Connection)msg.obj;
              // One call collects whatever native code has pending for this connection, which is
              // then copied out in chunks of at most 4096 bytes: 10000 bytes go out as 4096, 4096
              // and 1808.
              ByteBuffer buffer = connection.nativeCollectWriteData();
              IInspectorSocket socket = connection.mSocket;
              try {
                  // Stops early if the socket closes, leaving the rest of the buffer unsent.
                  while (!socket.isClosed() && buffer.hasRemaining()) {
                      int readBytes = Math.min(buffer.remaining(), mBytes.length);
                      buffer.get(mBytes, 0, readBytes);
                      socket.write(mBytes, 0, readBytes);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
              // Discards other write requests already queued for this same connection, so several
              // notifications queued before this message ran lead to one collect.
              removeMessages(HANDLE_WRITE_DATA, connection);
              break;
          }
      }
  }
  
  /**
   * Per-socket state: the HTTP handshake happens in the constructor and, for WebSocket upgrades,
   * the native connection lives between nativeCreateConnection and nativeDestroyConnection.
   */
  static class Connection {
      private IInspectorSocket mSocket;
      private InspectorServer mServer;
      private boolean mIsWebSocketConnection;
      private int mNativeData;
      private int mPageId;
      
      /**
       * Handles exactly one request; handleHttpRequest sets mIsWebSocketConnection and mPageId
       * before the response is sent, and that flag decides whether the socket is closed or handed
       * to native code.
       */
      Connection(InspectorServer server, IInspectorSocket socket) throws Exception {
          mSocket = socket;
          mServer = server;
          HttpServerConnection httpConnection = new InspectorHttpServerConnection(socket);
          HttpRequest request = httpConnection.receiveRequestHeader();     
          HttpResponse response = handleHttpRequest(request);
          httpConnection.sendResponseHeader(response);
          httpConnection.sendResponseEntity(response);
          httpConnection.flush();
          if (!mIsWebSocketConnection) {
              mSocket.close();
          } else {
              nativeCreateConnection(mPageId);
          }
      }

      /**
       * Only upgraded connections created a native counterpart, so plain HTTP connections have
       * nothing to release.
       */
      public void destroyConnection() {
          if (mIsWebSocketConnection) {
              nativeDestroyConnection();
          }
      }

      /**
       * Passes the buffer with its position and remaining count, so native code sees only the
       * bytes placed by the last read.
       */
      public void handleRead(ByteBuffer buffer) {
          nativeReceivedData(buffer, buffer.position(), buffer.remaining());
      }

      /**
       * Close failures are ignored.
       */
      private void closeJNI() {
          try {
              mSocket.close();
          } catch (IOException ec) {
          }
      }
      
      /**
       * Only queues the write on the write thread and always returns true; the actual send happens
       * later on that thread.
       */
      private boolean notifySendDataJNI() {
          mServer.mWriteHandler.requestWrite(this);
          return true;
      }
      
      private HttpResponse handleHttpRequest(HttpRequest request) throws IllegalStateException, IOException {
          HttpResponse response = null;
          // A missing Upgrade header defaults to an empty string and takes the plain HTTP path;
          // the comparison ignores case.
          boolean isWebSocket = getHeader(request, "Upgrade", "").equalsIgnoreCase("WebSocket");
          if (isWebSocket) {
              String uri = request.getRequestLine().getUri();
              // Upgrades need a page id, so /devtools/page/2 selects page 2, while anything that
              // does not parse yields 404.
              int pageId = parsePageId(uri);
              if (pageId < 0) {
                  response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                          HttpStatus.SC_NOT_FOUND, "Inspectable page not found");
              } else {
                  mPageId = pageId;
                  // A Sec-WebSocket-Key selects the current handshake: the accept header is the
                  // Base64 SHA-1 of the key plus sMagicString, and any requested subprotocol is
                  // echoed back unchanged.
                  String wsReqKey = getHeader(request, "Sec-WebSocket-Key", null);
                  if (wsReqKey != null) {
                      response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                              HttpStatus.SC_SWITCHING_PROTOCOLS, "WebSocket Handshake Protocol");
                      response.addHeader("Upgrade", "WebSocket");
                      response.addHeader("Connection", "Upgrade");
                      response.addHeader("Sec-WebSocket-Accept", computeAccpetKey(wsReqKey));
                      String wsProtocol = getHeader(request, "Sec-WebSocket-Protocol", null);
                      if (wsProtocol != null) {
                          response.addHeader("Sec-WebSocket-Protocol", wsProtocol);
                      }
                  } else if (request instanceof HttpEntityEnclosingRequest) {
                      String wsReqKey1 = getHeader(request, "Sec-WebSocket-Key1", null);
                      String wsReqKey2 = getHeader(request, "Sec-WebSocket-Key2", null);
                      if (wsReqKey1 != null && wsReqKey2 != null) {
                          response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                                  HttpStatus.SC_SWITCHING_PROTOCOLS, "WebSocket Handshake Protocol");
                          HttpEntityEnclosingRequest eer = (HttpEntityEnclosingRequest)request;

                          InputStream inputStream = eer.getEntity().getContent();
                          StringBuilder builder = new StringBuilder();
                          ByteBuffer dummy = ByteBuffer.allocate(64);
                          // Reads the body 64 bytes at a time until read returns zero or less,
                          // decoding each chunk with the platform default charset.
                          while (true) {
                              int len = inputStream.read(dummy.array());
                              if (len > 0) {
                                  builder.append(new String(dummy.array(), 0, len));
                              } else {
                                  break;
                              }
                          }

                          String body = builder.toString();
                          String val = computeWebSocketResponseBody(wsReqKey1, wsReqKey2, body);
                          response.setEntity(new StringEntity(val));
                      }
                  }
                  // Set for every valid page id, whichever handshake branch ran, which makes the
                  // constructor call nativeCreateConnection.
                  mIsWebSocketConnection = true;
              }
          } else {
              // Non-upgrade requests are served as the index page or a static file.
              response = handleHttpData(request);
          }
          return response;
      }
      
      private native ByteBuffer nativeCollectWriteData();
      private native void nativeCreateConnection(int pageId);
      private native void nativeReceivedData(ByteBuffer data, int position, int length);
      private native void nativeDestroyConnection();
      private static native String[] nativeCollectPages();
  }

  /**
   * Pumps the current thread's MessageQueue from inside a running message by invoking the
   * non-public MessageQueue.next through reflection, until quitNow is called or the quit marker
   * arrives.
   */
  static class NestedLooper {
    /**
     * Looked up once and shared by all instances; stays null if the lookup fails.
     */
    private static Method sNextMethod = null;
    private final MessageQueue mMsgQueue;
    private Message mQuitMsg;
    private Looper mLooper;
    private boolean mQuitNow;
    private Handler mHandler;
    
    public NestedLooper() {
        // Captured from the constructing thread, so run must be called on that same thread.
        mMsgQueue = Looper.myQueue();
        if (sNextMethod == null) {
            try {
                sNextMethod = MessageQueue.class.getDeclaredMethod("next");
                sNextMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        
        // Marker message: when run pulls it from the queue, it stops instead of dispatching.
        mQuitMsg = Message.obtain();
        mLooper = Looper.myLooper();
    }
    
    private Message nextMessage() {
        Message msg = null;
        try {
            // Blocks until a message is due; any reflection failure, including a method that was
            // never found, is printed and returned as null, which ends run.
            msg = (Message)sNextMethod.invoke(mMsgQueue, (Object[])null);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return msg;
    }
    
    void run() {       
        mQuitNow = false;
        while (!mQuitNow) {
            Message msg = nextMessage();
            if (msg == null || msg == mQuitMsg) {
                break;
            }
            // Dispatches to the message's target Handler, then recycles the message.
            msg.getTarget().dispatchMessage(msg);
            msg.recycle();
        }
    }
    
    /**
     * From another thread, the flag alone cannot wake a blocked next call, so mQuitMsg is posted
     * to the loop's looper; on the loop's own thread the flag is enough, because run checks it
     * after the current dispatch returns.
     */
    void quitNow() {
        mQuitNow = true;
        if (Thread.currentThread() != mLooper.getThread()) {
            if (mHandler == null) {
                mHandler = new Handler(mLooper);
            }    
            mHandler.sendMessage(mQuitMsg);
        }
    }
  }
  
  /**
   * Starts the accept loop only while the thread is not running; the flag is reset first so the
   * loop does not exit at once.
   */
  void startJNI() {
      if (!mServerThread.isAlive()) {
          mRequestStop = false;
          mServerThread.start();
      }
  }
  
  /**
   * Blocks the caller until the accept thread finishes; if the wait is interrupted, the exception
   * is printed and the method returns.
   */
  void stopJNI() {
      mRequestStop = true;
      mServerThread.interrupt();
      try {
          mServerThread.join();
      } catch (InterruptedException ec) {
          ec.printStackTrace();
      }
  }
  
  boolean isAliveJNI() {
      return mServerThread.isAlive();
  }
  
  /**
   * Empty titles show as Untitled on the index page.
   */
  private static String parsePageTitle(String title) {
      return (title.length() == 0) ? "Untitled" : title;
  }

  /**
   * A missing or empty type counts as text; otherwise only text/ types do, so text/css is text and
   * image/png is not.
   */
  private static boolean isTextContentType(String contentType) {
      return (contentType == null || contentType.length() == 0)
              ? true : contentType.startsWith("text/");
  }

  /**
   * True only when opening the URL returns status 200; a null string, a malformed URL or any
   * exception gives false.
   */
  @SuppressWarnings("unused")
  private static boolean checkHttpServerIsValid(String strUrl) {
      boolean valid = false;
      if (strUrl != null) {
          try {
              URL localUrl = new URL(strUrl);
              HttpURLConnection httpURLConnection = (HttpURLConnection) localUrl.openConnection();   
              valid = (httpURLConnection.getResponseCode() == HttpStatus.SC_OK);
          } catch (Exception ec) {
          }
      }
      return valid;
  }
 
  /**
   * Maps the extension after the last dot to a content type, defaulting to text/html: app.min.js
   * gives text/javascript, while file. and readme give text/html.
   */
  private static String adjustContentType(String requestedFile) {
      String contentType = "text/html";
      if (requestedFile == null || requestedFile.length() == 0) {
          return contentType;
      }
      
      int lastSlashPosition = requestedFile.lastIndexOf('.');
      if (lastSlashPosition > -1 && lastSlashPosition < requestedFile.length() - 1) {
          String fileExt = requestedFile.substring(lastSlashPosition + 1);
          
          if (fileExt.equalsIgnoreCase("html") || fileExt.equalsIgnoreCase("htm")) {
              contentType = "text/html";
          } else if (fileExt.equalsIgnoreCase("js")) {
              contentType = "text/javascript";
          } else if (fileExt.equalsIgnoreCase("css")){
              contentType = "text/css";
          } else if (fileExt.equalsIgnoreCase("png")) {
              contentType = "image/png";
          } else if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg")) {
              contentType = "image/jpeg";
          } else if (fileExt.equalsIgnoreCase("gif")) {
              contentType = "image/gif";
          }
      }
      
      return contentType;
  }

  /**
   * Serves the index page for an empty or / request, otherwise a file below the front-end folder
   * on external storage; every other path gets 404.
   */
  public static HttpResponse handleHttpData(HttpRequest request) {

      HttpResponse response = null;
      Uri uri = Uri.parse(request.getRequestLine().getUri());  
      String uriPath = uri.getPath();
      // When Uri yields no path, everything before the first question mark is used instead, so
      // a?b=1 gives a.
      if (uriPath == null) {
          String furi = request.getRequestLine().getUri();
          int qindex = furi.indexOf('?');
            if (qindex < 0)
                uriPath = furi;
            else
                uriPath = furi.substring(0, qindex);
            
          if (uriPath == null) {
              response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                    HttpStatus.SC_INTERNAL_SERVER_ERROR, "Invalide Url.");
              return response;
          }
      }

      File sdcard = Environment.getExternalStorageDirectory();
      String requestUri = request.getRequestLine().getUri();
      // Compares the raw URI, query included, so /?x=1 is not the index: its path / lacks the
      // front-end prefix and gets 404.
      if (requestUri.length() == 0 || requestUri.equals("/")) {
          StringBuilder indexPagebuilder = new StringBuilder();
          String pageThumbnail;
          // Each link ends with page= so the page index can be appended; a relative link to the
          // local front-end file replaces the default when that file exists.
          String inspectorUrl = "<li><a target=\"_blank\" href=\"http://localhost:9223/inspector.html?host=localhost:9222&page=";
          File inspectorFrontend = new File(sdcard, "QQBrowser/inspector/front-end/inspector.html");
          if (inspectorFrontend.exists()) {
              inspectorUrl = "<li><a target=\"_blank\" href=\"QQBrowser/inspector/front-end/inspector.html?host=localhost:9222&page=";
          }
          // entries come in triples: page index, title, url
          String pageList[] = Connection.nativeCollectPages();    
          // The loop advances i twice in the body and once in the header, so each pass consumes
          // one triple: for six entries the passes start at 0 and 3.
          for (int i = 0; i < pageList.length; i++) {
              String pageIdx = pageList[i++];
              String pageTitle = pageList[i++];    
              String pageUrl = pageList[i];        
              indexPagebuilder.append(inspectorUrl);
              indexPagebuilder.append(pageIdx);   
              indexPagebuilder.append("\" title=\"");
              // URL and title are HTML-escaped before going into the attribute and the element
              // text.
              indexPagebuilder.append(TextUtils.htmlEncode(String.valueOf(pageUrl)));
              indexPagebuilder.append("\"><span>");
              indexPagebuilder.append(TextUtils.htmlEncode(parsePageTitle(pageTitle)));
              indexPagebuilder.append("</span></a></li>");
          }
          pageThumbnail = indexPagebuilder.toString();

          response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
          try {
              response.setEntity(new StringEntity(String.format(sIndexPageTemplate, pageThumbnail), "UTF-8"));
          } catch (java.nio.charset.UnsupportedCharsetException e) { }
      } else {
          // parent-directory segments are refused so requests stay inside the front-end folder
          if (uriPath.startsWith("/QQBrowser/inspector/front-end/") && !uriPath.contains("..")) {
              // substring(1) drops the leading slash so the request path resolves relative to the
              // external storage directory.
              File reqFile = new File(sdcard, uriPath.substring(1));    
              if (reqFile.exists()) {
                  String contentType = adjustContentType(uriPath);
                  boolean isTextType = isTextContentType(contentType);
                  response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
                  response.setHeader("Content-Type", contentType);
                  try {               
                      BufferedInputStream filereader = new BufferedInputStream(new FileInputStream(reqFile));
                      // The whole file is read into one array of its length; the loop repeats
                      // until read returns zero or less, because a single read may return fewer
                      // bytes.
                      int size = (int)reqFile.length();
                      byte [] bytes = new byte[size];
                      int offset = 0;
                      int bytesRead;
                      while ((bytesRead = filereader.read(bytes, offset, size - offset)) > 0) {
                          offset += bytesRead;
                      }
                      filereader.close();
                      // Text types are decoded and re-encoded as UTF-8; all other types are sent
                      // as raw bytes.
                      if (isTextType) {
                          response.setEntity(new StringEntity(new String(bytes, "UTF-8"), "UTF-8"));
                      } else {
                          response.setEntity(new ByteArrayEntity(bytes));
                      }
                  } catch (FileNotFoundException e) {
                      response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                              HttpStatus.SC_INTERNAL_SERVER_ERROR, "Server Error.");
                  } catch (IOException ec) {
                      response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                              HttpStatus.SC_INTERNAL_SERVER_ERROR, "Server Error.");
                  }
              } else {
                  response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                      HttpStatus.SC_NOT_FOUND, "Not Found");
              }
          } else {
              response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                  HttpStatus.SC_NOT_FOUND, "Not Found");
          }
      } 
      return response;
  }
  
  /**
   * Returns the integer after the last occurrence of sPagePrefix, ignoring one trailing slash, or
   * -1: /devtools/page/3/ gives 3, while /devtools/page/, /devtools/page/x and a URI without the
   * prefix give -1.
   */
  public static int parsePageId(String uri) {
        int value = -1;
        int sl = uri.lastIndexOf(sPagePrefix);
        if (sl >= 0) {
            uri = uri.substring(sl + sPagePrefix.length());
            if (uri.length() != 0) {
                if (uri.endsWith("/")) {
                    uri = uri.substring(0, uri.length() - 1);
                }
                
                try {
                    value = Integer.parseInt(uri);
                } catch (NumberFormatException ec) {
                    value = -1;
                }
            }
        }
        return value;
  }
  
  /**
   * Concatenates the key's digits and divides by its space count, so "1 2 3" gives 123 / 2 = 61; a
   * key with no spaces gives 0.
   */
  private static int computeWSKeyValue(String key) {
      StringBuilder builder = new StringBuilder(); 
      int spaceCount = 0, len = key.length();
      for (int i = 0; i < len; i++) {
          char c = key.charAt(i);
          if (c >= '0' && c <= '9') {
              builder.append(c);
          } else if (c == ' ') {
              spaceCount++;
          }
      }
      
      int value = 0;
      if (spaceCount > 0) {
          value = Integer.parseInt(builder.toString()) / spaceCount;
      }
      return value;
  }
  
  /**
   * Joins the two key values as decimal strings followed by the body, so 61, 7 and abc give
   * 617abc, then returns the MD5 digest bytes as a String in the platform default charset.
   */
  private static String computeWebSocketResponseBody(String key1, String key2, String body) {
      int keyVal1 = computeWSKeyValue(key1);
      int keyVal2 = computeWSKeyValue(key2);  
      String join = "" + keyVal1 + keyVal2 + body;
      String md5 = new String(digest(join.getBytes(),"MD5"));
      return md5;
  }
  
  /**
   * Uses only the first header of that name and returns defaultValue when none is present.
   */
  private static String getHeader(HttpRequest request, String name, String defaultValue) {
      String value = defaultValue;
      Header header = request.getFirstHeader(name);
      if (header != null) {
          value = header.getValue();
      }
      return value;
  }
  
  /**
   * Returns null for an unknown algorithm name; otherwise returns the digest of val alone, since
   * reset clears any earlier input.
   */
  private static byte[] digest(byte[] val, String mode) {
      MessageDigest msgDigest;
      try {
            msgDigest = MessageDigest.getInstance(mode);
        } catch (NoSuchAlgorithmException ec) {
            return null;
        }
        
        msgDigest.reset();
        msgDigest.update(val);
        return msgDigest.digest();
  }
  
  /**
   * Accept value for the current handshake: the key plus sMagicString, SHA-1 hashed and Base64
   * encoded on one line without wrapping.
   */
  private static String computeAccpetKey(String keyReq) {
      String val = keyReq + sMagicString;
      val = Base64.encodeToString(digest(val.getBytes(),"SHA-1"), Base64.NO_WRAP);
      return val;
  }
}
