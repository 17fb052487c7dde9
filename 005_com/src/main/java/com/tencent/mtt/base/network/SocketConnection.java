/*
 * Owns one TCP socket plus a SocketSender and SocketReceiver pair, both built with this
 * connection. connect opens the socket from the stored SocketConfig using its connect and read
 * timeouts, starts or restarts the workers, and reports onConnected to the SocketListener.
 * Failures go to that listener and are rethrown. closeStreams tears everything down and marks the
 * connection closed, and notifyError does the same before informing each registered error
 * listener. setConfig must come before connect.
 */
package com.tencent.mtt.base.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketConnection {

	private String host = null;
	private int port = 0;

	private Socket socket = null;
	private boolean connected = false;

	private SocketReceiver receiver = null;
	private SocketSender sender = null;

	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	private SocketCallback callback = null;
	private SocketListener listener = null;

	private CopyOnWriteArrayList<SocketErrorListener> listeners = new CopyOnWriteArrayList<SocketErrorListener>();
	private SocketConfig config = null;
	private boolean keepAlive = false;
	public String name = "";
	public boolean autoReconnect = false;

	OutputStream getOutputStream() {
		return outputStream;
	}

	InputStream getInputStream() {
		return inputStream;
	}

	public boolean isConnected() {
		return connected;
	}

	protected void closeStreams() {
		// Cleared first so send refuses new messages during teardown; each close failure is
		// swallowed so the later steps still run.
		connected = false;

		if (sender != null) {
			sender.stop();
			sender = null;
		}

		if (receiver != null) {
			receiver.stop();
			receiver = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Throwable e) {
			}

			inputStream = null;
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable e) {
			}

			outputStream = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * 只有收发两端都已创建时才断开
	 * */
	public synchronized void disconnectIfReady() {
		if (sender != null && receiver != null)
			closeStreams();
	}

	public boolean send(SocketMessage msg) {
		if (!isConnected()) {
			return false;
		}

		// The message goes to the receiver's enqueue, whose result is returned; with no receiver
		// it is rejected.
		if (msg == null || receiver == null) {
			return false;
		}
		return receiver.enqueue(msg);
	}

	public void setListener(SocketListener listener) {
		this.listener = listener;
	}

	public void setCallback(SocketCallback callback) {
		if (sender != null) {
			sender.setCallback(callback);
		}

		// Stored so that startWorkers can hand it to a sender created later.
		this.callback = callback;
	}

	public void setKeepAlive(boolean keepAlive) {
		if (sender != null) {
			sender.setKeepAlive(keepAlive);
		}

		this.keepAlive = keepAlive;
	}

	void notifyError(Exception ex) {
		// Streams are closed before any listener runs, so listeners see isConnected() as false; an
		// exception in one listener does not stop the others.
		closeStreams();

		for (SocketErrorListener listener : listeners) {
			try {
				listener.onError(ex);
			} catch (Throwable e) {
			}
		}

	}

	private void openConnection(SocketConfig config) throws Exception {
		// A null config fails here with a NullPointerException that reaches the caller without the
		// listener being told.
		host = config.getHost();
		port = config.getPort();

		try {
			try {
				socket = new Socket();
				
				InetSocketAddress socketAddress = new InetSocketAddress(host,
						port);

				if (socket != null) {
					// connect waits at most the connect timeout, and setSoTimeout bounds each
					// later blocking read on the input stream.
					socket.connect(socketAddress, config.getConnectTimeout());
					socket.setSoTimeout(config.getReadTimeout());

					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
				}

			} catch (IOException ex) {
				if (listener != null) {
					listener.onError(ex);
				}

				throw ex;

			} catch (Exception ex) {
				if (listener != null) {
					listener.onError(ex);
				}

				throw ex;
			}
		} catch (Exception ex) {
			throw ex;
		}

		try {
			startWorkers();

			if (listener != null) {
				listener.onConnected();
			}
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(ex);
			}

			throw ex;
		}
	}

	private void startWorkers() throws Exception {
		boolean needNewWorkers = false;
		try {
			// An existing complete pair is restarted; if either worker is missing, both are
			// replaced with new ones bound to this connection.
			if (sender != null && receiver != null) {
				needNewWorkers = false;
			} else {
				needNewWorkers = true;
			}

			if (needNewWorkers) {
				receiver = new SocketReceiver(this);
				sender = new SocketSender(this);
			} else {
				receiver.restart();
				sender.restart();
			}

			if (callback != null) {
				setCallback(callback);
			}

			// Set only once both workers are ready, so send cannot succeed on a half-started
			// connection.
			connected = true;

		} catch (Exception e) {
			// On failure, everything opened so far is closed and cleared, including the socket,
			// before the exception goes back to openConnection, which reports it to the listener.
			if (receiver != null) {
				try {
					receiver.stop();
				} catch (Throwable th) {

				}

				receiver = null;
			}

			if (sender != null) {
				try {
					sender.stop();
				} catch (Throwable th) {
				}

				sender = null;
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable th) {

				}

				inputStream = null;
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable th) {
				}

				outputStream = null;
			}

			if (socket != null) {
				try {
					socket.close();
				} catch (Throwable th) {
				}

				socket = null;
			}

			connected = false;

			throw e;
		}

	}
	
	public void setConfig(SocketConfig config) {
		this.config = config;
	}

	public SocketConfig getConfig() {
		return config;
	}

	public void connect() throws Exception {
		try {
			openConnection(config);

		} catch (Exception e) {
			throw e;
		} catch (Throwable th) {
			// Errors and other non-Exception throwables are wrapped, so callers only need to catch
			// Exception.
			throw new Exception(th);
		}
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

}
