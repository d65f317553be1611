/*
 * Stand-in for the account and pay server (sign-in and billing are not rebuilt). It listens on
 * 127.0.0.1, HTTP on port 80 and HTTPS on port 443, and keeps users, codes, tokens and orders in
 * memory. As billing it answers unpaid: a user has no balance until a test's own call to
 * giveBalance gives it one. It notes each request that came over plain HTTP.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	public static final String KEYSTORE = "target/stub-server.p12";
	public static final String STORE_PASSWORD = "changeit";

	private static StubServer instance;

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, String> replies = new HashMap<String, String>();
	private final List<String> plainPaths = new ArrayList<String>();
	private static final Set<Integer> forwardedPorts = ConcurrentHashMap.newKeySet();
	private volatile String updateUri;
	private int nextUserId = 1000;

	private static class User {
		String name;
		String password;
		String id;
		String isPhoneBind = "0";
		BigDecimal money = BigDecimal.ZERO;
	}

	private static class Order {
		String outTradeNo;
		String username;
		BigDecimal amount;
		String productName;
		String method;
		String date;
	}

	/**
	 * Starts the server once for this JVM and returns it.
	 */
	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			StubServer server = new StubServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", server);
			http.start();
			final ServerSocket https = sslContext().getServerSocketFactory().createServerSocket(443, 50,
					InetAddress.getByName("127.0.0.1"));
			daemon(new Runnable() {
				public void run() {
					forwardToHttp(https);
				}
			});
			instance = server;
		}
		return instance;
	}

	/**
	 * HTTPS: each TLS connection is forwarded to the HTTP port. The security provider that the
	 * Android host installs serves the TLS, which the JDK's HttpsServer cannot use.
	 */
	private static void forwardToHttp(ServerSocket https) {
		while (true) {
			try {
				Socket tls = https.accept();
				Socket plain = new Socket("127.0.0.1", 80);
				forwardedPorts.add(plain.getLocalPort());
				daemon(new Pump(tls, plain));
				daemon(new Pump(plain, tls));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private static class Pump implements Runnable {
		private final Socket from;
		private final Socket to;

		Pump(Socket from, Socket to) {
			this.from = from;
			this.to = to;
		}

		public void run() {
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					out.flush();
				}
			} catch (Exception e) {
				// the other side closed
			} finally {
				try {
					from.close();
					to.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		try {
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Makes Pack/info answer update 1 with this uri; null answers no update. */
	public void setUpdateUri(String uri) {
		updateUri = uri;
	}

	/** Makes the next request to this path get the given reply, as another server could answer. */
	public synchronized void replyOnce(String path, String reply) {
		replies.put(path, reply);
	}

	/** The paths asked for over plain HTTP since the last call. */
	public synchronized List<String> takePlainPaths() {
		List<String> paths = new ArrayList<String>(plainPaths);
		plainPaths.clear();
		return paths;
	}

	/** Gives a user the balance that platform pay takes. */
	public synchronized void giveBalance(String username, String amount) {
		users.get(username).money = new BigDecimal(amount);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			InputStream body = exchange.getRequestBody();
			readParams(new String(body.readAllBytes(), "UTF-8"), params);
			String path = exchange.getRequestURI().getPath();
			String answer;
			synchronized (this) {
				if (!forwardedPorts.contains(exchange.getRemoteAddress().getPort())) {
					plainPaths.add(path);
				}
				answer = replies.remove(path);
				if (answer == null) {
					answer = answer(path, params).toString();
				}
			}
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private static void readParams(String raw, Map<String, String> params) throws Exception {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/Oauth/Pack/info")) {
			JSONObject data = new JSONObject().put("kf", 0).put("update", updateUri == null ? 0 : 1);
			if (updateUri != null) {
				data.put("uri", updateUri);
			}
			return ok(data);
		}
		if (path.endsWith("/Oauth/Game/doRegister")) {
			String name = p.get("username");
			if (name == null || name.length() == 0 || p.get("password") == null) {
				return error(100, "参数错误");
			}
			if (users.containsKey(name)) {
				return error(305, "账号已存在");
			}
			User user = new User();
			user.name = name;
			user.password = p.get("password");
			user.id = String.valueOf(nextUserId++);
			users.put(name, user);
			return ok(new JSONObject().put("username", name));
		}
		if (path.endsWith("/Oauth/Game/auth_code")) {
			User user = users.get(String.valueOf(p.get("username")));
			if (user == null) {
				return error(300, "用户不存在");
			}
			if (!user.password.equals(p.get("password"))) {
				return error(301, "密码错误");
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, user.name);
			return ok(new JSONObject().put("code", code));
		}
		if (path.endsWith("/Oauth/Game/access_token")) {
			String name = codes.remove(String.valueOf(p.get("code")));
			if (name == null) {
				return error(307, "auth_code错误或者不存在 不匹配");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, name);
			return ok(new JSONObject().put("access_token", token));
		}
		User user = userOf(p.get("access_token"));
		if (user == null) {
			return error(309, "access_token错误或者不存在不匹配");
		}
		if (path.endsWith("/Oauth/User/detail")) {
			return ok(new JSONObject().put("name", user.name).put("phone", "")
					.put("isPhoneBind", user.isPhoneBind).put("money", user.money.toPlainString())
					.put("score", "0").put("id", user.id));
		}
		if (path.endsWith("/Oauth/Pay/order")) {
			BigDecimal amount = amountOf(p.get("amount"));
			if (amount == null) {
				return error(100, "参数错误");
			}
			Order order = new Order();
			order.outTradeNo = "LY" + System.currentTimeMillis() + orders.size();
			order.username = user.name;
			order.amount = amount;
			order.productName = String.valueOf(p.get("product_name"));
			order.method = p.get("method");
			order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			orders.add(order);
			return ok(new JSONObject().put("out_trade_no", order.outTradeNo));
		}
		if (path.endsWith("/Oauth/User/orders")) {
			JSONArray list = new JSONArray();
			for (Order order : orders) {
				if (order.username.equals(user.name)) {
					list.put(new JSONObject().put("name", order.productName)
							.put("total", order.amount.toPlainString()).put("date", order.date));
				}
			}
			return new JSONObject().put("errno", 200).put("errinfo", "").put("data", list);
		}
		if (path.endsWith("/Oauth/Pay/lypay")) {
			Order order = null;
			for (Order each : orders) {
				if (each.outTradeNo.equals(p.get("out_trade_no")) && each.username.equals(user.name)) {
					order = each;
				}
			}
			if (order == null) {
				return error(420, "订单不存在");
			}
			if (!user.password.equals(p.get("password"))) {
				return error(410, "支付密码错误");
			}
			if (user.money.compareTo(order.amount) < 0) {
				return error(411, "余额不足");
			}
			user.money = user.money.subtract(order.amount);
			return ok(new JSONObject().put("out_trade_no", order.outTradeNo));
		}
		return error(104, "接口错误");
	}

	private User userOf(String token) {
		String name = token == null ? null : tokens.get(token);
		return name == null ? null : users.get(name);
	}

	private static BigDecimal amountOf(String amount) {
		try {
			BigDecimal value = new BigDecimal(amount);
			return value.signum() > 0 ? value : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("errno", 200).put("errinfo", "").put("data", data);
	}

	private static JSONObject error(int errno, String errinfo) throws Exception {
		return new JSONObject().put("errno", errno).put("errinfo", errinfo)
				.put("data", new JSONObject().put("code", ""));
	}
}
