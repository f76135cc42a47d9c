// AppServer: a stand-in for the app's HTTP backend, for runs and tests. It keeps customers, tasks
// and avatars in memory and answers the app's form-encoded POSTs under /customer/ (register, log in,
// view, edit, the top six by points, avatar upload and download) and /task/ (list, create, view,
// edit, delete, finish for ten points) with {"code","message","result"} JSON, a cookie session
// standing for the logged-in customer, and serves the two agreement pages under /file/. Run it with
// `java stubs/AppServer.java [port]` (default 8001); tests call AppServer.start(0) in-process.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class AppServer implements HttpHandler {

	private static final String SUCCESS = "10000";
	private static final String FAILURE = "10001";
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String[] EDITABLE = { "pass", "face", "age", "sex", "sign", "occupation", "phone", "display" };

	// Each customer and task is a map of its fields, kept in the order they are sent.
	private final Map<String, Map<String, String>> customers = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> tasks = new LinkedHashMap<>();
	private final Map<String, String> taskOwners = new HashMap<>();
	private final Map<String, byte[]> faces = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private int lastCustomerId;
	private int lastTaskId;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new AppServer());
		// Daemon workers, so that a stopped server does not keep a test's JVM alive.
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "AppServer");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
		System.out.println("AppServer listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, String> params = new HashMap<>();
			readForm(exchange.getRequestURI().getRawQuery(), params);
			if (!path.equals("/customer/faceUpload")) {
				readForm(new String(body, StandardCharsets.UTF_8), params);
			}
			if (path.equals("/file/file.html")) {
				sendPage(exchange, "用户协议", "使用本应用即表示您同意：如实填写注册信息，妥善保管账号和密码，"
						+ "不利用本应用从事违法活动。");
			} else if (path.equals("/file/PrivacyAgreement.html")) {
				sendPage(exchange, "隐私协议", "我们只保存您的邮箱、昵称、头像和任务，"
						+ "仅用于任务计时和积分排名，不向第三方提供。");
			} else if (path.equals("/customer/faceView")) {
				byte[] face;
				synchronized (this) {
					face = faces.get(params.get("customerId"));
				}
				boolean png = face != null && face.length > 3 && face[1] == 'P' && face[2] == 'N' && face[3] == 'G';
				send(exchange, face == null ? null : png ? "image/png" : "image/jpeg", face);
			} else {
				String json;
				synchronized (this) {
					json = answer(exchange, path, params, body);
				}
				byte[] reply = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
				send(exchange, "application/json; charset=utf-8", reply);
			}
		} finally {
			exchange.close();
		}
	}

	/** Does the work of one API call and returns its JSON reply, or null for an unknown path. */
	private String answer(HttpExchange exchange, String path, Map<String, String> in, byte[] body) {
		String self = sessions.get(sessionToken(exchange));
		String name = in.getOrDefault("name", "");
		boolean byId = path.matches("/customer/(customerView|faceUpload)");
		Map<String, String> customer = customers.get(byId ? in.get("customerId") : self);
		Map<String, String> task = tasks.get(in.get(path.equals("/task/taskEdit") ? "taskid" : "taskId"));
		if (self == null && path.matches("/task/task(List|Create|View|Edit|Delete|Finish)|/customer/customerEdit")) {
			return failure("请先登录", path.startsWith("/task/") ? "Task" : "Customer");
		}
		boolean ownTask = task != null && taskOwners.get(task.get("id")).equals(self);
		if (path.matches("/task/task(View|Edit|Delete|Finish)") && !ownTask) {
			return failure("任务不存在", "Task");
		}
		if ((byId || path.equals("/customer/customerEdit")) && customer == null) {
			return failure("用户不存在", "Customer");
		}
		switch (path) {
		case "/customer/customerCreate":
			if (name.isEmpty() || in.getOrDefault("pass", "").isEmpty()) {
				return failure("用户名和密码不能为空", "Customer");
			}
			if (customerNamed(name) != null) {
				return failure("用户名已存在", "Customer");
			}
			customer = record("id", String.valueOf(++lastCustomerId), "name", name, "pass", in.get("pass"),
					"sign", in.getOrDefault("sign", ""), "face", "1".equals(in.get("face")) ? "1" : "0", "age", "0",
					"sex", "1", "occupation", "", "email", name, "phone", "0", "userpoint", "0", "display", "1");
			customers.put(customer.get("id"), customer);
			return startSession(exchange, customer);
		case "/customer/customerLogin":
			customer = customerNamed(name);
			if (customer == null || !customer.get("pass").equals(in.get("pass"))) {
				return failure("用户名或密码错误", "Customer");
			}
			return startSession(exchange, customer);
		case "/customer/customerView":
			return success("Customer", toJson(customer));
		case "/customer/customerEdit":
			if (in.containsKey("name") && name.isEmpty() || in.containsKey("pass") && in.get("pass").isEmpty()) {
				return failure("用户名和密码不能为空", "Customer");
			}
			if (in.containsKey("name") && !name.equals(customer.get("name"))) {
				if (customerNamed(name) != null) {
					return failure("用户名已存在", "Customer");
				}
				customer.put("name", name);
				customer.put("email", name);
			}
			for (String field : EDITABLE) {
				if (in.containsKey(field)) {
					customer.put(field, field.equals("phone") && in.get(field).isEmpty() ? "0" : in.get(field));
				}
			}
			return success("Customer", toJson(customer));
		case "/customer/customerList":
			return success("Customer", customers.values().stream()
					.sorted(Comparator.comparing((Map<String, String> each) -> -Long.parseLong(each.get("userpoint")))
							.thenComparing(each -> Integer.parseInt(each.get("id"))))
					.limit(6).map(AppServer::toJson).collect(Collectors.joining(",", "[", "]")));
		case "/customer/faceUpload":
			if (body.length == 0) {
				return failure("图片为空", "Customer");
			}
			faces.put(customer.get("id"), body);
			customer.put("face", "1");
			return success("Customer", toJson(customer));
		case "/task/taskList":
			return success("Task", tasks.values().stream().filter(each -> self.equals(taskOwners.get(each.get("id"))))
					.map(AppServer::toJson).collect(Collectors.joining(",", "[", "]")));
		case "/task/taskCreate":
			if (in.getOrDefault("taskname", "").isEmpty()) {
				return failure("任务名不能为空", "Task");
			}
			if (!isNumber(in.get("deadline")) || !isNumber(in.get("idegree"))) {
				return failure("参数错误", "Task");
			}
			task = record("id", String.valueOf(++lastTaskId), "taskname", in.get("taskname"), "starttime", "0",
					"deadline", in.get("deadline"), "finishtime", "0", "idegree", in.get("idegree"));
			tasks.put(task.get("id"), task);
			taskOwners.put(task.get("id"), self);
			return success("Task", toJson(task));
		case "/task/taskView":
			return success("Task", toJson(task));
		case "/task/taskEdit": {
			// "0" (or nothing) for a time or the stars keeps the stored value.
			List<String> kept = List.of("starttime", "deadline", "idegree");
			if (!kept.stream().allMatch(field -> isNumber(in.getOrDefault(field, "0")))) {
				return failure("参数错误", "Task");
			}
			for (String field : kept) {
				if (!in.getOrDefault(field, "0").equals("0")) {
					task.put(field, in.get(field));
				}
			}
			if (!in.getOrDefault("taskname", "").isEmpty()) {
				task.put("taskname", in.get("taskname"));
			}
			return success("Task", toJson(task));
		}
		case "/task/taskDelete":
			tasks.remove(task.get("id"));
			taskOwners.remove(task.get("id"));
			return success("Task", toJson(task));
		case "/task/taskFinish": {
			if (!task.get("finishtime").equals("0")) {
				return failure("任务已完成", "Task");
			}
			if (!isNumber(in.get("usetime"))) {
				return failure("参数错误", "Task");
			}
			long now = System.currentTimeMillis() / 1000;
			task.put("finishtime", String.valueOf(now));
			task.put("starttime", String.valueOf(now - Long.parseLong(in.get("usetime"))));
			customer.put("userpoint", String.valueOf(Long.parseLong(customer.get("userpoint")) + 10));
			return success("Task", toJson(task));
		}
		default:
			return null;
		}
	}

	private Map<String, String> customerNamed(String name) {
		return customers.values().stream().filter(customer -> customer.get("name").equals(name)).findFirst().orElse(null);
	}

	private String startSession(HttpExchange exchange, Map<String, String> customer) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, customer.get("id"));
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
		return success("Customer", toJson(customer));
	}

	private static String sessionToken(HttpExchange exchange) {
		String cookies = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
		for (String cookie : cookies.split(";")) {
			if (cookie.trim().startsWith(SESSION_COOKIE + "=")) {
				return cookie.trim().substring(SESSION_COOKIE.length() + 1);
			}
		}
		return null;
	}

	/** Adds the pairs of a form-encoded string to params, each value trimmed. */
	private static void readForm(String form, Map<String, String> params) {
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] parts = pair.split("=", 2);
			if (!parts[0].isEmpty()) {
				params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8).trim() : "");
			}
		}
	}

	private static Map<String, String> record(String... namesAndValues) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return fields;
	}

	private static boolean isNumber(String value) {
		return value != null && value.matches("\\d{1,18}");
	}

	private static String success(String name, String value) {
		return "{\"code\":\"" + SUCCESS + "\",\"message\":\"操作成功\",\"result\":{" + quote(name) + ":" + value + "}}";
	}

	private static String failure(String message, String name) {
		return "{\"code\":\"" + FAILURE + "\",\"message\":" + quote(message) + ",\"result\":{" + quote(name) + ":{}}}";
	}

	/** A record as a JSON object of strings. */
	private static String toJson(Map<String, String> fields) {
		return fields.entrySet().stream().map(field -> quote(field.getKey()) + ":" + quote(field.getValue()))
				.collect(Collectors.joining(",", "{", "}"));
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return json.append('"').toString();
	}

	private static void sendPage(HttpExchange exchange, String title, String text) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>";
		send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends bytes of the given type, or an empty 404 when there are none. */
	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
