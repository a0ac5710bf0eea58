package com.evdatix.zhufensuper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The tests' own backend on 127.0.0.1: answers each path as a test sets it, 404 otherwise, and keeps the requests. */
public class FakeApi {

	static final Map<String, String> answers = new ConcurrentHashMap<>();
	static final List<String> requests = new CopyOnWriteArrayList<>();
	/** Headers of the last request. */
	static volatile Map<String, List<String>> lastHeaders;
	/** Milliseconds that an answer waits, taken with its text when the request comes in. */
	static volatile int delay;
	static final String BASE;

	static {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				String answer = answers.get(exchange.getRequestURI().getPath());
				int wait = delay;
				lastHeaders = exchange.getRequestHeaders();
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
				LockSupport.parkNanos(wait * 1_000_000L);
				byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
				exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("zfsq.api", BASE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clears answers and requests; call first in each test, before the app's classes name an address. */
	public static void reset() {
		answers.clear();
		requests.clear();
		delay = 0;
	}

	/** Answers GETs and POSTs of path (e.g. "/User/Login") with this JSON. */
	public static void answer(String path, String json) {
		answers.put(path, json.replace('\'', '"'));
	}

	/** The requests made so far to path, as "METHOD uri body". */
	public static List<String> requestsTo(String path) {
		List<String> found = new CopyOnWriteArrayList<>();
		for (String request : requests) {
			if (request.split(" ")[1].startsWith(path)) {
				found.add(request);
			}
		}
		return found;
	}

	/** Runs the main looper until condition holds (the HTTP answers arrive on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not reached");
	}
}
