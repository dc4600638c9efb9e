/*
 * Stand-in for the school's web server, which can't be had here: it carries the app's HTTP requests
 * to SchoolApi (forms, url-encoded or multipart, in; JSON out) and serves back the pictures, pages
 * and the growth chart that the answers name. It listens on this machine's loopback address at
 * port 80, the port that the app's URLs imply; the app's host names reach it through stubs/hosts.
 */
package schoolapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolApiServer {

	static final int PORT = 80;
	/** Read from the project folder, where Maven runs. */
	static final Path HOME = Paths.get("stubs", "server");

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("School web API stand-in listening on port " + PORT);
	}

	/** Starts a server with a fresh store, seeded from school-data.json. */
	public static HttpServer start() throws IOException {
		JsonObject seed = JsonParser.parseString(
				new String(Files.readAllBytes(HOME.resolve("school-data.json")), StandardCharsets.UTF_8))
				.getAsJsonObject();
		SchoolApi api = new SchoolApi(seed, HOME.resolve("files"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			try {
				handle(api, exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void handle(SchoolApi api, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = new HashMap<>();
		parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
		if (path.equals("/0baby/api_v2/draw.php")) {
			send(exchange, 200, "text/html; charset=utf-8", api.draw(form).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/0baby/api_v2/")) {
			Map<String, byte[]> files = new HashMap<>();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Matcher boundary = BOUNDARY.matcher(type);
			if (type.startsWith("multipart/form-data") && boundary.find()) {
				parseMultipart(body, boundary.group(1), form, files);
			} else {
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
			}
			JsonObject answer = api.call(name, form, files, base);
			reply(exchange, answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		} else if (path.startsWith("/0baby/upload/")) {
			reply(exchange, api.picture(name), name.endsWith(".png") ? "image/png" : "image/jpeg");
		} else if (path.startsWith("/0baby/page/") && name.endsWith(".html")) {
			String page = api.page(name.substring(0, name.length() - ".html".length()));
			reply(exchange, page == null ? null : page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		} else {
			reply(exchange, null, null);
		}
	}

	private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
		if (body == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, type, body);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Fields of a query or a form body; Volley's bodies end with a '&'. */
	static void parseUrlEncoded(String text, Map<String, String> form) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
	}

	/** Fields and files of a multipart/form-data body: a part with a filename is a file. */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// the body opens with the first delimiter, without its CRLF
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headerStart = pos + 2;
			int contentStart = indexOf(body, headersEnd, headerStart) + headersEnd.length;
			int contentEnd = indexOf(body, delimiter, contentStart);
			if (contentStart < headersEnd.length || contentEnd < 0) {
				return;
			}
			String headers = new String(body, headerStart, contentStart - headerStart, StandardCharsets.UTF_8);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				byte[] content = Arrays.copyOfRange(body, contentStart, contentEnd);
				if (headers.contains("filename=")) {
					files.put(name.group(1), content);
				} else {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = contentEnd + delimiter.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
