// Stand-in for the control box, a device that is not rebuilt here. It answers the app's HTTP
// commands on 127.0.0.1 and prints each one, so a panel can be tried without the hardware.
//
// Run: java stubs/ControlBox.java PORT   then type 127.0.0.1:PORT as a box address in Settings.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlBox {

	// last relay state set with sw0, reported in every answer
	private static String relay = "unknown";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/secret/", ControlBox::handle);
		server.start();
		System.out.println("control box listening on 127.0.0.1:" + port);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}

		StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
		if (params.containsKey("ur0")) {
			line.append("  key code ").append(params.get("ur0"));
		}
		if (params.containsKey("ur2")) {
			line.append("  screen/curtain command ").append(params.get("ur2"));
			if (params.containsKey("TR")) {
				line.append(" for ").append(params.get("TR")).append(" s");
			}
		}
		if (params.containsKey("sw0")) {
			relay = params.get("sw0");
			line.append("  relay sw0=").append(relay);
		}
		if (params.containsKey("A1")) {
			line.append("  A1=").append(params.get("A1"));
		}
		System.out.println(line);

		byte[] body = ("OK sw0=" + relay + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
