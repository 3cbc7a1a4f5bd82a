// Stands in for the app's own web backend, which can't be had here: one small server on the
// JDK's com.sun.net.httpserver that keeps handles, geotags, cliques, pings and the news cry in
// memory. It listens on 127.0.0.1 port 80, and port 443 over TLS with the key store that
// javax.net.ssl.keyStore names, and serves every path that the app calls, whatever the host;
// stubs/hosts points the app's host names at it. Start it with
//   java -Djavax.net.ssl.keyStore=target/war.p12 -Djavax.net.ssl.keyStorePassword=warparty stubs/server/WarServer.java [cry]
// or in-process with WarServer.start(cry) and stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;

public class WarServer {

	public static class Handle {
		public final int id;
		public final String name, password;
		/** The ids of the handles in this handle's clique, and of those that pinged it. */
		public final List<Integer> clique = new ArrayList<>(), pings = new ArrayList<>();

		Handle(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	public static class Geotag {
		public int id, user;
		public String title, web, howHigh, lat, lng, sky, message;
		public byte[] image;
	}

	public final Map<String, Handle> handles = new LinkedHashMap<>();
	public final Map<Integer, Geotag> geotags = new LinkedHashMap<>();
	/** Each request as "METHOD path", in order. */
	public final List<String> requests = new ArrayList<>();
	/** Those of the requests that came over TLS. */
	public final List<String> overTls = new ArrayList<>();
	private final String cry;
	private final HttpServer http;
	private final HttpsServer https;
	private int lastTag;

	private WarServer(String cry) throws IOException, GeneralSecurityException {
		this.cry = cry;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::serve);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/", this::serve);
		https.start();
	}

	public static WarServer start(String cry) throws IOException, GeneralSecurityException {
		return new WarServer(cry);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		start(String.join(" ", args));
		System.out.println("WarServer listening on 127.0.0.1:80 and, over TLS, 443");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		exchange.getResponseHeaders().set("Connection", "close");
		Object answer;
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " /" + path);
			if (exchange instanceof HttpsExchange) {
				overTls.add(exchange.getRequestMethod() + " /" + path);
			}
			if (!exchange.getRequestMethod().equals("POST")) {
				answer = get(path, form(exchange.getRequestURI().getRawQuery()));
			} else {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				answer = post(path, type != null && type.startsWith("multipart/") ? multipart(type, body) : form(body));
			}
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer
				: answer instanceof Integer ? new byte[0] : json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	/** A GET only tells the app that no sign-on page redirected it, but for the images. */
	private Object get(String path, Map<String, byte[]> query) {
		if (path.equals("androidimage3.php") && query.containsKey("imgurl")) {
			Geotag tag = geotags.get(number(text(query, "imgurl").replace(".jpg", "")));
			return tag == null ? 404 : tag.image;
		}
		return known(path) ? new byte[0] : 404;
	}

	private Object post(String path, Map<String, byte[]> form) {
		switch (path) {
		case "gethandle.php":
			return signOn(text(form, "login"), text(form, "password"));
		case "tagupmobn2.php":
		case "tagupmobn.php":
			return tag(form, path.equals("tagupmobn2.php"));
		case "deltags.php": {
			List<Object> rows = new ArrayList<>();
			for (Geotag tag : geotags.values()) {
				if (tag.user == number(text(form, "numhandle"))) {
					rows.add(map("idtags", tag.id, "title", tag.title));
				}
			}
			return map("deltags", rows);
		}
		case "deltag.php":
			return map("Flag", geotags.remove(number(text(form, "tagid"))) != null ? 1 : 0);
		case "warcry.php":
			return map("cryout", cry);
		case "listcrew.php":
		case "listpings.php": {
			Handle owner = handle(number(text(form, "owner")));
			boolean crew = path.equals("listcrew.php");
			List<Object> rows = new ArrayList<>();
			for (int id : owner == null ? List.<Integer>of() : crew ? owner.clique : owner.pings) {
				rows.add(crew ? map("idmembers", id, "handle", handle(id).name) : map("sender", id, "handle", handle(id).name));
			}
			return map(crew ? "members" : "pings", rows);
		}
		case "addmember3.php":
		case "delmember3.php":
		case "pingmember.php":
			return clique(path, handle(number(text(form, "User"))), handles.get(text(form, "Member")));
		case "delpings.php":
			Handle user = handle(number(text(form, "User")));
			if (user != null) {
				user.pings.clear();
			}
			return map("Flag", 0);
		case "converthandle.php":
			Handle member = handles.get(text(form, "Member"));
			return map("Flag", member == null ? 0 : member.id);
		case "getmyodd.php":
		case "getmyeven.php": {
			List<Object> rows = new ArrayList<>();
			for (Geotag tag : geotags.values()) {
				if (tag.user == number(text(form, "hide")) && tag.id % 2 == (path.equals("getmyodd.php") ? 1 : 0)) {
					rows.add(map("handleid", tag.user, "url", tag.id + ".jpg", "title", tag.title, "web", tag.web, "lat", tag.lat, "lng", tag.lng));
				}
			}
			return map("imagelist", rows);
		}
		default:
			return 404;
		}
	}

	private boolean known(String path) {
		return List.of("gethandle.php", "tagupmobn2.php", "tagupmobn.php", "deltags.php", "deltag.php", "warcry.php",
				"listcrew.php", "listpings.php", "addmember3.php", "delmember3.php", "pingmember.php", "delpings.php",
				"converthandle.php", "getmyodd.php", "getmyeven.php", "androidimage3.php").contains(path);
	}

	private Map<String, Object> signOn(String login, String password) {
		if (login.isEmpty() || password.isEmpty()) {
			return map("Flag", 9, "Handle", 0);
		}
		Handle handle = handles.get(login);
		if (handle == null) {
			handle = new Handle(handles.size() + 1, login, password);
			handles.put(login, handle);
			return map("Flag", 3, "Handle", handle.id);
		}
		return handle.password.equals(password) ? map("Flag", 0, "Handle", handle.id) : map("Flag", 2, "Handle", 0);
	}

	/** Adds the member to the user's clique, removes it, or pings it from the user. */
	private Map<String, Object> clique(String path, Handle user, Handle member) {
		if (user == null || member == null) {
			return map("Flag", path.equals("delmember3.php") ? 5 : 2);
		}
		boolean in = user.clique.contains(member.id);
		if (path.equals("addmember3.php")) {
			if (!in) {
				user.clique.add(member.id);
			}
			return map("Flag", in ? 1 : 0);
		}
		if (path.equals("delmember3.php")) {
			user.clique.remove(Integer.valueOf(member.id));
			return map("Flag", in ? 0 : 3);
		}
		member.pings.add(user.id);
		return map("Flag", 0);
	}

	/** Stores a geotag; the image comes in Base64 from the form post, raw from the multipart one. */
	private Object tag(Map<String, byte[]> form, boolean base64) {
		Geotag tag = new Geotag();
		tag.user = number(text(form, "User"));
		byte[] image = form.get("fileUpload");
		if (handle(tag.user) == null || image == null || image.length == 0) {
			return 400;
		}
		tag.image = base64 ? Base64.getMimeDecoder().decode(image) : image;
		tag.title = text(form, "Title");
		tag.web = text(form, "webPage");
		tag.howHigh = text(form, "howHigh");
		tag.lat = text(form, "Lat");
		tag.lng = text(form, "Lng");
		tag.sky = text(form, "Sky");
		tag.message = text(form, "message");
		tag.id = ++lastTag;
		geotags.put(tag.id, tag);
		return map("idtags", tag.id);
	}

	private Handle handle(int id) {
		for (Handle handle : handles.values()) {
			if (handle.id == id) {
				return handle;
			}
		}
		return null;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(Map<String, byte[]> form, String name) {
		byte[] value = form.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Map<String, byte[]> form(byte[] body) {
		return form(new String(body, StandardCharsets.ISO_8859_1));
	}

	private static Map<String, byte[]> form(String encoded) {
		Map<String, byte[]> form = new HashMap<>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Parts of a multipart/form-data body by name; Latin-1 keeps each byte as one char. */
	private static Map<String, byte[]> multipart(String type, byte[] body) {
		Map<String, byte[]> form = new HashMap<>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
			form.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return form;
	}

	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		out.append('"');
		for (char c : String.valueOf(value).toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
