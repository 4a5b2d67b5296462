package com.minevel.licensing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the player maker's licence server, which can't be had: it answers every licence
 * query (GET /license?package=...) with a refusal, {"valid":false}.
 * Run: java -cp target/classes com.minevel.licensing.LicenseServer [port, default 8765]
 */
public class LicenseServer {
	private HttpServer server;

	public LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/license", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "{\"valid\":false}".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}
}
