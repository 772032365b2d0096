package tw.drateza.twgcr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: an HTTP server on 127.0.0.1 that records each request's path and query. */
final class BoxServer implements AutoCloseable {

	static final class Hit {
		final String uri;
		final long atMs;

		Hit(String uri, long atMs) {
			this.uri = uri;
			this.atMs = atMs;
		}
	}

	private final HttpServer server;
	private final BlockingQueue<Hit> hits = new LinkedBlockingQueue<>();

	BoxServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.add(new Hit(exchange.getRequestURI().toString(), System.currentTimeMillis()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	/** The box address as a user types it in Settings. */
	String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** The next request, waiting up to 5 s; null when none came. */
	Hit next() throws InterruptedException {
		return hits.poll(5, TimeUnit.SECONDS);
	}

	/** Fails unless nothing arrives within half a second. */
	void assertNoMore() throws InterruptedException {
		Hit hit = hits.poll(500, TimeUnit.MILLISECONDS);
		if (hit != null) {
			throw new AssertionError("unexpected request " + hit.uri);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
