/*
 * Serves shared files to DLNA clients over HTTP and stores files that clients upload. handle
 * checks the method and sends GET and HEAD to onGet and onHead. Those map the request path to a
 * local file, check that it exists, is readable, is not a directory and lies under a storage root,
 * then answer with the whole file or a byte range. POST goes to onPost, which copies the request
 * body into the receive folder and reports the outcome with Toasts and a provider row. MIME types
 * for served files come from the DataBaseUtil lookup by path, and all UI work is posted to the
 * main-thread Handler.
 */
package com.oppo.filemanager.dlna.server;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.dlna.provider.WifiP2pShareProvider;
import com.oppo.filemanager.dlna.ui.DlnaSharedPreferences;
import com.oppo.filemanager.utils.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.jupnp.util.URIUtil;

public class HttpFileHandler implements HttpRequestHandler {

	private static final String TAG = "HttpFileHandler";
	/**
	 * Looks up a served file's MIME type by its path; it is built with the server port passed to
	 * the constructor.
	 */
	private DataBaseUtil db;
	private Context mContext;
	/**
	 * Bound to the main looper so Toasts and the provider insert run on the UI thread, not on the
	 * HTTP worker thread.
	 */
	private Handler mHandler = null;

	public HttpFileHandler(Context context, int port) {
		mContext = context;
		db = new DataBaseUtil(context, port);
		mHandler = new Handler(mContext.getMainLooper());
	}

	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		Log.d(TAG, "JDOE HttpFileHandler->handle#######");
		// Upper-casing with a fixed English locale keeps "get" matching "GET" on devices whose
		// default locale changes case rules.
		String method = request.getRequestLine().getMethod()
				.toUpperCase(Locale.ENGLISH);
		Log.d(TAG, "HttpRequest method = " + method + "#####");
		Log.d(TAG, "HttpRequest = " + request.getRequestLine().toString());

		// Any other method is rejected with MethodNotSupportedException, which the HTTP service
		// turns into an error response.
		if (!(method.equals("GET") || method.equals("HEAD") || method
				.equals("POST"))) {
			Log.v(TAG, "A new http request is received!");
			throw new MethodNotSupportedException(method
					+ " method not supported");
		}

		// A POST that carries no entity matches none of these branches, so the response is left as
		// the service created it.
		if (request instanceof HttpEntityEnclosingRequest
				&& method.equals("POST")) {
			onPost(request, response, context);
		} else if (method.equals("GET")) {
			onGet(request, response, context);
		} else if (method.equals("HEAD")) {
			onHead(request, response, context);
		}
	}

	private void onHead(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		String target = request.getRequestLine().getUri();
		// Only the URI path is used, so a query string is dropped, and the path is taken as an
		// absolute file system path.
		String path = Uri.parse(target).getPath();
		File file = new File(path);
		// length() is 0 for a missing file, giving endAt -1, but that case is answered with 404
		// below before the range is used.
		long fileLen = file.length();

		Log.v(TAG, "onHead: " + path + " is being requestd!");

		Header rangeHead = request.getFirstHeader("range");
		String range = null;
		if (rangeHead != null) {
			range = rangeHead.getValue();
		}
		if (rangeHead == null) {
			Log.d(TAG, "rangeHead is null!");
		}
		if (range == null) {
			Log.d(TAG, "range is null");
		}

		// Parse the range header to get the byte range
		long startFrom = 0;
		long endAt = fileLen - 1;

		// Example: "bytes=100-199" leaves "100-199", minus is 3, so startFrom is 100 and endAt is
		// 199. For "bytes=-500" minus is 0 and nothing is parsed. For "bytes=100-" startFrom is
		// set to 100 before the empty end throws, so endAt keeps fileLen - 1.
		if (range != null) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				try {
					if (minus > 0) {
						startFrom = Long.parseLong(range.substring(0, minus));
						endAt = Long.parseLong(range.substring(minus + 1));
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}

		// A start past the file resets to 0; otherwise an end that is negative or beyond the last
		// byte is clamped, e.g. 0-5000 on a 1000-byte file becomes 0-999.
		if (range != null && startFrom >= 0) {
			if (startFrom >= fileLen) {
				startFrom = 0;
				Log.e(TAG, "The startFrom is not valid");

			} else {
				if (endAt < 0 || endAt >= fileLen) {
					endAt = fileLen - 1;
				}
			}
		}

		// Missing files get 404 with a small HTML page naming the path; the ContentProducer writes
		// it only when the response body is sent.
		if (!file.exists()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("File ");
					writer.write(file.getPath());
					writer.write(" not found");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			Log.v(TAG, "File " + file.getPath() + " not found");
		} else if (!file.canRead() || file.isDirectory() || !isInStorage(file)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("Access denied");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			Log.v(TAG, "Cannot read file " + file.getPath());
		} else if (range == null) {
			String mimeType = db.readMimeWithURI(path);
			FileInputStream fin = new FileInputStream(file);
			BasicHttpEntity body = new BasicHttpEntity();

			Log.v(TAG, "mimeType = " + mimeType);

			// Known MIME types get a DLNA contentFeatures header naming the profile; other types
			// are answered without one.
			if (mimeType.equals("audio/mpeg")) {
				response.addHeader("contentFeatures.dlna.org",
						"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01");
			} else if (mimeType.equals("video/mp4")) {
				response.addHeader("contentFeatures.dlna.org",
						"DLNA.ORG_PN=MPEG1;DLNA.ORG_OP=01;DLNA.ORG_CI=0");
			} else if (mimeType.equals("image/jpeg")) {
				response.addHeader("contentFeatures.dlna.org",
						"DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_CI=0");
			}

			response.addHeader("Server",
					"Linux/3.0.8-perf-svn7829 UPnP/1.0 Teleal-Cling/1.0");
			response.addHeader("transferMode.dlna.org", "Streaming");
			// Accept-Ranges tells renderers they may seek with Range requests, which onGet answers
			// with 206.
			response.addHeader("Accept-Ranges", "bytes");
			response.addHeader("Cache-Control", "no-cache");
			response.setStatusCode(HttpStatus.SC_OK);
			body.setContentType(mimeType);
			body.setContentLength(fileLen);
			// A HEAD response carries headers only, so the stream is skipped to its end and closed
			fin.skip(fileLen);
			fin.close();
			body.setContent(fin);
			response.setEntity(body);
			Log.v(TAG, "Serving file " + file.getPath());
		} else {
			// 206 Partial Content, with Content-Range stating the clamped start, end and total
			// length.
			response.setStatusCode(206);
			response.addHeader("Content-Range", "bytes " + startFrom + "-"
					+ endAt + "/" + fileLen);
			BasicHttpEntity body = new BasicHttpEntity();
			FileInputStream fin = new FileInputStream(file);
			fin.skip(startFrom);
			fin.close();
			body.setContent(fin);
			body.setContentLength(endAt - startFrom + 1);
			response.setEntity(body);
		}

	}

	private void onGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		String target = request.getRequestLine().getUri();
		String path = Uri.parse(target).getPath();
		File file = new File(path);
		long fileLen = file.length();

		Log.v(TAG, "onGet: " + path + " is being requestd!");

		Header rangeHead = request.getFirstHeader("range");
		String range = null;
		if (rangeHead != null) {
			range = rangeHead.getValue();
		}

		// Parse the range header to get the start of the byte range
		long startFrom = 0;
		// Only the start of the range is read here and endAt stays at the last byte, so
		// "bytes=100-199" on a 1000-byte file is answered as bytes 100-999/1000 with length 900.
		long endAt = fileLen - 1;

		if (range != null) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				try {
					if (minus > 0) {
						startFrom = Long.parseLong(range.substring(0, minus));
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}

		// A start at or beyond the file length falls back to 0, e.g. 1500 on a 1000-byte file
		// serves from the first byte.
		if (range != null && startFrom >= 0) {
			if (startFrom >= fileLen) {
				startFrom = 0;
				Log.e(TAG, "The startFrom is not valid");
			}
		}

		if (!file.exists()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("File ");
					writer.write(file.getPath());
					writer.write(" not found");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			Log.v(TAG, "File " + file.getPath() + " not found");
		} else if (!file.canRead() || file.isDirectory() || !isInStorage(file)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("Access denied");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			Log.v(TAG, "Cannot read file " + file.getPath());
		} else if (range == null) {
			// Without a Range header the whole file is sent through a FileEntity typed with the
			// looked-up MIME type.
			response.setStatusCode(HttpStatus.SC_OK);
			String mimeType = db.readMimeWithURI(path);
			FileEntity body = new FileEntity(file, mimeType);

			response.setEntity(body);
			Log.v(TAG, "Serving file " + file.getPath());
		} else {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			String mimeType = db.readMimeWithURI(path);
			FileInputStream fin = new FileInputStream(file);
			BasicHttpEntity body = new BasicHttpEntity();

			Log.v(TAG, "mimeType = " + mimeType);

			// The null check lets a path with no known MIME type still be served, just without a
			// contentFeatures header.
			if (mimeType != null) {
				if (mimeType.equals("audio/mpeg")) {
					response.addHeader("contentFeatures.dlna.org",
							"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01");
				} else if (mimeType.equals("video/mp4")) {
					response.addHeader("contentFeatures.dlna.org",
							"DLNA.ORG_PN=MPEG1;DLNA.ORG_OP=01;DLNA.ORG_CI=0");
				} else if (mimeType.equals("image/jpeg")) {
					response.addHeader("contentFeatures.dlna.org",
							"DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_CI=0");
				}
			}

			response.addHeader("Server",
					"Linux/3.0.8-perf-svn7829 UPnP/1.0 Teleal-Cling/1.0");
			response.addHeader("transferMode.dlna.org", "Streaming");
			response.addHeader("Accept-Ranges", "bytes");
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Content-Range", "bytes " + startFrom + "-"
					+ endAt + "/" + fileLen);
			Log.v(TAG, "Content-Range bytes " + startFrom + "-" + endAt + "/"
					+ fileLen);
			// The stream is advanced to the first requested byte, and the entity length tells the
			// library how many bytes follow, e.g. 999 - 100 + 1 = 900 for start 100 on a 1000-byte
			// file.
			fin.skip(startFrom);
			body.setContent(fin);
			body.setContentType(mimeType);
			body.setContentLength(endAt - startFrom + 1);
			response.setEntity(body);
		}

	}

	/** Whether file lies inside the internal or the external storage, whose media the server shares. */
	private boolean isInStorage(File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so a request like
		// /sdcard/../data/x is judged by where it really points.
		String path = file.getCanonicalPath();
		for (String root : new String[] { Environment.getInternalSdPath(mContext),
				Environment.getExternalSdPath(mContext) }) {
			// Appending the separator keeps root "/a/sd" from matching "/a/sd2/x", and the root
			// directory itself never matches; a null root is skipped.
			if (root != null && path.startsWith(new File(root).getCanonicalPath() + File.separator)) {
				return true;
			}
		}
		return false;
	}

	private void onPost(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		Header lengthHeader = request.getFirstHeader(HTTP.CONTENT_LEN);
		// Without a Content-Length header the length is -1, which changes the success test below;
		// a non-numeric value throws NumberFormatException.
		long totalLength = lengthHeader != null ? Long.parseLong(lengthHeader
				.getValue()) : -1;
		String localPath = request.getRequestLine().getUri();
		// The request URI is percent-decoded and only its last path segment is kept as the file
		// name, so any directories in the URI are ignored.
		localPath = URIUtil.percentDecode(localPath);
		final Uri fileUri = Uri.fromFile(new File(localPath));
		Log.v(TAG, "onPost: The url is " + fileUri);
		final String filename = fileUri.getLastPathSegment();

		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();

		InputStream in = entity.getContent();
		DataInputStream bin = new DataInputStream(new BufferedInputStream(in));

		// A URI with no last segment gets the 403 page at the end of the method instead of being
		// stored.
		if (filename != null) {
			// The "receiving" Toast is shown only when a positive length was declared.
			if (totalLength > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.receiving_file, filename),
								Toast.LENGTH_SHORT).show();

					}
				});
			}

			// The target folder comes from the storage location saved in the DLNA preferences.
			String path = DlnaSharedPreferences
					.getStorageLocation(mContext)
					+ "/" + filename;
			
			File file = new File(path);

			// Append a counter to the name so an existing file is not overwritten
			if (file.exists()) {
				// Example: if "/s/a.mp3" exists and TypeHelper reports the extension mp3,
				// dotPosition is 4 and stays fixed. Each pass cuts the path back to "/s/a" and
				// tries "/s/a0.mp3", then "/s/a1.mp3", and so on, up to 255 candidates; the first
				// free name is created.
				String postfix = TypeHelper.getExtension(path);
				int dotPosition = path.lastIndexOf(".");
				for (int i = 0; i < 255; i++) {
					StringBuilder builder = new StringBuilder();
					if (postfix != null) {
						path = path.substring(0, dotPosition);
					}
					path = builder.append(path).append(i).append(".")
							.append(postfix).toString();
					file = new File(path);
					if (!file.exists()) {
						file.createNewFile();
						break;
					}
				}
			} else {
				file.createNewFile();
			}

			FileOutputStream outStream = new FileOutputStream(file);
			BufferedOutputStream bout = new BufferedOutputStream(outStream);
			DataOutputStream dos = new DataOutputStream(bout);

			// Copies the body in 10 KiB chunks, counting the bytes in readSize for the
			// completeness check below.
			byte[] buffer = new byte[10 * 1024];
			int count = 0;
			long readSize = 0;
			try {
				while ((count = bin.read(buffer)) != -1) {
					readSize += count;
					dos.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// On a read or write failure the output is closed, the partial file is deleted and
				// the exception is rethrown.
				outStream.close();
				file.delete();
				throw e;
			}

			dos.close();
			// The status is 200 once the body is read to its end, whether or not the size matched
			// the declared length.
			response.setStatusCode(200);

			Log.d(TAG, "onPost: totalLength = " + totalLength + " readSize = "
					+ readSize);

			// Success means the received size equals the declared length or, with no length
			// header, that some bytes arrived; e.g. 4800 of 5000 declared bytes shows the error
			// Toast and adds no provider row.
			if ((totalLength > 0 && readSize == totalLength)
					|| (totalLength < 0 && readSize > 0)) {
				// The row is built on this thread, then inserted into the download provider on the
				// main thread together with the success Toast.
				final ContentValues values = new ContentValues();
				values.put("title", filename);
				values.put("path", path);
				String mimeType = TypeHelper.getMimeType(path);
				values.put("mimetype", mimeType);
				values.put("state", Integer.valueOf(2));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.receive_file_success,
										filename), Toast.LENGTH_SHORT).show();
						mContext.getContentResolver().insert(
								WifiP2pShareProvider.CONTENT_DOWNLOAD_URI,
								values);

					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.receiving_error, filename),
								Toast.LENGTH_SHORT).show();

					}
				});
			}
			return;
		}

		Log.v(TAG, "The importURI is not in DB table");
		// Reached only when no file name could be taken from the URI.
		response.setStatusCode(HttpStatus.SC_FORBIDDEN);
		EntityTemplate body = new EntityTemplate(new ContentProducer() {
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream,
						"UTF-8");
				writer.write("<html><body><h1>");
				writer.write("Access denied");
				writer.write("</h1></body></html>");
				writer.flush();
			}
		});
		body.setContentType("text/html; charset=UTF-8");
		response.setEntity(body);
	}
}
