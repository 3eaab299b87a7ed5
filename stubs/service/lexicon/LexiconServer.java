/*
 * Stand-in for the dictionary service (host service.lexicon.example, port 38380), which cannot be
 * had here. Plain Java on the JDK's HttpServer, no dependencies. It answers whatever Host a request
 * names, so the app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=38380.
 *
 * Everything it serves is computed from its data files beside this one:
 *   GET /dict/profile.<version>   the profile (profile.txt, plain rows), behind a Basic challenge,
 *                                 encrypted in the app's format (AES/CBC/PKCS5Padding)
 *   GET /dict/lookup?q=<word>     the look-up page of a word in words.txt, or a not-found page
 *                                 with the words that are spelt nearly alike
 *   GET /dict/audio?w=<word>      pronunciation audio, a WAV of tones generated from the word
 *
 * Run it alone with: java stubs/service/lexicon/LexiconServer.java [port]
 */
package lexicon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LexiconServer {

	public static final int PORT = 38380;
	static final Path DATA = Paths.get("stubs", "service", "lexicon");

	/** The credentials and the AES key and IV of the profile protocol, as the app holds them. */
	static final String USER = "service", PASSWORD = "PASSWORD_PLACEHOLDER";
	static final byte[] KEY = new byte[16], IV = new byte[16];

	/** Words, each with its lines ("pron", "def", "ex", ...) in the order of words.txt. */
	final Map<String, Map<String, List<String>>> words = new LinkedHashMap<>();
	final HttpServer server;

	public LexiconServer(int port) throws IOException {
		readWords();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dict/", this::handle);
	}

	public static LexiconServer start(int port) throws IOException {
		LexiconServer s = new LexiconServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Dictionary service stand-in on 127.0.0.1:" + port);
	}

	/** words.txt: blocks of "key: value" lines, one block a word, blank lines between. */
	void readWords() throws IOException {
		Map<String, List<String>> entry = null;
		for (String line : Files.readAllLines(DATA.resolve("words.txt"), StandardCharsets.UTF_8)) {
			line = line.trim();
			int colon = line.indexOf(':');
			if (line.isEmpty() || line.startsWith("#") || colon < 0) continue;
			String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
			if (key.equals("word")) words.put(value, entry = new LinkedHashMap<>());
			else entry.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String query = x.getRequestURI().getRawQuery();
			String arg = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
			if (path.startsWith("/dict/profile")) {
				String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
				if (!expected.equals(x.getRequestHeaders().getFirst("Authorization"))) {
					x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"profile\"");
					send(x, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
				} else {
					send(x, 200, "application/octet-stream", profile());
				}
			} else if (path.equals("/dict/lookup")) {
				send(x, 200, "text/html; charset=utf-8", page(arg.toLowerCase()).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/dict/audio") && words.containsKey(arg) && words.get(arg).containsKey("audio")) {
				send(x, 200, "audio/wav", audio(arg));
			} else {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** profile.txt, its rows joined with "\n" and encrypted as the app stores it. */
	public static byte[] profile() throws Exception {
		String rows = String.join("\n", Files.readAllLines(DATA.resolve("profile.txt"), StandardCharsets.UTF_8));
		return encrypt(rows);
	}

	public static byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	String page(String word) {
		StringBuilder b = new StringBuilder("<html><body>\n<h1 class=\"hw\">").append(esc(word)).append("</h1>\n");
		Map<String, List<String>> e = words.get(word);
		if (e == null) {
			b.append("<div class=\"not-found\">");
			List<String> near = suggestions(word);
			if (!near.isEmpty()) {
				b.append("<ul class=\"suggest\">");
				for (String s : near) b.append("<li>").append(link(s)).append("</li>");
				b.append("</ul>");
			}
			return b.append("</div>\n</body></html>\n").toString();
		}
		b.append("<div class=\"pron\">\n");
		for (String p : e.getOrDefault("pron", List.of())) {
			String dialect = p.substring(0, p.indexOf(' '));
			b.append("<span class=\"ph\" data-dialect=\"").append(dialect).append("\">[")
				.append(esc(p.substring(p.indexOf(' ') + 1))).append("]</span>");
			if (e.containsKey("audio")) b.append("<a class=\"audio\" data-file=\"audio?w=").append(esc(word)).append("\"></a>");
			b.append('\n');
		}
		b.append("</div>\n<ul class=\"defs\">\n");
		for (String d : e.getOrDefault("def", List.of())) {
			int bar = d.indexOf('|');
			if (bar < 0) b.append("<li>").append(esc(d)).append("</li>\n");
			else b.append("<li><span class=\"pos\">").append(esc(d.substring(0, bar).trim())).append("</span> ")
				.append(esc(d.substring(bar + 1).trim())).append("</li>\n");
		}
		b.append("</ul>\n<ol class=\"examples\">\n");
		for (String ex : e.getOrDefault("ex", List.of())) {
			int bar = ex.indexOf('|');
			String sentence = esc(ex.substring(0, bar).trim()).replaceAll("(?i)\\b(" + java.util.regex.Pattern.quote(word) + ")\\b", "<em class=hot>$1</em>");
			b.append("<li><p class=\"en\">").append(sentence).append("</p><p class=\"zh\">")
				.append(esc(ex.substring(bar + 1).trim())).append("</p></li>\n");
		}
		b.append("</ol>\n<div class=\"forms\">\n");
		for (String f : e.getOrDefault("form", List.of())) {
			int bar = f.indexOf('|');
			b.append("<span class=\"form-type\">").append(esc(f.substring(0, bar).trim())).append("</span> ")
				.append(link(f.substring(bar + 1).trim())).append('\n');
		}
		b.append("</div>\n");
		for (String list : new String[] { "synonyms", "antonyms" }) {
			b.append("<div class=\"").append(list).append("\">");
			for (String w : e.getOrDefault(list.substring(0, 3), List.of()))
				for (String s : w.split(",")) b.append(link(s.trim()));
			b.append("</div>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	/** Known words at most two edits away, nearest first. */
	List<String> suggestions(String word) {
		List<String> near = new ArrayList<>();
		for (int d = 1; d <= 2; d++)
			for (String w : words.keySet())
				if (distance(word, w) == d) near.add(w);
		return near;
	}

	static int distance(String a, String b) {
		int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++)
				cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			int[] t = prev; prev = cur; cur = t;
		}
		return prev[b.length()];
	}

	/** A mono 8 kHz WAV with one short tone a letter, pitched by the letter. */
	public static byte[] audio(String word) {
		int rate = 8000, perLetter = rate / 10;
		byte[] samples = new byte[word.length() * perLetter];
		for (int i = 0; i < samples.length; i++) {
			double freq = 220 + 20 * (word.charAt(i / perLetter) % 32);
			samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + samples.length, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(out, samples.length, 4);
		out.writeBytes(samples);
		return out.toByteArray();
	}

	static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
	}

	static String link(String word) {
		return "<a href=\"/dict/lookup?q=" + esc(word) + "\">" + esc(word) + "</a>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
