package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the shop server the app talks to: a small HTTP server that keeps a shop in memory (loaded from
 * shop.json beside it), answers every path the app posts to from that data and the request, serves placeholder
 * images, and logs the SMS tokens it "sends". Start: ShopServer [port] [data file].
 */
public class ShopServer {

	/** One endpoint: gets the parsed request, returns the reply (a JsonElement or a plain String). */
	interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** One endpoint for a logged-in member: gets the member whose userid and token the encrypted body carries. */
	interface MemberHandler {
		Object handle(Req req, JsonObject member) throws Exception;
	}

	static final Logger LOG = Logger.getLogger("shop-server");
	private static ShopServer running;

	private final HttpServer http;
	private final String dataFile;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Integer> hits = new HashMap<>();
	final KeyPair keys;
	/** The shop's data; replaced by reset(). */
	public volatile Shop shop;
	/** Paths that answer HTTP 500, as a network failure reaches the app; reset() clears them. */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	/** Paths that answer this body as it is instead of their handler's reply; reset() clears them. */
	public final Map<String, String> replies = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/shop-server/shop.json");
		System.out.println("Shop server at http://127.0.0.1:" + server.port() + "/ (member demo / demo123)");
	}

	/** The server started in this JVM, or a new one on a free port with the default data file. */
	public static synchronized ShopServer get() throws Exception {
		return running != null ? running : start(0, "stubs/shop-server/shop.json");
	}

	/** The server started in this JVM, or null when none was. */
	public static synchronized ShopServer running() {
		return running;
	}

	public static synchronized ShopServer start(int port, String dataFile) throws Exception {
		running = new ShopServer(port, dataFile);
		return running;
	}

	private ShopServer(int port, String dataFile) throws Exception {
		this.dataFile = dataFile;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		reset();
		CoreApi.register(this);
		MemberApi.register(this);
		GoodsApi.register(this);
		AddressApi.register(this);
		OrderApi.register(this);
		CartApi.register(this);
		PayApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::exchange);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Reloads the shop from the data file: members, carts, orders and sessions start over. */
	public void reset() throws IOException {
		shop = Shop.load(dataFile);
		failing.clear();
		replies.clear();
	}

	void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** A member's endpoint: code 12 when the body's userid and token match no logged-in member. */
	void route(String path, MemberHandler handler) {
		route(path, r -> {
			JsonObject member = r.member();
			return member == null ? Req.reply("12") : handler.handle(r, member);
		});
	}

	/** The encoded public key that api/getPublicKey.htm hands out. */
	public byte[] publicKey() {
		return keys.getPublic().getEncoded();
	}

	/** How many requests this path has had. */
	public synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	/** The last SMS token sent to this phone number, or null. */
	public String lastSms(String phone) {
		return shop.sms.get(phone);
	}

	void sendSms(String phone, String token) {
		shop.sms.put(phone, token);
		LOG.info("SMS to " + phone + ": " + token);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		Handler handler = routes.get(path.startsWith("goods/") ? "goods/" : path); // the goods pages share one
		try {
			if (path.startsWith("images/") && path.endsWith(".png")) {
				out = placeholderPng(path);
				type = "image/png";
			} else if (failing.contains(path)) {
				status = 500;
				out = "{}".getBytes(StandardCharsets.UTF_8);
			} else if (replies.containsKey(path)) {
				out = replies.get(path).getBytes(StandardCharsets.UTF_8);
			} else if (handler != null) {
				String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				Req req = new Req(this, path, text, ex.getRequestHeaders().getFirst("Host"));
				Object reply;
				synchronized (this) {
					hits.merge(path, 1, Integer::sum);
					reply = handler.handle(req);
				}
				out = (reply instanceof JsonElement ? Shop.GSON.toJson((JsonElement) reply) : String.valueOf(reply))
						.getBytes(StandardCharsets.UTF_8);
				LOG.fine(path + " " + text + " -> " + new String(out, StandardCharsets.UTF_8));
			} else {
				status = 404;
				out = "{}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			LOG.warning(path + ": " + e);
			status = 500;
			out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** A 64x64 PNG of one solid colour taken from the image's name. */
	static byte[] placeholderPng(String name) throws IOException {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		int size = 64;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] header = { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(png, data.length);
		png.write(name);
		png.write(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
