/*
 * Stands in for the vendor's sync server, which can't be had here: accounts (register, log in,
 * forgotten password), cloud sync of settings and rows, the weekly step rank and the firmware
 * version check with its download. Test-side only, not part of the app. It answers the app's
 * POSTed JSON with HTTP 200 and a "result" code (SyncTemplate's codes) and keeps its data in
 * memory while it runs.
 */
package com.jaltatec.blesports.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {

	private static final String FIRMWARE_ASSET = "assets/default-pd199n-ap-2.4.9.hex";
	/** Used when the app's asset can't be read: 16 data bytes and the end record. */
	private static final String FIRMWARE_HEX = ":10000000000102030405060708090A0B0C0D0E0F78\n"
			+ ":00000001FF\n";

	/** Sync path -> the JSON array name it carries. */
	private static final Map<String, String> TABLES = new HashMap<>();
	static {
		TABLES.put("/sync/userInfo", "user_info");
		TABLES.put("/sync/target", "target");
		TABLES.put("/sync/pedometer", "pedometer");
		TABLES.put("/sync/pedometerDetail", "pedometer_detail");
		TABLES.put("/sync/sleep", "sleep");
		TABLES.put("/sync/sleepDetail", "sleep_detail");
		TABLES.put("/sync/heartRate", "heart_rate");
	}

	private final HttpServer http;
	/** user_id -> MD5 of the password, as the app sends it. */
	private final Map<String, String> users = new LinkedHashMap<>();
	/** array name -> user_id -> guid (or "" for the one settings entry) -> stored entry. */
	private final Map<String, Map<String, Map<String, JSONObject>>> data = new HashMap<>();
	private long lastStamp;
	private String firmwareVersion = "2.5.0";

	/** Binds 127.0.0.1 on the port (0: a free one) and starts serving. */
	public SyncServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The base URL to store under the app's "server_base" setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The newest firmware that /dfu/version offers. */
	public synchronized void setFirmwareVersion(String version) {
		firmwareVersion = version;
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(firmwarePath())) {
				send(ex, "application/octet-stream", firmware());
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			JSONObject out = answer(path, in);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				send(ex, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	private JSONObject answer(String path, JSONObject in) throws JSONException {
		String id = in.optString("user_id").trim();
		String pwd = in.optString("user_pwd");
		JSONObject out = new JSONObject();
		int result;
		if (path.equals("/login/register")) {
			result = id.isEmpty() ? -1 : pwd.isEmpty() ? -2 : users.containsKey(id) ? -3 : 0;
			if (result == 0) {
				users.put(id, pwd);
			}
		} else if (path.equals("/login")) {
			result = check(id, pwd);
		} else if (path.equals("/login/forgetPwd")) {
			result = id.isEmpty() ? -1 : users.containsKey(id) ? 0 : -4;
		} else if (TABLES.containsKey(path)) {
			result = check(id, pwd);
			if (result == 0) {
				String name = TABLES.get(path);
				out.put(name, sync(name, id, in));
			}
		} else if (path.equals("/score/stepWeek")) {
			result = check(id, pwd);
			if (result == 0) {
				out.put("score_step_week", stepWeek());
			}
		} else if (path.equals("/dfu/version")) {
			result = 0;
			out.put("version", firmwareVersion);
			out.put("path", firmwarePath());
		} else {
			return null;
		}
		out.put("result", result);
		return out;
	}

	private int check(String id, String pwd) {
		if (id.isEmpty()) {
			return -1;
		} else if (pwd.isEmpty()) {
			return -2;
		} else if (!users.containsKey(id)) {
			return -4;
		}
		return users.get(id).equals(pwd) ? 0 : -5;
	}

	/** Stores the uploaded entries, each stamped anew, and answers every one newer than the app's. */
	private JSONArray sync(String name, String id, JSONObject in) throws JSONException {
		Map<String, JSONObject> rows = data.computeIfAbsent(name, k -> new HashMap<>())
				.computeIfAbsent(id, k -> new LinkedHashMap<>());
		JSONArray up = in.optJSONArray(name);
		for (int i = 0; up != null && i < up.length(); i++) {
			JSONObject one = new JSONObject(up.getJSONObject(i).toString());
			one.put("last_modified", stamp());
			rows.put(one.optString("guid"), one);
		}
		String since = in.optString("max_last_modified");
		JSONArray down = new JSONArray();
		for (JSONObject one : rows.values()) {
			if (one.getString("last_modified").compareTo(since) > 0) {
				down.put(one);
			}
		}
		return down;
	}

	/** Each user's steps of this week (Monday to Sunday) from the stored pedometer rows. */
	private JSONArray stepWeek() throws JSONException {
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		Map<String, Map<String, JSONObject>> pedometer = data.getOrDefault("pedometer", new HashMap<>());
		List<JSONObject> list = new ArrayList<>();
		for (String user : users.keySet()) {
			int step = 0;
			for (JSONObject row : pedometer.getOrDefault(user, new HashMap<>()).values()) {
				LocalDate day;
				try {
					day = LocalDate.parse(row.optString("date"), DateTimeFormatter.BASIC_ISO_DATE);
				} catch (RuntimeException e) {
					continue;
				}
				if (row.optInt("deleted") == 0 && !day.isBefore(monday) && day.isBefore(monday.plusDays(7))) {
					step += row.optInt("step");
				}
			}
			list.add(new JSONObject().put("user_id", user).put("step", step));
		}
		list.sort((a, b) -> b.optInt("step") - a.optInt("step"));
		return new JSONArray(list);
	}

	/** A new last_modified, later than every one given before. */
	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastStamp));
	}

	private String firmwarePath() {
		return "/firmware/pd199n-ap-" + firmwareVersion + ".hex";
	}

	private byte[] firmware() throws IOException {
		File asset = new File(FIRMWARE_ASSET);
		return asset.isFile() ? Files.readAllBytes(asset.toPath())
				: FIRMWARE_HEX.getBytes(StandardCharsets.US_ASCII);
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** args: [port, default 8765] [newest firmware version, default 2.5.0] */
	public static void main(String[] args) throws IOException {
		SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		if (args.length > 1) {
			server.setFirmwareVersion(args[1]);
		}
		System.out.println("Sync server stand-in at " + server.getUrl());
	}
}
