/*
 * Runs a local HttpServer over an in-memory path-to-bytes map, then checks that FileManager
 * answers WebView requests from the app cache when the local index version matches the server's
 * list, and otherwise downloads the file, returns it and records it later. It also checks that a
 * truncated index or a partly read download leaves nothing cached, and tests Downloader's GET,
 * POST and modified-time lookup plus the GZIP and FileUtil helpers directly. Each test starts its
 * own server on a free port, and files and gets are shared between the server's thread and the
 * test thread.
 */
package com.ixnetec.xyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnetec.util.Downloader;
import com.ixnetec.util.FileUtil;
import com.ixnetec.util.GZIP;
import com.sun.net.httpserver.HttpServer;
import com.tordetix.scryer.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The resource cache against a server on 127.0.0.1, Downloader, GZIP and FileUtil. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
	private static final String LAST_MODIFIED = "Wed, 01 Jan 2025 00:00:00 GMT";
	/**
	 * Both maps are concurrent because the handler runs on the server's dispatch thread while the
	 * test reads and writes them.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Counts non-HEAD requests per path; a null entry proves a file never left the server, which
	 * is how the tests show a cache hit.
	 */
	private final Map<String, Integer> gets = new ConcurrentHashMap<String, Integer>();
	private HttpServer server;
	private String root;

	/** Serves files with Last-Modified; /echo answers its X-Token header and the request body. */
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into root once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// normalize collapses /res/../escape.png to /escape.png, so a request that climbs out
			// of /res/ still finds a file.
			String path = exchange.getRequestURI().normalize().getPath();
			byte[] body = path.equals("/echo") ? (exchange.getRequestHeaders().getFirst("X-Token") + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : files.get(path);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
				// HEAD gets the Last-Modified header but no body and is not counted, so a
				// modified-time query can be told apart from a download.
				boolean head = exchange.getRequestMethod().equals("HEAD");
				if (!head)
					gets.merge(path, 1, Integer::sum);
				exchange.sendResponseHeaders(200, head ? -1 : body.length);
				if (!head)
					exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String read(WebResourceResponse response) throws IOException {
		return new String(FileUtil.loadFileData(response.getData()), StandardCharsets.UTF_8);
	}

	/**
	 * Polls every 10 ms for up to 1000 tries, about ten seconds, for work the cache does on
	 * another thread. The final assert makes a timeout fail the test.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Any read or parse failure, including a missing index file, reads as an empty object, so
	 * waitFor can poll before the file exists.
	 */
	private static JsonObject savedIndex(File cache) {
		try {
			return JsonParser.parseString(new String(FileUtil.loadFileData(new File(cache, "cache_file_index.dat")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	@Test
	public void resourcesComeFromTheCacheOrAreDownloadedAndCached() throws Exception {
		final File cache = RuntimeEnvironment.getApplication().getCacheDir();
		FileUtil.saveFileData(new File(cache, "a.png"), bytes("old a"));
		FileUtil.saveFileData(new File(cache, "b.png"), bytes("cached b"));
		FileUtil.saveFileData(new File(cache, "game.js"), bytes("cached js"));
		// Seeds a.png as stale (v1 against the server's v2) and b.png as current (v1 on both
		// sides). game.js, which is not in the list, is stored under the same Last-Modified string
		// the server sends.
		FileUtil.saveFileData(new File(cache, "cache_file_index.dat"),
				bytes("{\"a.png\":\"v1\",\"b.png\":\"v1\",\"game.js\":\"" + LAST_MODIFIED + "\"}"));
		files.put("/res/md5list.dat", bytes("{\"a.png\":\"v2\",\"b.png\":\"v1\",\"c.png\":\"v3\"}"));
		files.put("/res/a.png", bytes("new a"));
		files.put("/res/b.png", bytes("server b"));
		files.put("/res/c.png", bytes("c"));
		files.put("/game.js", bytes("server js"));
		files.put("/escape.png", bytes("outside"));

		GameActivity game = AppHarness.launch().get();
		WebView view = game.getGameView();
		FileManager fileManager = (FileManager) AppHarness.page(game, "WebViewFileManager");
		String base = root + "/res/";
		fileManager.setup(base, "");
		WebViewClient client = shadowOf(view).getWebViewClient();

		assertEquals("cached b", read(client.shouldInterceptRequest(view, base + "b.png")));
		// The stale copy of a.png is gone by the time b.png has been served, before a.png is ever
		// requested.
		assertFalse(new File(cache, "a.png").exists());
		// game.js lies outside base and is absent from the list, yet it is served from the cache
		// with no GET, as the null count below confirms.
		assertEquals("cached js", read(client.shouldInterceptRequest(view, root + "/game.js")));
		WebResourceResponse c = client.shouldInterceptRequest(view, base + "c.png");
		assertEquals("image/png", c.getMimeType());
		assertEquals("*", c.getResponseHeaders().get("Access-Control-Allow-Origin"));
		assertEquals("c", read(c));
		assertEquals("new a", read(client.shouldInterceptRequest(view, base + "a.png")));
		// A path that climbs out of base is still fetched and returned, but the index and file
		// checks below show it is not written to the cache.
		assertEquals("outside", read(client.shouldInterceptRequest(view, base + "../escape.png")));
		// A URL outside base that is neither cached nor listed gets a null response, which leaves
		// it to the WebView.
		assertNull(client.shouldInterceptRequest(view, root + "/other.png"));
		assertNull(gets.get("/res/b.png"));
		assertNull(gets.get("/game.js"));

		// Index entries are written in the background, so the test waits until both downloaded
		// files appear.
		waitFor(() -> savedIndex(cache).has("c.png") && savedIndex(cache).has("a.png"));
		assertEquals("v3", savedIndex(cache).get("c.png").getAsString());
		assertEquals("v2", savedIndex(cache).get("a.png").getAsString());
		assertEquals("c", new String(FileUtil.loadFileData(new File(cache, "c.png")), StandardCharsets.UTF_8));
		assertFalse(savedIndex(cache).has("../escape.png"));
		assertFalse(new File(cache.getParentFile(), "escape.png").exists());

		// A gzip'd list for the texture format: b's version changed, so its cached copy goes.
		files.put("/res/md5list_etc.dat", GZIP.compress(bytes("{\"b.png\":\"v9\"}")));
		// With format etc, setup reads md5list_etc.dat instead of md5list.dat and has to unpack
		// the gzip bytes before it can compare versions.
		fileManager.setup(base, "etc");
		waitFor(() -> !new File(cache, "b.png").exists());
	}

	@Test
	public void aBrokenIndexOrAnUnfinishedDownloadLeavesNothingCached() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// An index whose save was cut short: the game still starts, with an empty cache index.
		FileUtil.saveFileData(new File(cache, "cache_file_index.dat"), bytes("{\"a.png\":\"v"));
		files.put("/res/md5list.dat", bytes("{}"));
		files.put("/res/part.png", bytes("partly read"));
		files.put("/res/whole.png", bytes("whole"));
		FileManager fileManager = (FileManager) AppHarness.page(AppHarness.launch().get(), "WebViewFileManager");
		assertTrue(fileManager.localFileIndex.isEmpty());
		fileManager.setup(root + "/res/", "");

		// Reading one byte and then closing leaves the download unfinished, so a cache entry for
		// part.png would mean a partial file had been saved.
		InputStream part = fileManager.loadFile(root + "/res/part.png").getData();
		assertEquals('p', part.read());
		part.close();
		assertEquals("whole", read(fileManager.loadFile(root + "/res/whole.png")));
		// whole.png was read to the end and gets indexed. Waiting for it first gives the
		// background work time, so the missing part.png entry is not just a timing gap.
		waitFor(() -> fileManager.localFileIndex.containsKey("whole.png"));
		assertFalse(fileManager.localFileIndex.containsKey("part.png"));
		assertFalse(new File(cache, "part.png").exists());
	}

	@Test
	public void downloaderGetsPostsAndAsksForTheModifiedTime() {
		files.put("/file", bytes("data"));
		// Null headers and a null body make a plain GET. With headers and a body, the /echo
		// handler returns the X-Token value and the body joined by |.
		Downloader get = new Downloader(root + "/file", null, null);
		assertEquals("data", new String(get.start(), StandardCharsets.UTF_8));
		// start keeps the response's Last-Modified value in lastModifiedTime.
		assertEquals(LAST_MODIFIED, get.lastModifiedTime);
		Downloader post = new Downloader(root + "/echo", Collections.singletonMap("X-Token", "k"), bytes("body"));
		assertEquals("k|body", new String(post.start(), StandardCharsets.UTF_8));
		assertEquals(Integer.valueOf(1), gets.get("/file"));
		// The GET count for /file stays at 1 across getLastModifed, so that call downloads no
		// body.
		assertEquals(LAST_MODIFIED, get.getLastModifed());
		assertEquals(Integer.valueOf(1), gets.get("/file"));

		// A 404, and after the server stops a refused connection, both come back as null instead
		// of an exception.
		assertNull(new Downloader(root + "/missing", null, null).start());
		assertNull(new Downloader(root + "/missing", null, null).getLastModifed());
		server.stop(0);
		assertNull(get.start());
		assertNull(get.getLastModifed());
	}

	@Test
	public void gzipAndFileUtilRoundTrip() throws IOException {
		byte[] data = bytes("{\"a.png\":\"v1\"}");
		byte[] packed = GZIP.compress(data);
		assertTrue(GZIP.isGZIP(packed));
		assertFalse(GZIP.isGZIP(data));
		// One byte is too short to hold the two-byte gzip magic, so it is not taken for gzip.
		assertFalse(GZIP.isGZIP(new byte[] {packed[0]}));
		assertArrayEquals(data, GZIP.decomppress(packed));
		// Empty input decompresses to an empty array instead of failing.
		assertEquals(0, GZIP.decomppress(new byte[0]).length);

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data.bin");
		FileUtil.saveFileData(file, packed);
		assertArrayEquals(packed, FileUtil.loadFileData(file));
	}
}
