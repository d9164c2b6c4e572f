/*
 * Runs HTTP requests on background threads and hands the result back through a RequisicaoListener,
 * and also queues file downloads with the Android DownloadManager. Each of fazerPost, fazerGet and
 * lerContentTypeGDrive starts its own Thread, opens an HttpURLConnection, collects a result string
 * and the response header map, then calls dispatchOnResponse. It does this even after a caught
 * IOException, in which case both values are null. A single CookieManager, installed by onCreate
 * as the process-wide default, lets cookies received on one request be sent on later ones.
 */
package com.obvavo.app;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.obvavo.app.util.Util;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GerenciadorRede {

	/**
	 * Created lazily by onCreate and set as the JVM-wide default CookieHandler, which
	 * HttpURLConnection consults on every request in the process.
	 */
	private CookieManager cookieManager;


	public GerenciadorRede() {
	}

	public void onCreate() {
		// The null check keeps the first manager on repeated onCreate calls, so cookies already
		// stored are not dropped.
		if (cookieManager == null) {
			cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
		}
	}

	public void fazerLoginNaoCadastrado() {
		gerarUUIDElberia();
	}

	
	public void logout() {
	}

	/**
	 * The listener receives one of three things: the body text, an "ERRO: resCode: N" string for a
	 * non-200 response, or null with null headers if an IOException was caught.
	 */
	public void fazerPost(final String urlStr,
			final RequisicaoListener requisicaoListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				Map<String, List<String>> responseHeaders = null;

				try {
					URL url = new URL(urlStr);
					Util.log("url: " + url);

					// construção do pedido
					JsonObject jsonObject = new JsonObject();
					// The request body is built from these fixed login and senha values, not from
					// any parameter.
					jsonObject.addProperty("login", "usuario@mail.example");
					jsonObject.addProperty("senha", "SENHA_PLACEHOLDER");
					Util.log("jsonObject: " + jsonObject);

					// realização do request
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					try {
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					// setDoOutput(true) must be set before getOutputStream, otherwise
					// HttpURLConnection refuses to open a request body.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/json");

					OutputStream os = connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// The body is written and its streams closed before the response is read,
					// because the request must be complete first. The finally closes them even if
					// the write fails.
					try {
					writer.write(jsonObject.toString());
					writer.flush();
					} finally {
					writer.close();
					os.close();
					}

					// lerResponse reads the status and body; the headers are then taken from the
					// same finished connection.
					result = lerResponse(connection);
					responseHeaders = connection.getHeaderFields();
					
					printResponseHeaders(connection);
					} finally {
						// Disconnecting in the finally releases the connection even when writing
						// or reading throws; the IOException still reaches the outer catch.
						connection.disconnect();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				Util.log("result: " + result);

				// This is placed after the try/catch so the listener still hears back when an
				// IOException was caught.
				dispatchOnResponse(result, responseHeaders, requisicaoListener);
			}

		}).start();
	}

	
	/**
	 * Sends a GET only to read its Content-Type header; the body is never read, and the result is
	 * the header value or null.
	 */
	public void lerContentTypeGDrive(final String urlStr,
			final RequisicaoListener requisicaoListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				Map<String, List<String>> responseHeaders = null;

				try {
					URL url = new URL(urlStr);
					Util.log("lerContentTypeGDrive() url: " + url);

					// Create the connection
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
			        connection.setAllowUserInteraction(false);
			        // Redirects are followed, so the Content-Type comes from the response reached
			        // after any redirects the connection follows.
			        connection.setInstanceFollowRedirects(true);
					connection.setRequestMethod("GET");
					connection.connect();
					
                    // Read the response headers
                    String contentType = connection.getHeaderField("Content-Type");
                    result = contentType;
					responseHeaders = connection.getHeaderFields();
					
					// Close the connection
		            connection.disconnect();

				} catch (IOException e) {
					e.printStackTrace();
				}

				Util.log("result: " + result);

				dispatchOnResponse(result, responseHeaders, requisicaoListener);
			}

		}).start();
	}
	
	/**
	 * Reads the whole body through lerResponse. The Content-Type and Content-Disposition checks
	 * below only log; they do not change the result.
	 */
	public void fazerGet(final String urlStr,
			final RequisicaoListener requisicaoListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				Map<String, List<String>> responseHeaders = null;

				try {
					URL url = new URL(urlStr);
					Util.log("url: " + url);

					// realização do request
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
			        connection.setAllowUserInteraction(false);
			        connection.setInstanceFollowRedirects(true);
					try {
					connection.setRequestMethod("GET");
					connection.connect();
					
					String contentType = connection.getHeaderField("Content-Type");
					String contentDisposition = connection.getHeaderField("Content-Disposition");
		Util.log("contentType: " + contentType);
		Util.log("contentDisposition: " + contentDisposition);

					// equalsIgnoreCase needs the whole value to match, so a value with parameters,
					// such as "application/octet-stream; charset=x", does not trigger this log.
					if (contentType != null && contentType.equalsIgnoreCase("application/octet-stream")) {
			Util.log("NÃO PRECISA SKIP VIRUS SCAN POIS veio com Content-Type: application/octet-stream");
					}
					// contains is case-sensitive, so only lowercase "attachment" matches.
					if (contentDisposition != null && contentDisposition.contains("attachment")) {
			Util.log("NÃO PRECISA SKIP VIRUS SCAN POIS veio com Content-Disposition contendo substring: attachment");
					}
					printResponseHeaders(connection);
					result = lerResponse(connection);
					responseHeaders = connection.getHeaderFields();
					} finally {
						connection.disconnect();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				Util.log("result: " + result);

				dispatchOnResponse(result, responseHeaders, requisicaoListener);
			}

		}).start();
	}

	/**
	 * getResponseCode sends the request if it has not been sent yet. Only 200 yields the body; any
	 * other code, e.g. 404, becomes the string "ERRO: resCode: 404" instead of an exception, so
	 * callers must inspect the text to tell the cases apart.
	 */
	private String lerResponse(HttpURLConnection connection) throws IOException {
		String result = null;
		int responseCode = connection.getResponseCode();

		if (responseCode == 200) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			try {
			StringBuffer so = new StringBuffer("");
			String line = null;
			// readLine strips line terminators, so a multi-line body comes back joined into one
			// line with no separator.
			while ((line = br.readLine()) != null) {
				so.append(line);
			}

			result = so.toString();
			} finally {
			br.close();
			}
		} else {
			// tratar resposta HTTP code != 200
			result = "ERRO: resCode: " + responseCode;
		}
		return result;
	}

	
	/**
	 * Logs every header entry. HttpURLConnection lists the status line under a null key, so one
	 * entry normally prints "key: null".
	 */
	void printResponseHeaders(HttpURLConnection connection) {
		Util.log("printResponseHeaders()");
		Set<Entry<String, List<String>>> set = connection.getHeaderFields().entrySet();
		for (Entry<String, List<String>> entry : set) {
			Util.log("key: " + entry.getKey() + ", value: " + Util.listToString(entry.getValue()));
		}
	}
	
	/**
	 * Does nothing when the listener is null. Otherwise onResponse is posted through
	 * runOnUiThread, so the listener runs there and not on the worker thread that called this.
	 */
	void dispatchOnResponse(final String response, final Map<String, List<String>> responseHeaders,
			final RequisicaoListener requisicaoListener) {
		if (requisicaoListener != null) {
			Util.aa().runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					requisicaoListener.onResponse(response, responseHeaders);
				}
			});			
		}
	}

	public static interface RequisicaoListener {
		public abstract void onResponse(String response,
				Map<String, List<String>> responseHeaders);
	}

	/**
	 * Hands the download to the system DownloadManager and returns at once. The transfer happens
	 * outside this class, and the id returned by enqueue is not kept.
	 */
	public void baixarArquivoAvulso(String urlDownload, String tit, File dst, Map<String, String> headers) {
		Uri uriDownloadParse = Uri.parse(urlDownload);
		Util.log("baixarArquivoAvulso() urlDownload: " + urlDownload + ", dst: " + dst + ", uriDownloadParse: " + uriDownloadParse);
		DownloadManager.Request request = new DownloadManager.Request(uriDownloadParse);
		request.setTitle(tit);
	    request.setVisibleInDownloadsUi(true);

	    // A null map adds no headers; otherwise each entry becomes one request header.
	    if (headers != null) {
	    	for (Entry<String, String> e : headers.entrySet()) {
				Util.log("adicionando header: key: " + e.getKey() + ", value: " + e.getValue());
	    		request.addRequestHeader(e.getKey(), e.getValue());
	    	}	    	
	    }

	    // Parent folders are created first because the destination is a file URI inside dst's
	    // parent directory.
	    dst.getParentFile().mkdirs();
	    request.setDestinationUri(Uri.fromFile(dst));

	    // add request to download queue
	    DownloadManager manager = (DownloadManager) Util.aa().getSystemService(Context.DOWNLOAD_SERVICE);
	    manager.enqueue(request);
	}

	private String gerarUUIDElberia() {
		String uuid = null;
		return uuid;
	}
}
