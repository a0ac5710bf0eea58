/*
 * Runs HTTP requests on a shared thread pool and sends the result to the main thread through a
 * Handler. The AjaxCallBack's onSuccess receives the body text, and onFailure receives an
 * exception, a status and a message. A GET is made when there is no body and a form POST when
 * params are given.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络请求：在后台线程请求，结果回到主线程。
 * 成功（2xx）时把返回的文本交给 onSuccess，否则 onFailure(异常, 状态码, 信息)。
 */
public class ApiClientUtil {

	/**
	 * A cached pool starts threads as needed and reuses idle ones; there is no limit on how many
	 * requests run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so both callbacks run on the UI thread and may touch views.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void Get(Context context, String url, AjaxCallBack<Object> callBack) {
		// A null body leaves HttpURLConnection at its default GET method.
		request(url, null, callBack);
	}

	public void Post(Context context, String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		// The string that AjaxParams builds is sent as the form-encoded body.
		request(url, params.getParamString(), callBack);
	}

	private void request(final String url, final String body, final AjaxCallBack<Object> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the failure happens before a response code is read, such as a
				// connect timeout, so onFailure then gets 0.
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// The body is written before getResponseCode, because reading the response
					// sends the request.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					status = conn.getResponseCode();
					// Any status outside 200-299, such as 404, reports failure with that code and
					// skips reading the body.
					if (status < 200 || status >= 300) {
						fail(new Exception("HTTP " + status), status, conn.getResponseMessage());
						return;
					}
					// A read error here reaches the catch block with the 2xx status, so onFailure
					// can get a success code.
					final String text = read(conn.getInputStream());
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (Exception e) {
					// Covers bad URLs, timeouts and I/O errors; the message may be null.
					fail(e, status, e.getMessage());
				}
			}

			private void fail(final Throwable t, final int errorNo, final String strMsg) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(t, errorNo, strMsg);
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// All bytes are collected before decoding, so a UTF-8 character split across 4096-byte
		// reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
