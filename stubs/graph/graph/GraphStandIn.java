// Stand-in for Facebook's Graph API servers and login, which can't be had here. An HTTPS server on
// a loopback port (okhttp's MockWebServer) answers the app's requests from data.json beside it:
// /me/likes, /me/groups, /{id}/albums, /{album}/photos with cursor paging, /fql (evaluated by Fql),
// the photo files, and Graph's OAuthException for a request without the token it issued. Sign-in
// opens the SDK's active session with that token. The app reaches it through the SDK's own
// setting Settings.setFacebookDomain; this JVM's URL connections go through okhttp, which resolves
// graph.localhost to the loopback address and trusts the stand-in's certificate.
package graph;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphStandIn extends Dispatcher {
	private static final String HOST = "graph.localhost";
	private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();

	private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

	static {
		SERVER_LOG.setLevel(Level.WARNING);
		HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(CERTIFICATE.certificate()).build();
		OkHttpClient client = new OkHttpClient.Builder()
				.sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
				.dns(hostname -> HOST.equals(hostname) ? Arrays.asList(InetAddress.getLoopbackAddress()) : Dns.SYSTEM.lookup(hostname))
				.build();
		URL.setURLStreamHandlerFactory(new OkUrlFactory(client));
	}

	private final JSONObject data;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final MockWebServer server = new MockWebServer();
	private final String token = UUID.randomUUID().toString();
	private final String files;

	/** Starts the stand-in on a free loopback port and points the SDK at it. */
	public GraphStandIn() throws Exception {
		InputStream in = GraphStandIn.class.getResourceAsStream("data.json");
		data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
		server.setDispatcher(this);
		server.start(InetAddress.getLoopbackAddress(), 0);
		Settings.setFacebookDomain("localhost:" + server.getPort());
		files = "https://" + HOST + ":" + server.getPort() + "/files/";

		tables.put("user", rows(data.getJSONArray("users")));
		tables.put("friend", new ArrayList<JSONObject>());
		JSONArray friends = data.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			tables.get("friend").add(new JSONObject().put("uid1", data.getString("me")).put("uid2", friends.getString(i)));
			tables.get("friend").add(new JSONObject().put("uid1", friends.getString(i)).put("uid2", data.getString("me")));
		}
		tables.put("album", new ArrayList<JSONObject>());
		tables.put("photo", new ArrayList<JSONObject>());
		for (JSONObject album : rows(data.getJSONArray("albums"))) {
			List<JSONObject> photos = photos(album);
			tables.get("album").add(new JSONObject().put("aid", album.getString("id")).put("owner", album.getString("owner"))
					.put("name", album.getString("name")).put("location", album.getString("location")).put("photo_count", photos.size()));
			for (JSONObject photo : photos)
				tables.get("photo").add(new JSONObject().put("aid", album.getString("id")).put("pid", photo.getString("id"))
						.put("src_small", photo.getString("picture")).put("src_big", photo.getJSONArray("images").getJSONObject(0).getString("source")));
		}
	}

	/** Signs in with the token that this stand-in issued. */
	public void signIn(Context context) {
		signIn(context, token);
	}

	/** Opens the SDK's active session with the given access token, as a finished login does. */
	public static void signIn(Context context, String accessToken) {
		Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken(accessToken,
				new Date(System.currentTimeMillis() + 3600000L), new Date(), AccessTokenSource.WEB_VIEW, null), null);
	}

	public void stop() throws Exception {
		server.shutdown();
	}

	/** The bytes that the stand-in serves for a photo file: a small PNG of one colour per name. */
	public static byte[] file(String name) throws Exception {
		int size = name.endsWith("_o.png") ? 8 : 4;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				image.setRGB(x, y, name.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		HttpUrl url = request.getRequestUrl();
		List<String> path = new ArrayList<String>(url.pathSegments());
		path.removeAll(Arrays.asList(""));
		try {
			if (path.size() == 2 && path.get(0).equals("files"))
				return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(file(path.get(1))));
			if (!token.equals(url.queryParameter("access_token")))
				return error(190, "OAuthException", "Invalid OAuth access token.");
			// Graph also answers paths without a version, but here the first segment is always
			// dropped, so such a request ends in a GraphMethodException.
			path.remove(0); // the API version
			String last = path.get(path.size() - 1);
			if (path.size() == 1 && last.equals("fql")) {
				Map<String, List<JSONObject>> named = new HashMap<String, List<JSONObject>>(tables);
				return json(new JSONObject().put("data", new Fql(named, data.getString("me")).answer(url.queryParameter("q"))));
			}
			String id = path.get(0).equals("me") ? data.getString("me") : path.get(0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (path.size() == 2 && (last.equals("likes") || last.equals("groups")) && id.equals(data.getString("me")))
				list = rows(data.getJSONArray(last));
			else if (path.size() == 2 && last.equals("albums"))
				for (JSONObject album : rows(data.getJSONArray("albums"))) {
					if (album.getString("owner").equals(id))
						list.add(new JSONObject(album.toString()).put("count", album.getInt("photos")));
				}
			else if (path.size() == 2 && last.equals("photos"))
				for (JSONObject album : rows(data.getJSONArray("albums"))) {
					if (album.getString("id").equals(id))
						list = photos(album);
				}
			else
				return error(100, "GraphMethodException", "Unsupported get request.");
			return json(page(list, url));
		} catch (Exception e) {
			// Graph reports an FQL parser error with code 601, while here every failure, parser
			// errors included, becomes code 100.
			return error(100, "GraphMethodException", e.toString());
		}
	}

	/** One page of the list: the requested fields, at most limit rows after the 'after' cursor. */
	private static JSONObject page(List<JSONObject> list, HttpUrl url) throws Exception {
		// Without a fields parameter this throws and the request ends in a GraphMethodException,
		// while Graph answers with each node's default fields.
		List<String> fields = Arrays.asList(url.queryParameter("fields").split(","));
		int limit = url.queryParameter("limit") == null ? 25 : Integer.parseInt(url.queryParameter("limit"));
		int from = url.queryParameter("after") == null ? 0 : Integer.parseInt(url.queryParameter("after"));
		JSONArray rows = new JSONArray();
		for (int i = from; i < list.size() && i < from + limit; i++) {
			JSONObject row = new JSONObject();
			for (String field : fields)
				if (list.get(i).has(field))
					row.put(field, list.get(i).get(field));
			rows.put(row);
		}
		// Graph's paging also carries next and previous links, while this page has only cursors.
		JSONObject page = new JSONObject().put("data", rows);
		// cursors are row positions; a page past the end has none
		if (rows.length() > 0)
			page.put("paging", new JSONObject().put("cursors", new JSONObject()
					.put("before", String.valueOf(from)).put("after", String.valueOf(from + rows.length()))));
		return page;
	}

	/** An album's photos: data.json gives their count, and they are named <album id>_1 to _n. */
	private List<JSONObject> photos(JSONObject album) throws Exception {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		for (int i = 1; i <= album.getInt("photos"); i++) {
			String id = album.getString("id") + "_" + i;
			photos.add(new JSONObject().put("id", id).put("picture", files + id + "_s.png").put("source", files + id + "_n.png")
					.put("images", new JSONArray()
							.put(new JSONObject().put("source", files + id + "_o.png").put("width", 8).put("height", 8))
							.put(new JSONObject().put("source", files + id + "_n.png").put("width", 4).put("height", 4))));
		}
		return photos;
	}

	private static List<JSONObject> rows(JSONArray array) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	private static MockResponse json(JSONObject body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
	}

	private static MockResponse error(int code, String type, String message) {
		try {
			return json(new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code))).setResponseCode(400);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
