// Stand-in for the company's server (its Axis2 services, photo store and car-keeper photos), not the real one:
// a small replacement written from the app's calls, keeping its state in memory from stubs/data/stub/seed.json.
package com.example.auto.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Orders keep their stage in "state" (car, GPS) or "flag" (car keeper): 0 waiting, 1 accepted, 2 after the
 * first submission, 3 finished (with "ftime"), 4 declined (with "note"); "phone" is the staff member's phone.
 */
public class StubServer implements HttpHandler {
	private static final String AOTU = "/HRM3_WEB_AOTU/";
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	/** gps_doneb form field, the GPS order field that keeps it, the device field that gps_info answers with */
	private static final String[][] GPS_FIELDS = { { "gpsapp", "gps_a", "gps1" }, { "gpsdev", "gps_b", "gps1r" },
			{ "gpssim", "gps_c", "gps1b" }, { "gpssimtime", "gps_d", "gps1time" }, { "gpsbpp", "gps_e", "gps2" },
			{ "gpsddev", "gps_f", "gps2r" }, { "gpsbsim", "gps_j", "gps2b" }, { "gpsbsimtime", "gps_h", "gps2time" },
			{ "gpsbloc", "gps_i", "gps2addr" }, { "gpsc1", "gpsc_1", "gps3" }, { "gpsc2", "gpsc_2", "gps3r" },
			{ "gpsc3", "gpsc_3", "gps3b" }, { "gpsc4", "gpsc_4", "gps3time" }, { "gpsc5", "gpsc_5", "gps3addr" } };

	private final HttpServer mServer;
	private final JSONObject mSeed;
	private final List<JSONObject> mCar, mGps, mOwn;
	private final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();

	private StubServer(int port) throws IOException {
		mSeed = JSON.parseObject(new String(read("/stub/seed.json"), UTF_8));
		mCar = orders("car");
		mGps = orders("gps");
		mOwn = orders("own");
		for (Object name : mSeed.getJSONArray("photos")) {
			mPhotos.put((String) name, read("/stub/photos/" + name));
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8888).url());
	}

	private static byte[] read(String resource) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** A seed order is a row of values under the kind's "fields", filed under the staff phone, over its "base". */
	private List<JSONObject> orders(String kind) {
		JSONObject seed = mSeed.getJSONObject(kind);
		JSONArray fields = seed.getJSONArray("fields");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, Object> staff : seed.getJSONObject("orders").entrySet()) {
			for (Object row : (JSONArray) staff.getValue()) {
				JSONObject o = seed.getJSONObject("base").clone();
				o.put("phone", staff.getKey());
				for (int i = 0; i < ((JSONArray) row).size(); i++) {
					if (!"".equals(((JSONArray) row).getString(i))) {
						o.put(fields.getString(i), ((JSONArray) row).getString(i));
					}
				}
				list.add(o);
			}
		}
		return list;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "text/plain; charset=UTF-8";
		byte[] body = null;
		if ("GET".equals(ex.getRequestMethod())) {
			String key = path.startsWith(AOTU) ? path.substring(AOTU.length()) : path.substring(1);
			body = mPhotos.get(key);
			type = key.endsWith(".png") ? "image/png" : "image/jpeg";
		} else {
			Map<String, Object> p = form(ex);
			if ("/upload".equals(path) && p.get("file") instanceof byte[]) {
				mPhotos.put(s(p, "key"), (byte[]) p.get("file"));
				body = "ok".getBytes(UTF_8);
			} else if ("/delete".equals(path)) {
				mPhotos.remove(s(p, "key"));
				body = "ok".getBytes(UTF_8);
			} else if (path.startsWith("/axis2/services/")) {
				Object reply = call(path.substring(16), p);
				if (reply != null) {
					String op = path.substring(path.lastIndexOf('/') + 1), json = JSON.toJSONString(reply)
							.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
					body = ("<ns:" + op + "Response xmlns:ns=\"http://ws.apache.org/axis2\"><ns:return>" + json
							+ "</ns:return></ns:" + op + "Response>").getBytes(UTF_8);
					type = "text/xml; charset=UTF-8";
				}
			}
		}
		int code = body == null ? 404 : 200;
		if (body == null) {
			body = ("no " + path).getBytes(UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The fields of a urlencoded or multipart body; a file part's value is its bytes. */
	private static Map<String, Object> form(HttpExchange ex) throws IOException {
		byte[] b = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, Object> p = new HashMap<String, Object>();
		int i = ct.indexOf("boundary=");
		if (i < 0) {
			for (String pair : new String(b, UTF_8).split("&")) {
				int e = pair.indexOf('=');
				if (e > 0) {
					p.put(URLDecoder.decode(pair.substring(0, e), UTF_8), URLDecoder.decode(pair.substring(e + 1), UTF_8));
				}
			}
			return p;
		}
		String boundary = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find() && part.endsWith("\r\n")) {
				byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				p.put(m.group(1), part.substring(0, h).contains("filename=") ? v : new String(v, UTF_8));
			}
		}
		return p;
	}

	private static String s(Map<String, Object> p, String name) {
		Object v = p.get(name);
		return v instanceof String ? (String) v : "";
	}

	private static JSONObject result(boolean ok) {
		JSONObject r = new JSONObject();
		r.put("result", ok ? "1" : "0");
		return r;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private String stage(List<JSONObject> kind) {
		return kind == mOwn ? "flag" : "state";
	}

	private static JSONObject find(List<JSONObject> kind, String field, String value) {
		for (JSONObject o : kind) {
			if (value.equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}

	/** The order named by billid if it is accepted and not finished, else null. */
	private JSONObject open(List<JSONObject> kind, Map<String, Object> p) {
		JSONObject o = find(kind, "billid", s(p, "billid"));
		return o != null && o.getString(stage(kind)).matches("[12]") ? o : null;
	}

	private void finish(List<JSONObject> kind, JSONObject o) {
		o.put(stage(kind), "3");
		o.put("ftime", now("yyyy-MM-dd HH:mm:ss"));
	}

	/** The orders of the phone whose stage matches the pattern. */
	private List<JSONObject> mine(List<JSONObject> kind, Map<String, Object> p, String stages) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : kind) {
			if (s(p, "phone").equals(o.getString("phone")) && o.getString(stage(kind)).matches(stages)) {
				r.add(o);
			}
		}
		return r;
	}

	/** type 0: the phone's waiting orders; type 1: its accepted unfinished ones. */
	private List<JSONObject> list(List<JSONObject> kind, Map<String, Object> p) {
		return mine(kind, p, "0".equals(s(p, "type")) ? "0" : "1".equals(s(p, "type")) ? "[12]" : "");
	}

	/** Finished orders of the phone; pos 2 reverses the default order, pos 3 puts the latest finished first. */
	private List<JSONObject> done(List<JSONObject> kind, Map<String, Object> p) {
		List<JSONObject> r = mine(kind, p, "3");
		if ("2".equals(s(p, "pos"))) {
			Collections.reverse(r);
		} else if ("3".equals(s(p, "pos"))) {
			r.sort((a, b) -> b.getString("ftime").compareTo(a.getString("ftime")));
		}
		return r;
	}

	/** type 1 accepts a waiting order, type 2 declines it with note; result 1 when it stands as asked. */
	private JSONObject take(List<JSONObject> kind, Map<String, Object> p) {
		JSONObject o = find(kind, "billid", s(p, "billid"));
		if (o == null) {
			return result(false);
		}
		if ("0".equals(o.getString(stage(kind)))) {
			if ("1".equals(s(p, "type"))) {
				o.put(stage(kind), "1");
			} else if ("2".equals(s(p, "type"))) {
				o.put(stage(kind), "4");
				o.put("note", s(p, "note"));
			}
		}
		return result(o.getString(stage(kind)).matches("2".equals(s(p, "type")) ? "4" : "[123]"));
	}

	private static Object orEmpty(JSONObject o) {
		return o == null ? new JSONObject() : o;
	}

	private Object call(String op, Map<String, Object> p) {
		JSONObject o;
		switch (op) {
		case "AtLoginAction/Atlogin":
			for (Object u : mSeed.getJSONArray("users")) {
				JSONObject user = (JSONObject) u;
				if (user.getString("phone").equals(s(p, "loginName")) && user.getString("password").equals(s(p, "password"))) {
					JSONObject r = new JSONObject();
					r.put("result", "succeed");
					r.put("stfid", user.getString("stfid"));
					r.put("userName", user.getString("userName"));
					return r;
				}
			}
			JSONObject r = new JSONObject();
			r.put("result", "fail");
			return r;
		case "At_Bill/atbilluser":
			return list(mCar, p);
		case "At_Bill/atgps":
			return list(mGps, p);
		case "At_Bill/ownerCar":
			return list(mOwn, p);
		case "At_Bill/dook":
			return take(mCar, p);
		case "At_Bill/gpsdo":
			return take(mGps, p);
		case "At_Bill/owndo":
			return take(mOwn, p);
		case "At_Bill/sigbill":
			return orEmpty(find(mCar, "billid", s(p, "billid")));
		case "At_Bill/sigpsbill":
			return orEmpty(find(mGps, "billid", s(p, "billid")));
		case "At_Bill/sigownbill":
			return orEmpty(find(mOwn, "billid", s(p, "billid")));
		case "At_Action/changeCarTime":
			o = open(mCar, p);
			if (o != null) {
				o.put("qtime", now("yyyy-MM-dd HH:mm"));
			}
			return result(o != null);
		case "At_Bill/cardef":
			o = open(mCar, p);
			if (o != null) {
				o.put("oil", s(p, "oil"));
				o.put("km", s(p, "km"));
				// a pickup keeps its photos; any other order keeps the pickup photos before '@' and adds its own after
				for (String g : new String[] { "imga", "imgb", "imgc" }) {
					o.put(g, "取车服务".equals(o.getString("type")) ? s(p, g) : o.getString(g).split("@")[0] + "@" + s(p, g));
				}
				o.put("state", "2");
			}
			return result(o != null);
		case "At_Bill/carfinal":
			o = open(mCar, p);
			if (o != null) {
				o.put("jy", s(p, "aoil"));
				o.put("tc", s(p, "parkfee"));
				o.put("jt", s(p, "traf"));
				o.put("xc", s(p, "wash"));
				o.put("lq", s(p, "brige"));
				finish(mCar, o);
			}
			return result(o != null);
		case "At_Action/gps_donea":
			o = open(mGps, p);
			if (o != null) {
				String fk = mSeed.getJSONObject("feedback").getString(s(p, "type"));
				o.put("fk", fk == null ? s(p, "type") : fk);
				o.put("imga", s(p, "imga"));
				o.put("imgb", s(p, "imgb"));
				if (s(p, "time").length() > 0) {
					o.put("ytime", s(p, "time"));
				}
				if ("p_auto04_c023_01".equals(s(p, "type"))) {
					finish(mGps, o);
				} else {
					o.put("state", "2");
				}
			}
			return result(o != null);
		case "At_Action/gps_info":
			JSONArray devices = mSeed.getJSONObject("devices").getJSONArray(s(p, "carnum"));
			JSONObject info = new JSONObject();
			info.put("resMsg", devices == null ? "无该车辆GPS信息" : "success");
			info.put("resCode", devices == null ? "1" : "0");
			info.put("data", devices == null ? "" : devices.toJSONString());
			return info;
		case "At_Action/gps_doneb":
			o = open(mGps, p);
			if (o != null) {
				JSONObject device = new JSONObject();
				for (String[] f : GPS_FIELDS) {
					o.put(f[1], s(p, f[0]));
					if (s(p, f[0]).length() > 0) {
						device.put(f[2], s(p, f[0]));
					}
				}
				if ("拆除".equals(o.getString("opt"))) {
					mSeed.getJSONObject("devices").remove(o.getString("carnum"));
				} else if (!device.isEmpty()) {
					mSeed.getJSONObject("devices").put(o.getString("carnum"), Collections.singletonList(device));
				}
				finish(mGps, o);
			}
			return result(o != null);
		case "At_Action/own_donea":
			o = open(mOwn, p);
			if (o != null) {
				String reason = mSeed.getJSONObject("reasons").getString(s(p, "tv1"));
				o.put("reason", reason == null ? s(p, "tv1") : reason);
				o.put("state", s(p, "tv2"));
				o.put("upload", s(p, "tv3"));
				if ("完成".equals(s(p, "tv2"))) {
					o.put("flag", "2");
				} else {
					finish(mOwn, o);
				}
			}
			return result(o != null);
		case "At_Action/own_uploadimg":
			o = find(mOwn, "flwid", s(p, "flwid"));
			if (o == null || !(p.get("photo") instanceof byte[])) {
				return result(false);
			}
			String photo = "ownimg/" + s(p, "flwid") + "/" + s(p, "fileName"), group = "2".equals(s(p, "type")) ? "imga" : "imgb";
			String photos = o.getString(group) == null ? "" : o.getString(group);
			mPhotos.put(photo, (byte[]) p.get("photo"));
			if (!("#" + photos + "#").contains("#" + photo + "#")) {
				o.put(group, photos.isEmpty() ? photo : photos + "#" + photo);
			}
			return result(true);
		case "At_Action/own_photo":
			o = find(mOwn, "flwid", s(p, "flwid"));
			JSONObject img = new JSONObject();
			img.put("imga", o == null || o.getString("imga") == null ? "" : o.getString("imga"));
			img.put("imgb", o == null || o.getString("imgb") == null ? "" : o.getString("imgb"));
			return img;
		case "At_Action/own_doneb":
			o = open(mOwn, p);
			if (o != null) {
				o.put("carno", s(p, "carno"));
				o.put("mobile", s(p, "mobile"));
				finish(mOwn, o);
			}
			return result(o != null);
		case "At_Action/donecar":
		case "At_Action/donecar_time":
			return done(mCar, p);
		case "At_Action/donegps":
		case "At_Action/donegps_time":
			return done(mGps, p);
		case "At_Action/doneown":
		case "At_Action/doneown_time":
			return done(mOwn, p);
		case "At_Action/info_center":
			List<Object> notices = new ArrayList<Object>();
			for (Object n : mSeed.getJSONArray("notices")) {
				String user = ((JSONObject) n).getString("user");
				if (user == null || user.equals(s(p, "user"))) {
					notices.add(n);
				}
			}
			return notices;
		default:
			return null;
		}
	}
}
