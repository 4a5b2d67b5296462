package com.minevel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (main.xml's durl, xurl, pars and apnurl), which can't be had.
 * A plain HTTP server on 127.0.0.1 that serves the XML files of one folder by path, for GET and
 * POST. A request naming an "url" (sent through a dispatch) gets that url's path; an xAction
 * ("act") is answered from the file <act>.xml when there is one. Every request's act and fields
 * are printed and kept in log.
 *
 * Run: java -cp CLASSES com.minevel.server.AppServer FOLDER PORT
 */
public class AppServer implements HttpHandler {
	public final List<Map<String, String>> log = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final File folder;
	private final HttpServer server;

	public AppServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AppServer appServer = new AppServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + appServer.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		readQuery(exchange.getRequestURI().getRawQuery(), fields);
		byte[] raw = read(exchange.getRequestBody());
		String body = new String(raw, "UTF-8");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(new String(raw, StandardCharsets.ISO_8859_1), "--" + type.substring(type.indexOf("boundary=") + 9), fields);
		} else {
			readQuery(body, fields);
		}
		log.add(fields);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " act=" + fields.get("act") + " " + fields);

		File file = new File(folder, fields.containsKey("url") ? new URL(fields.get("url")).getPath() : exchange.getRequestURI().getPath());
		if (fields.containsKey("act") && new File(folder, fields.get("act") + ".xml").isFile()) {
			file = new File(folder, fields.get("act") + ".xml");
		}
		byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : ("Not found: " + file.getName()).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void readQuery(String query, Map<String, String> fields) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	// Parts look like: Content-Disposition: form-data; name="key"\r\n\r\nvalue\r\n (the body read
	// byte for byte); a file part (filename="...") is kept as "file NAME, N bytes"
	private static void readMultipart(String body, String boundary, Map<String, String> fields) {
		for (String part : body.split(Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"");
			int value = part.indexOf("\r\n\r\n");
			if (name >= 0 && value > name) {
				String text = part.substring(value + 4);
				text = text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text;
				int file = part.substring(0, value).indexOf("filename=\"");
				fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), file >= 0 ? "file " + part.substring(file + 10, part.indexOf('"', file + 10)) + ", " + text.length() + " bytes"
						: new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
