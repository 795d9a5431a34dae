/*
 * Stands in for the app's content servers: every host the code names (see stubs/hosts) on port 80.
 * It serves the files under stubs/data at the paths the app asks for, a relic folder as a zip
 * when "<folder>.zip" is asked, and answers the AMAPI, AppleNS and AFU2012 calls from that data
 * and the state it keeps (like counts, device tokens, upload keys). The Host header is ignored.
 * In XML files the words THISMONTH and NEXTMONTH become this and next month as yyyyMM, so the
 * events fall in the current month whenever it runs.
 */
package com.sellalin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
	/** Set while a server runs in this JVM, whichever class loader started it. */
	public static final String RUNNING = "stub.server.running";

	/**
	 * Non-null only in the class loader that bound the port; stop() relies on this to leave
	 * another loader's server alone.
	 */
	private static HttpServer sServer;
	/**
	 * Absolute data root; read() and file() refuse anything that resolves outside it.
	 */
	private static File sData;
	/**
	 * Like counts keyed "AppType/AppID", kept for the life of the JVM; the first lookup of a key
	 * seeds it.
	 */
	private static final Map<String, Integer> sCounts = new HashMap<String, Integer>();
	/**
	 * Posted form fields keyed by dtoken; a repost with the same token replaces the earlier map.
	 */
	private static final Map<String, Map<String, String>> sDevices = new HashMap<String, Map<String, String>>();
	/**
	 * Keys handed out by PostFilesTS and not yet spent; upload removes a key as it checks it, so
	 * each works once.
	 */
	private static final Set<String> sUploadKeys = new HashSet<String>();

	public static void main(String[] args) {
		start();
		// When another process holds the port, start() returns without a server and nothing is
		// printed.
		if (sServer != null) {
			System.out.println("stub server on " + System.getProperty(RUNNING) + ", data in " + sData);
		}
	}

	/** Starts the server once per JVM on -Dstub.address (127.0.0.1); data from -Dstub.data, else stubs/data. */
	public static void start() {
		// The System properties object is shared by every class loader, so locking it stops two
		// loaders in one JVM from both trying to bind.
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null) {
				return;
			}
			sData = new File(System.getProperty("stub.data", "stubs/data")).getAbsoluteFile();
			String address = System.getProperty("stub.address", "127.0.0.1");
			try {
				// Port 80 is fixed; only the address is configurable. The backlog allows 50
				// pending connections.
				sServer = HttpServer.create(new InetSocketAddress(address, 80), 50);
			} catch (IOException e) {
				// Only a bind failure whose message says the address is in use counts as another
				// server; sServer and RUNNING stay unset, so a later start() tries again.
				if (String.valueOf(e.getMessage()).contains("in use")) {
					// another process, e.g. this class run by main, already serves the port
					System.err.println("stub server: " + address + ":80 in use, leaving it to that server");
					return;
				}
				throw new IllegalStateException("stub server cannot listen on " + address + ":80", e);
			}
			// Daemon threads let the JVM exit without stop(); the cached pool handles requests
			// concurrently, which is why the shared maps are locked.
			sServer.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			sServer.createContext("/", StubServer::handle);
			sServer.start();
			// Set only once the server is listening, so a failed start leaves no flag.
			System.setProperty(RUNNING, address + ":80");
		}
	}

	/** Stops the server if this class started it. */
	public static void stop() {
		synchronized (System.getProperties()) {
			// Null in a loader that did not start the server, so calling stop() there changes
			// nothing.
			if (sServer != null) {
				sServer.stop(0);
				sServer = null;
				System.clearProperty(RUNNING);
			}
		}
	}

	/**
	 * Any exception from a handler or data file becomes a 500 whose body is the exception's text.
	 */
	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// Read before dispatch because form fields may be in the body and upload needs its raw
			// bytes.
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				// Merged after the query, so a form field overrides a query parameter of the same
				// name.
				q.putAll(params(new String(body, StandardCharsets.UTF_8)));
			}
			// Dispatch uses only the last path segment, so SearchCenter.aspx is answered under any
			// folder; every other name is a data file.
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals("SearchCenter.aspx")) {
				search(ex, q);
			} else if (name.equals("CounterAndAddCenter.aspx")) {
				counter(ex, q);
			} else if (name.equals("PostDeviceToken.aspx")) {
				postDeviceToken(ex, q);
			} else if (name.equals("MessageCenter.aspx")) {
				messages(ex, q);
			} else if (name.equals("PostFilesTS.aspx")) {
				uploadKey(ex, q);
			} else if (name.equals("PostPicStoryFile.aspx")) {
				upload(ex, q, type, body);
			} else {
				file(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Splits on & and the first =; pairs with no = or an empty name are dropped, and a later
	 * duplicate wins. Example: "a=1&=x&b&a=2" gives {a=2}.
	 */
	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
				}
			}
		}
		return map;
	}

	private static String dec(String s) {
		// Also turns + into a space; a malformed % escape throws IllegalArgumentException, which
		// handle answers with a 500.
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		// Escapes only &, < and double quotes, enough for the double-quoted attributes and text
		// built here; > and ' pass through.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer there is no body, so an empty file gets a plain 200
		// rather than a chunked stream.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void xml(HttpExchange ex, int code, String xml) throws IOException {
		send(ex, code, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** A data file's bytes, with the month words of XML files filled in; null when missing. */
	private static byte[] read(String path) throws IOException {
		File f = new File(sData, path);
		// The canonical path must lie strictly under the data root, so "../" paths and the root
		// itself give null, as do folders and missing files.
		if (!f.getCanonicalPath().startsWith(sData.getCanonicalPath() + File.separator) || !f.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		// Non-XML files come back byte for byte; only .xml paths get the month replacement.
		if (!path.endsWith(".xml")) {
			return bytes;
		}
		DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyyMM");
		// plusMonths rolls the year, so a run in December gives a NEXTMONTH in January of the
		// following year.
		return new String(bytes, StandardCharsets.UTF_8)
				.replace("THISMONTH", YearMonth.now().format(month))
				.replace("NEXTMONTH", YearMonth.now().plusMonths(1).format(month))
				.getBytes(StandardCharsets.UTF_8);
	}

	/** The elements named tag in a data XML file. */
	private static NodeList elements(String path, String tag) throws Exception {
		// Going through read() means month words are filled in before parsing and a path outside
		// the data root counts as missing.
		byte[] bytes = read(path);
		if (bytes == null) {
			throw new IOException("missing data file " + path);
		}
		// getElementsByTagName finds the tag at any depth, in document order.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(bytes)).getElementsByTagName(tag);
	}

	private static void file(HttpExchange ex, String path) throws IOException {
		byte[] bytes = read(path);
		if (bytes != null) {
			// The type comes from the text after the last dot; an unknown extension or a name with
			// no dot falls back to octet-stream.
			String ext = path.substring(path.lastIndexOf('.') + 1);
			String type = ext.equals("xml") ? "text/xml; charset=utf-8" : ext.equals("png") ? "image/png"
					: ext.equals("wav") ? "audio/wav" : ext.equals("mp4") ? "video/mp4"
					: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, 200, type, bytes);
			return;
		}
		// Only a trailing .zip is stripped, so "/a/b.zip" looks for the folder a/b under the data
		// root.
		File dir = new File(sData, path.replaceAll("\\.zip$", ""));
		// Tried only after the plain file, so a real .zip file in the data takes precedence over a
		// folder of the same name.
		if (path.endsWith(".zip") && dir.isDirectory()
				&& dir.getCanonicalPath().startsWith(sData.getCanonicalPath() + File.separator)) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(buf);
			// The archive is built fully in memory so its length is known for the response header.
			addToZip(zip, dir, dir.getName() + "/");
			zip.close();
			send(ex, 200, "application/zip", buf.toByteArray());
			return;
		}
		send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** Entries are named "<folder>/<file>", the folder being the relic's own. */
	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		// listFiles gives no fixed order; sorting keeps the entry order the same from run to run.
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders recurse with their name added to the prefix; folders themselves get
				// no entries.
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	/** The relics of WenwuList whose name or English name holds cadata, page pos of psize. */
	private static void search(HttpExchange ex, Map<String, String> q) throws Exception {
		// An empty key matches every relic, since contains("") is true.
		String key = q.getOrDefault("cadata", "");
		// pos is 1-based; a non-numeric pos or psize throws and the request ends in a 500.
		int pos = Integer.parseInt(q.getOrDefault("pos", "1"));
		int size = Integer.parseInt(q.getOrDefault("psize", "20"));
		NodeList relics = elements("xml/WenwuList/index.xml", "item");
		StringBuilder sb = new StringBuilder("<root><list>");
		int found = 0;
		for (int i = 0; i < relics.getLength(); i++) {
			Element e = (Element) relics.item(i);
			// name is matched exactly as given, name_EN ignoring case.
			if (e.getAttribute("name").contains(key)
					|| e.getAttribute("name_EN").toLowerCase().contains(key.toLowerCase())) {
				// found counts every match, on the page or not; only matches numbered (pos-1)*size
				// to pos*size-1 are written. Example: pos=2, psize=20 writes matches 20 to 39,
				// counting from 0.
				if (found >= (pos - 1) * size && found < pos * size) {
					sb.append("<item index=\"").append(esc(e.getAttribute("index")))
							.append("\" serialNumbers=\"").append(esc(e.getAttribute("serialNumbers")))
							.append("\" title=\"").append(esc(e.getAttribute("name"))).append("\"/>");
				}
				found++;
			}
		}
		// A page past the end gives an empty list, not an error, and the total is never reported.
		xml(ex, 200, sb.append("</list></root>").toString());
	}

	/**
	 * Likes per AppType and AppID, starting from the event's like value (likenews) or 0; Option=add
	 * adds one first.
	 */
	private static void counter(HttpExchange ex, Map<String, String> q) throws Exception {
		String type = q.get("AppType");
		String id = q.get("AppID");
		// An empty AppType is accepted; only a missing type, or a missing or empty id, gives a
		// 400.
		if (type == null || id == null || id.isEmpty()) {
			xml(ex, 400, "<Counter/>");
			return;
		}
		int count;
		// One lock covers read, seed, increment and store, so concurrent adds never lose a count.
		synchronized (sCounts) {
			Integer c = sCounts.get(type + "/" + id);
			if (c == null) {
				c = 0;
				// Only likenews is seeded from the news data, and only the first time a key is
				// seen; a missing data file throws here and nothing is stored.
				NodeList events = type.equals("likenews") ? elements("xml/newNewsList/index.xml", "item") : null;
				for (int i = 0; events != null && i < events.getLength(); i++) {
					Element e = (Element) events.item(i);
					// A like value that is not all digits is skipped; when several items share the
					// id, the last one wins.
					if (id.equals(e.getAttribute("id")) && e.getAttribute("like").matches("\\d+")) {
						c = Integer.valueOf(e.getAttribute("like"));
					}
				}
			}
			// Any Option other than exactly "add" only reads. Example: a news item with like=5
			// reads 5, an add gives 6, and later reads stay at 6.
			if ("add".equals(q.get("Option"))) {
				c++;
			}
			sCounts.put(type + "/" + id, c);
			count = c;
		}
		xml(ex, 200, "<Counter count=\"" + count + "\"/>");
	}

	/** Registers the posted dtoken with the other fields; without one the code is 400. */
	private static void postDeviceToken(HttpExchange ex, Map<String, String> q) throws IOException {
		String token = q.get("dtoken");
		if (token == null || token.isEmpty()) {
			// The error is in the code attribute while the HTTP status stays 200, unlike counter
			// and messages, which send a 400 status.
			xml(ex, 200, "<result code=\"400\"/>");
			return;
		}
		synchronized (sDevices) {
			// The whole merged parameter map is kept, dtoken included.
			sDevices.put(token, q);
		}
		xml(ex, 200, "<result code=\"200\"/>");
	}

	/** The messages of messages.xml after LastID, and the LastID to ask from next time. */
	private static void messages(HttpExchange ex, Map<String, String> q) throws Exception {
		String device = q.get("DeviceID");
		String last = q.get("LastID");
		// LastID must be all digits, so negatives are refused; a digit string beyond long range
		// passes here, but parseLong then throws, giving a 500.
		if (device == null || device.isEmpty() || last == null || !last.matches("\\d+")) {
			xml(ex, 400, "<result/>");
			return;
		}
		long from = Long.parseLong(last);
		long lastId = from;
		// Read fresh on every call, so edits to the file apply at once; each item needs a numeric
		// id or the request ends in a 500.
		NodeList items = elements("messages.xml", "item");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.getLength(); i++) {
			Element e = (Element) items.item(i);
			long id = Long.parseLong(e.getAttribute("id"));
			// Items go out in file order, unsorted; lastId is the largest id sent, or LastID
			// itself when nothing is newer. Example: ids 1, 3, 2 with LastID=1 send 3 then 2 and
			// LastID=3.
			if (id > from) {
				sb.append("<item>").append(esc(e.getTextContent().trim())).append("</item>");
				lastId = Math.max(lastId, id);
			}
		}
		xml(ex, 200, "<result LastID=\"" + lastId + "\">" + sb + "</result>");
	}

	/** A fresh upload key for a DeviceToken, as the result node's text. */
	private static void uploadKey(HttpExchange ex, Map<String, String> q) throws IOException {
		String token = q.get("DeviceToken");
		if (token == null || token.isEmpty()) {
			xml(ex, 200, "<result code=\"400\"/>");
			return;
		}
		// 32 hex characters, so the key needs no escaping below; keys never expire and are only
		// spent by an upload.
		String key = UUID.randomUUID().toString().replace("-", "");
		synchronized (sUploadKeys) {
			sUploadKeys.add(key);
		}
		xml(ex, 200, "<result code=\"200\" DeviceToken=\"" + esc(token) + "\">" + key + "</result>");
	}

	/**
	 * Takes a multipart post whose LicenseID is a key from PostFilesTS (used once) and keeps the
	 * picture as <key>.jpg and its FileTitle and FileMark in <key>.txt, in -Dstub.uploads or
	 * <tmp>/stub-uploads.
	 */
	private static void upload(HttpExchange ex, Map<String, String> q, String type, byte[] body) throws IOException {
		String key = q.get("LicenseID");
		boolean known;
		synchronized (sUploadKeys) {
			// remove returns true only for an outstanding key, so checking and spending are one
			// step; the key is spent even if the post is then refused for lacking a picture.
			known = key != null && sUploadKeys.remove(key);
		}
		if (!known) {
			xml(ex, 403, "<result code=\"403\"/>");
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		byte[] picture = null;
		// With no boundary in Content-Type, no part is read, picture stays null, and the answer is
		// a 400.
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			// The boundary runs to the next ";" with quotes removed. Example:
			// "multipart/form-data; boundary=XyZ" gives the delimiter "--XyZ".
			String delim = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			// ISO-8859-1 maps each byte to one char and back, so splitting as text leaves the
			// picture's bytes unchanged.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(delim))) {
				int h = part.indexOf("\r\n\r\n");
				// The empty preamble and the closing "--\r\n" fail this test; a real part has a
				// blank line after its headers and ends in the CRLF before the next delimiter,
				// which is cut off below.
				if (h < 0 || !part.endsWith("\r\n")) {
					continue;
				}
				String head = part.substring(0, h);
				byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				// The leading space keeps the pattern from matching inside filename=.
				java.util.regex.Matcher m = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename=")) {
					// Any part with a filename is the picture, whatever its field name; with
					// several, the last one is kept.
					picture = value;
				} else if (m.find()) {
					// Text fields are decoded as UTF-8 from the raw bytes; a repeated name keeps
					// its last value.
					fields.put(m.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
		}
		if (picture == null || picture.length == 0) {
			xml(ex, 400, "<result code=\"400\"/>");
			return;
		}
		// Files are named by the spent key, so each accepted upload gets its own pair; if the
		// folder cannot be made, the write throws and the answer is 500.
		File dir = new File(System.getProperty("stub.uploads", System.getProperty("java.io.tmpdir") + "/stub-uploads"));
		dir.mkdirs();
		Files.write(new File(dir, key + ".jpg").toPath(), picture);
		// A missing field is written empty, e.g. "FileTitle=\nFileMark=\n" when neither was
		// posted.
		String text = "FileTitle=" + fields.getOrDefault("FileTitle", "") + "\nFileMark="
				+ fields.getOrDefault("FileMark", "") + "\n";
		Files.write(new File(dir, key + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		xml(ex, 200, "<result code=\"200\"/>");
	}
}
