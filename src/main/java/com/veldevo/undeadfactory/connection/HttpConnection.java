/*
 * Runs HTTP GET and POST requests one at a time on a single background thread, and passes their
 * outcomes to listeners on whichever thread calls update. execute wraps each request in a
 * Connection, whose constructor at once queues an AsyncHttpConnection on the shared single-thread
 * executor. The worker records the outcome in that Connection through its synchronized state
 * methods. update must then be polled: it reads each Connection's state, calls the matching
 * ConnectionListener method for finished requests and drops them from the list. POST answers are
 * parsed as JSON; GET answers stay raw bytes, may be byte ranges or conditional on ETag and
 * Last-Modified, and also pass through the listener's onDoInBackground on the worker thread.
 */
package com.veldevo.undeadfactory.connection;

import android.text.TextUtils;

import com.veldevo.undeadfactory.BsLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
	/**
	 * Each constant's string is sent as the HTTP request method, and doInBackground also compares
	 * it to choose between get and post.
	 */
	public enum ConnectionProtocol {
		POST("POST"),
		GET("GET");
		public final String name;
		private ConnectionProtocol(String str){ name = str; }
	}
	/**
	 * A request is NONE until the worker starts it and WORKING while it runs, then the worker sets
	 * one of the remaining values, which update turns into a single listener call.
	 */
	public enum ConnectionState {
		NONE,
		WORKING,
		SUCCEEDED,
		FAILED,
		TIMED_OUT,
		NOT_MODIFIED,
		BACKGROUND_TASK_FAILED,
	}
	/**
	 * Used for both the connect and the read timeout after conversion to milliseconds, so 30
	 * becomes 30000 ms.
	 */
	private static int secTimeOut = 30;

	/**
	 * Holds a successful outcome: POST fills only the JSON slot and GET only the byte slot,
	 * because each constructor nulls the other slot; update uses that null to choose which
	 * listener method to call.
	 */
	private static class ConnectionResult {
		private JSONObject receivedJson;
		private byte[] receivedByte;

		ConnectionResult(JSONObject json){
			receivedJson = json;
			receivedByte = null;
		}

		ConnectionResult(byte[] b){
			receivedByte = b;
			receivedJson = null;
		}

		JSONObject GetJsonResult(){
			return receivedJson;
		}

		byte[] GetByteResult(){
			return receivedByte;
		}
	}

	/**
	 * Per-request record shared between the worker thread, which writes the outcome, and the
	 * thread calling update, which reads it and dispatches it.
	 */
	private static class Connection {
		private final int index;
		private final String url;
		/**
		 * Not interpreted here; it is only logged and handed back to the listener.
		 */
		private final int connectionType;
		/**
		 * A negative rangeStart means no Range header is sent; otherwise both ends are inclusive
		 * byte offsets, so 0 and 1023 ask for 1024 bytes.
		 */
		private final int rangeStart;
		private final int rangeEnd;
		private final ConnectionListener connectionListener;

		private JSONObject jsonReceived = null;
		private byte[] byteReceived = null;
		/**
		 * Cache validators sent with a GET; after a 200 or 206 the worker overwrites them with the
		 * response's ETag and Last-Modified, and those new values are what
		 * onRequestResourceSucceeded receives.
		 */
		private String etag;
		private long lastModified;
		private int responseCode;
		private ConnectionState connectionState = ConnectionState.NONE;

		Connection(int index, int connectionType, String etag, long lastModified, int rangeStart, int rangeEnd, String url, String data, ConnectionProtocol protocol,  ConnectionListener listener, ExecutorService executor){
			this.index = index;
			this.url = url;
			this.connectionType = connectionType;
			this.etag = etag;
			this.lastModified = lastModified;
			this.connectionListener = listener;
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;

			// Queuing in the constructor starts the request as soon as it is built; with a
			// single-thread executor it runs only after every earlier request has finished.
			executor.execute(new AsyncHttpConnection(this, data, protocol.name));
		}

		private synchronized ConnectionState getConnectionState(){
			return connectionState;
		}

		/**
		 * Called first by the worker; clears any earlier payload and leaves NONE, so update keeps
		 * skipping this request until a terminal state is set.
		 */
		synchronized void onStart() {
			jsonReceived = null;
			byteReceived = null;
			connectionState = ConnectionState.WORKING;
		}

		synchronized void onSucceeded(JSONObject jsonReceived, byte[] byteReceived) {
			this.jsonReceived = jsonReceived;
			this.byteReceived = byteReceived;
			connectionState = ConnectionState.SUCCEEDED;
		}

		synchronized void onFailed() {
			connectionState = ConnectionState.FAILED;
		}

		synchronized void onTimeout() {
			connectionState = ConnectionState.TIMED_OUT;
		}

		synchronized void onNotModified() {
			connectionState = ConnectionState.NOT_MODIFIED;
		}

		synchronized void onDoInBackgroundFailed() {
			connectionState = ConnectionState.BACKGROUND_TASK_FAILED;
		}
	}

	private List<Connection> connectionLines;
	private ExecutorService executor;

	HttpConnection() {
		// execute adds to the list and update walks and trims it, possibly on different threads;
		// both also lock the list itself, so a whole update pass is atomic against additions.
		connectionLines = Collections.synchronizedList(new LinkedList<Connection>());
		// Requests never overlap, so a long download delays every request queued after it.
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Returns at once; the outcome arrives later through listener calls made from update. A
	 * negative rangeStart disables ranges, and a lastModified of 0 or less sends no cache headers.
	 */
	public void execute(int index, String url, String data, int connectionType, String etag,
						long lastModified, int rangeStart, int rangeEnd, ConnectionProtocol protocol, ConnectionListener listener) {
		synchronized (connectionLines) {
			connectionLines.add(new Connection(index, connectionType, etag, lastModified, rangeStart, rangeEnd, url, data, protocol, listener, executor));
		}
	}

	private static class AsyncHttpConnection implements Runnable {
		private final Connection connection;
		private final String data;
		private final String protocol;

		AsyncHttpConnection(Connection connection, String data, String protocol) {
			this.connection = connection;
			this.data = data;
			this.protocol = protocol;
		}

		@Override
		public void run()
		{
			// doInBackground returns null on every failure path after setting its own state, so
			// onPostExecute only has to record success.
			onPostExecute(doInBackground());
		}

		// バックグランド処理
		private ConnectionResult doInBackground() {
			if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection.doInBackground start connectionHandle = " + connection.connectionType);
			connection.onStart();

			ConnectionResult result = null;
			// Any protocol string other than GET goes to post.
			if(protocol.equals(ConnectionProtocol.GET.name)) {
				result = get();
			} else {
				result = post();
			}

			return result;
		}

		// 処理結果
		private void onPostExecute(ConnectionResult result) {
			if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection.onPostExecute start connectionHandle = " + connection.connectionType);
			if(result != null) {
				connection.onSucceeded(result.GetJsonResult(), result.GetByteResult());
			}
		}

		/**
		 * POST
		 */
		private ConnectionResult post() {
			String url = connection.url;
			if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection.post start connectionHandle = " + connection.connectionType);
			// A null or empty URL fails without any network call.
			if (url != null && url.length() >= 1) {
				URL urlCon;
				try {
					urlCon = new URL(url);
				} catch (MalformedURLException e) {
					if (BsLog.isEnable()) BsLog.loge("error", "AsyncHttpConnection invalid URL : " + url, e);
					connection.onFailed();
					return null;
				}
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) urlCon.openConnection();
					urlConnection.setConnectTimeout(secTimeOut * 1000);
					urlConnection.setReadTimeout(secTimeOut * 1000);
					urlConnection.setRequestMethod(ConnectionProtocol.POST.name);
					urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					urlConnection.setDoOutput(true);

					// Post送信
					OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
					osw.write(data);
					osw.flush();
					osw.close();
					connection.responseCode = urlConnection.getResponseCode();
					// Only 200 counts as success; 408 and 504 are reported as timeouts, and every
					// other status, other 2xx codes included, is reported as a failure.
					switch (connection.responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection succeeded connectionType = " + connection.connectionType + " responseCode=" + connection.responseCode);
							// レスポンス読み出し
							String readContent = readContent(urlConnection);
							if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection succeeded urlConnection data = " + readContent);
							// The body must be a single JSON object; a malformed body or a
							// top-level array throws JSONException and ends as FAILED.
							return new ConnectionResult(new JSONObject(readContent));
						case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
						case 504:
							connection.onTimeout();
							return null;
						default:
							if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection failed Response Code = " + connection.responseCode);
							connection.onFailed();
							return null;
					}
				} catch (SocketTimeoutException e) {
					if (BsLog.isEnable()) BsLog.loge("error", "AsynchHttpConnection.checkConnection timeout", e);
					e.printStackTrace();
					connection.onTimeout();
					return null;
				} catch (IOException e) {
					// Reads the status code only for the log; if openConnection itself threw,
					// urlConnection is still null and the inner catch absorbs the resulting
					// exception.
					try {
						connection.responseCode = urlConnection.getResponseCode();
						if (BsLog.isEnable()) BsLog.loge("error", "AsyncHttpConnection IOException occurred error responseCode" + connection.responseCode + ", error = " + e);
					} catch (Exception se) {
						if (BsLog.isEnable()) BsLog.loge("error", "AsyncHttpConnection new Exception occurred error = " + se);
					}
					e.printStackTrace();
					connection.onFailed();
					return null;
				}
				catch (JSONException e) {
					if (BsLog.isEnable()) BsLog.loge("error", "AsyncHttpConnection invalid JSON String", e);
					e.printStackTrace();
					connection.onFailed();
					return null;
				}
				finally {
					// Runs on every return path, including success, where the body has already
					// been read into memory.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			} else {
				if (BsLog.isEnable()) BsLog.loge("error", "AsyncHttpConnection invalid URL length : " + url);
				connection.onFailed();
				return null;
			}
		}

		/**
		 * GET
		 */
		private ConnectionResult get() {
			byte[] bytes = null;
			if (BsLog.isEnable())
				BsLog.logi("info", "AsyncHttpConnection.get start connectionHandle = " + connection.connectionType);
			String url = connection.url;
			if (url == null || url.length() < 1) {
				if (BsLog.isEnable())
					BsLog.loge("error", "AsyncHttpConnection invalid URL length : " + url);
				connection.onFailed();
				return null;
			}
			// Rejects an inverted range before connecting, for example start 100 with end 99; a
			// negative start skips this check.
			if ((connection.rangeStart >= 0) && (connection.rangeEnd < connection.rangeStart)) {
				if (BsLog.isEnable())
					BsLog.loge(getClass().getSimpleName(), "invalid range " + connection.rangeStart + " - " + connection.rangeEnd);
				connection.onFailed();
				return null;
			}
			URL urlCon;
			try {
				urlCon = new URL(url);
			} catch (MalformedURLException e) {
				if (BsLog.isEnable())
					BsLog.loge("error", "AsyncHttpConnection invalid URL : " + url, e);
				connection.onFailed();
				return null;
			}
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) urlCon.openConnection();
				urlConnection.setRequestMethod(ConnectionProtocol.GET.name);
				urlConnection.setInstanceFollowRedirects(true);
				//  Timeout
				urlConnection.setConnectTimeout(secTimeOut * 1000);
				urlConnection.setReadTimeout(secTimeOut * 1000);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Requesting no content encoding keeps Content-Length and Content-Range in terms
				// of the bytes actually read.
				urlConnection.setRequestProperty("Accept-Encoding", "identity");

				if (connection.rangeStart >= 0) {
					String contentRange = "bytes=" + connection.rangeStart + "-" + connection.rangeEnd;
					urlConnection.setRequestProperty("Range", contentRange);
				}

				// Conditional headers go out only when a positive lastModified is known, so an
				// ETag given without one is not sent.
				if (connection.lastModified > 0) {
					//cacheのヘッダを設定
					if (connection.etag != null) {
						urlConnection.setRequestProperty("If-None-Match", connection.etag);
					}
					urlConnection.setIfModifiedSince(connection.lastModified);
					if (BsLog.isEnable())
						BsLog.logi("info", "AsyncHttpConnection etag=" + connection.etag + " lastModified=" + connection.lastModified);
				}

				connection.responseCode = urlConnection.getResponseCode();
				// 200 and 206 are accepted only when they match the request: a range request needs
				// 206 and a plain request needs 200, so a whole body from a server that ignored
				// Range is never taken as a chunk.
				if ((connection.responseCode == HttpURLConnection.HTTP_OK) || (connection.responseCode == HttpURLConnection.HTTP_PARTIAL)) {
					if ((connection.responseCode == HttpURLConnection.HTTP_OK) && (connection.rangeStart >= 0)) {
						if (BsLog.isEnable()) {
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " range specified (" + connection.rangeStart + " - " + connection.rangeEnd + ") but response was " + connection.responseCode);
						}
						connection.onFailed();
						return null;
					} else if ((connection.responseCode == HttpURLConnection.HTTP_PARTIAL) && (connection.rangeStart < 0)) {
						if (BsLog.isEnable()) {
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " range not specified but response was " + connection.responseCode);
						}
						connection.onFailed();
						return null;
					} else {
						if (BsLog.isEnable()) BsLog.logi("info", "AsyncHttpConnection connectionType=" + connection.connectionType + " responseCode=" + connection.responseCode);
						bytes = readByteData(urlConnection);
						// These replace the validators passed to execute; getHeaderFieldDate
						// yields 0 when Last-Modified is missing or cannot be parsed.
						connection.etag = urlConnection.getHeaderField("ETag");
						connection.lastModified = urlConnection.getHeaderFieldDate("Last-Modified", 0);
					}
				} else if ((connection.responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) || (connection.responseCode == 504)) {
					connection.onTimeout();
					return null;
				} else if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					if (BsLog.isEnable()) {
						BsLog.logi("info", "AsyncHttpConnection connectionType=" + connection.connectionType + " not modified (response etag: " + urlConnection.getHeaderField("ETag") + ", lastModified: " + urlConnection.getHeaderFieldDate("Last-Modified", 0) + ")");
					}
					connection.onNotModified();
					return null;
				} else {
					if (BsLog.isEnable())
						BsLog.logi("info", "AsyncHttpConnection failed Response Code = " + connection.responseCode);
					connection.onFailed();
					return null;
				}

				// Total size of the resource; for a range request taken from Content-Range
				int length = bytes.length;
				// For a plain request, length stays the size of the body that was read.
				if (connection.rangeStart >= 0) {
					// Make sure response matches the expected range for this chunk
					int rangeStart;
					int rangeEnd;

					String contentRange = null;
					try {
						contentRange = urlConnection.getHeaderField("Content-Range");
						if (BsLog.isEnable())
							BsLog.logi(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " Content-Range: " + contentRange);
						// Example: "bytes 0-1023/5000" splits into the unit, then 0-1023 and 5000,
						// giving rangeStart 0, rangeEnd 1023 and a total length of 5000. A missing
						// header leaves contentRange null so split throws, and a total such as *
						// fails parseInt; the catch below turns both into FAILED.
						String[] parsed = contentRange.split(" ");
						if (!parsed[0].equalsIgnoreCase("bytes")) {
							if (BsLog.isEnable()) {
								BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " content range not returned in bytes");
							}
							connection.onFailed();
							return null;
						}
						parsed = parsed[1].split("/");
						length = Integer.parseInt(parsed[1]);
						parsed = parsed[0].split("-");
						rangeStart = Integer.parseInt(parsed[0]);
						rangeEnd = Integer.parseInt(parsed[1]);
					} catch (Exception e) {
						if (BsLog.isEnable())
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " failed to parse Content-Range: " + contentRange);
						connection.onFailed();
						return null;
					}
					if (rangeStart != connection.rangeStart) {
						if (BsLog.isEnable()) {
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " rangeStart received (" + rangeStart + ") != specified (" + connection.rangeStart + ")");
						}
						connection.onFailed();
						return null;
					}
					if (rangeEnd != connection.rangeEnd) {
						if (BsLog.isEnable()) {
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " rangeEnd received (" + rangeEnd + ") != specified (" + connection.rangeEnd + ")");
						}
						connection.onFailed();
						return null;
					}
					// The body must fill the inclusive range exactly: 0-1023 requires 1024 bytes.
					if ((rangeEnd - rangeStart) + 1 != bytes.length) {
						if (BsLog.isEnable()) {
							BsLog.loge(getClass().getSimpleName(), "connectionType=" + connection.connectionType + " received data with incorrect size (" + bytes.length + ") when range: " + connection.rangeStart + " - " + connection.rangeEnd);
						}
						connection.onFailed();
						return null;
					}
				}

				// Runs on the worker thread before success is recorded, with this chunk and the
				// full resource length; returning false gives BACKGROUND_TASK_FAILED and the bytes
				// never reach update.
				if (!connection.connectionListener.onDoInBackground(connection.index, url, connection.connectionType, bytes, connection.rangeStart, connection.rangeEnd, length)) {
					connection.onDoInBackgroundFailed();
					return null;
				}
				return new ConnectionResult(bytes);
			}
			catch (SocketTimeoutException e) {
				if (BsLog.isEnable())
					BsLog.loge("error", "AsynchHttpConnection.checkConnection timeout", e);
				e.printStackTrace();
				connection.onTimeout();
				return null;
			}
			catch (IOException e) {
				// The status code is stored only for later inspection; failing to read it is
				// ignored.
				if (urlConnection != null) {
					try {
						connection.responseCode = urlConnection.getResponseCode();
					} catch (Exception ce) {
					}
				}
				e.printStackTrace();
				connection.onFailed();
				return null;
			}
			finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		/**
		 * 読み込み
		 * Reads the whole response body and decodes it with the charset given in Content-Type (UTF-8 by default).
		 */
		private String readContent(HttpURLConnection urlConnection) throws IOException {
			// The charset is everything after charset=, so "application/json; charset=UTF-8" gives
			// UTF-8. An unknown name makes new String throw UnsupportedEncodingException, an
			// IOException, which post reports as FAILED.
			String contentType = urlConnection.getContentType();
			String encoding = "UTF-8";
			if (!TextUtils.isEmpty(contentType)) {
				int charsetIndex = contentType.indexOf("charset=");
				if (charsetIndex != -1) {
					encoding = contentType.substring(charsetIndex + "charset=".length());
				}
			}
			BufferedInputStream instream = new BufferedInputStream(urlConnection.getInputStream());
			int contentLength = urlConnection.getContentLength();
			if (BsLog.isEnable())
				BsLog.logi(getClass().getSimpleName(), "readContent size=" + contentLength);
			// A known length is read straight into an array of exactly that size. read may return
			// fewer bytes than asked, hence the loop, and an early end of stream throws, so a
			// truncated body is never parsed.
			if (contentLength > 0) {
				byte[] b = new byte[contentLength];
				int offset = 0, c;
				while (offset != contentLength) {
					c = instream.read(b, offset, contentLength - offset);
					if (c == -1) {
						throw new IOException("stream ended before Content-Length was reached");
					}
					offset += c;
				}
				return new String(b, encoding);
			} else {
				// Length unknown or 0
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				// With no Content-Length, reported as -1, or a length of 0, the body is copied in
				// 1024-byte pieces until end of stream.
				int read;
				final byte[] b = new byte[1024];
				while ((read = instream.read(b)) != -1) {
					if (read > 0) {
						buffer.write(b, 0, read);
					}
				}
				return new String(buffer.toByteArray(), encoding);
			}
		}

		/**
		 * Same reading strategy as readContent but returns raw bytes; on a 206 the Content-Length
		 * is the size of the chunk, not of the whole resource.
		 */
		private byte[] readByteData(HttpURLConnection urlConnection) throws IOException {
			BufferedInputStream instream = new BufferedInputStream(urlConnection.getInputStream());
			int contentLength = urlConnection.getContentLength();
			if (BsLog.isEnable())
				BsLog.logi(getClass().getSimpleName(), "readByteData size=" + contentLength);

			if (contentLength > 0) {
				byte[] b = new byte[contentLength];
				int offset = 0, c;
				while (offset != contentLength) {
					c = instream.read(b, offset, contentLength - offset);
					if (c == -1) {
						throw new IOException("stream ended before Content-Length was reached");
					}
					offset += c;
				}
				if (BsLog.isEnable())
					BsLog.logi(getClass().getSimpleName(), "readByteData finished size=" + contentLength);
				return b;
			} else {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int read;
				final byte b[] = new byte[1024];
				while ((read = instream.read(b)) != -1) {
					if (read > 0) {
						buffer.write(b, 0, read);
					}
				}
				if (BsLog.isEnable())
					BsLog.loge(getClass().getSimpleName(), "readByteData finished size=" + contentLength);
				return buffer.toByteArray();
			}
		}
	}

	/**
	 * 更新
	 */
	public void update() {
		// Must be called repeatedly. Requests still in NONE or WORKING stay in the list, and each
		// finished request is reported once and then removed. A copy is walked, so a listener may
		// execute() a follow-up request, which the next update reports.
		synchronized (connectionLines) {
			Iterator<Connection> it = new ArrayList<Connection>(connectionLines).iterator();
			while (it.hasNext()) {
				Connection connection = it.next();
				switch (connection.getConnectionState()) {
					case SUCCEEDED:
						// POST results carry JSON and GET results carry bytes, so this test routes
						// each kind to its own callback. A GET with an empty body still has a
						// non-null array and goes to onRequestResourceSucceeded.
						if (connection.jsonReceived != null) {
							connection.connectionListener.onSucceeded(connection.index, connection.connectionType, connection.jsonReceived);
						} else {
							connection.connectionListener.onRequestResourceSucceeded(
									connection.index, connection.url, connection.connectionType, connection.byteReceived, connection.etag, connection.lastModified);
						}
						// Removes by identity from the live list, not from the copy being
						// iterated, so the loop is unaffected.
						connectionLines.remove(connection);
						break;
					case TIMED_OUT:
						connection.connectionListener.onTimeOut(connection.index, connection.connectionType);
						connectionLines.remove(connection);
						break;
					case FAILED:
						connection.connectionListener.onFailed(connection.index, connection.connectionType);
						connectionLines.remove(connection);
						break;
					case NOT_MODIFIED:
						connection.connectionListener.onNotModified(connection.index, connection.connectionType);
						connectionLines.remove(connection);
						break;
					case BACKGROUND_TASK_FAILED:
						connection.connectionListener.onDoInBackgroundFailed(connection.index, connection.connectionType);
						connectionLines.remove(connection);
						break;
				}
			}
		}
	}
}
