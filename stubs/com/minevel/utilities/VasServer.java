package com.minevel.utilities;

import com.google.gson.Gson;
import com.minevel.server.AppServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VAS video API, which can't be had: it answers VasApiCall's three calls
 * (videos by id, a video's sources, a source's url) from a catalogue file of clip ids and
 * source urls (stubs/com/minevel/utilities/vas_catalogue.json).
 * Run: java -cp target/classes:gson.jar com.minevel.utilities.VasServer [port [catalogue]]
 */
public class VasServer {
	static class Source {
		int id;
		String protocol, mimetype, url, cdn;
		int bitrate;
	}

	static class Clip {
		String id;
		float duration;
		boolean is_protected;
		List<Source> sources;
	}

	static class Catalogue {
		List<Clip> clips;
	}

	private static final Pattern PATH = Pattern.compile(".*/videos(?:/([^/]+)/sources(/url)?)?/?");
	private final Gson gson = new Gson();
	private final HashMap<String, Clip> clips = new HashMap<String, Clip>();
	private HttpServer server;

	public VasServer(int port, String cataloguePath) throws IOException {
		Reader in = new FileReader(cataloguePath);
		for (Clip clip : gson.fromJson(in, Catalogue.class).clips) {
			clips.put(clip.id, clip);
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Object answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
				byte[] body = (answer == null ? "{}" : gson.toJson(answer)).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private Object answer(String path, HashMap<String, String> query) {
		Matcher m = PATH.matcher(path);
		if (!m.matches()) {
			return null;
		}
		if (m.group(1) == null) {
			// the clips asked for, with their source ids only
			ArrayList<HashMap<String, Object>> videos = new ArrayList<HashMap<String, Object>>();
			for (String id : query.containsKey("ids") ? query.get("ids").split(",") : new String[0]) {
				Clip clip = clips.get(id);
				if (clip != null) {
					ArrayList<HashMap<String, Object>> sources = new ArrayList<HashMap<String, Object>>();
					for (Source s : clip.sources) {
						HashMap<String, Object> source = new HashMap<String, Object>();
						source.put("id", s.id);
						source.put("protocol", s.protocol);
						source.put("mimetype", s.mimetype);
						sources.add(source);
					}
					HashMap<String, Object> video = new HashMap<String, Object>();
					video.put("id", clip.id);
					video.put("duration", clip.duration);
					video.put("is_protected", clip.is_protected);
					video.put("sources", sources);
					videos.add(video);
				}
			}
			return videos;
		}
		Clip clip = clips.get(m.group(1));
		if (clip == null) {
			return null;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (m.group(2) == null) {
			// this stand-in is the only server
			result.put("server_id", "1");
			return result;
		}
		List<String> wanted = Arrays.asList(query.containsKey("source_ids") ? query.get("source_ids").split(",") : new String[0]);
		ArrayList<Source> sources = new ArrayList<Source>();
		for (Source s : clip.sources) {
			if (wanted.contains(String.valueOf(s.id))) {
				sources.add(s);
			}
		}
		result.put("status_code", sources.isEmpty() ? 404 : 0);
		result.put("sources", sources);
		return result;
	}

	private static HashMap<String, String> query(String raw) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		AppServer.readQuery(raw, map);
		return map;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new VasServer(args.length > 0 ? Integer.parseInt(args[0]) : 8766,
				args.length > 1 ? args[1] : "stubs/com/minevel/utilities/vas_catalogue.json");
	}
}
