/*
 * Starts a local JDK HttpServer that answers each request with the text after the last '=' in its
 * query, using status 200 when that text is "ok" and 400 otherwise. The test points HttpUtil at
 * this server and passes each reply body as the last setUrl argument, so every request gets a
 * chosen response back. A logout listener records the codes it receives, so the test can check
 * which replies trigger it.
 */
package com.obdavex.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obdavex.http.R;
import com.sun.net.httpserver.HttpServer;

/** HttpUtil 对非 200 返回的处理：按 code 取文字，1010 触发退出登录，无 code 时为 -1 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Example: a query ending "&p=ok" yields "ok"; a query without '=' gives index -1 + 1
			// = 0 and so the whole query.
			String body = query.substring(query.lastIndexOf('=') + 1);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The content length is the UTF-8 byte count, which differs from the character count
			// for non-ASCII replies.
			exchange.sendResponseHeaders(body.equals("ok") ? 200 : 400, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private HttpResult request(HttpUtil httpUtil, String reply) {
		// The array lets the anonymous callback store the result; the method returns whatever it
		// stored before requestHttp returned, or null if it has not run.
		final HttpResult[] results = new HttpResult[1];
		httpUtil.requestHttp(httpUtil.setUrl("Svc", "m", reply), true, true, new RequestHttpCallback() {
			@Override
			public void callback(HttpResult result) {
				results[0] = result;
			}
		});
		return results[0];
	}

	@Test
	public void nonOkRepliesAreMappedByTheirCode() {
		HttpUtil httpUtil = HttpUtil.init(RuntimeEnvironment.getApplication());
		httpUtil.setServerIp("127.0.0.1:" + server.getAddress().getPort());
		final List<Integer> logouts = new ArrayList<Integer>();
		httpUtil.setOnLogoutListener(new HttpUtil.OnLogoutListener() {
			@Override
			public void logout(int code, String message) {
				logouts.add(code);
			}
		});

		HttpResult ok = request(httpUtil, "ok");
		assertEquals(200, ok.getCode());
		assertEquals("ok", ok.getResult());

		HttpResult known = request(httpUtil, "{\"code\":1001}");
		assertEquals(1001, known.getCode());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_error_code_1001), known.getMessage());
		// A known code other than 1010 must not trigger the logout listener.
		assertEquals(0, logouts.size());

		HttpResult unknown = request(httpUtil, "{\"code\":4242,\"message\":\"自定义\"}");
		assertEquals("自定义", unknown.getMessage());

		HttpResult expired = request(httpUtil, "{\"code\":1010}");
		assertEquals(1010, expired.getCode());
		assertEquals(1, logouts.size());
		assertEquals(Integer.valueOf(1010), logouts.get(0));

		// A non-JSON body carries no code, so the expected code is -1 and the result is null.
		HttpResult noCode = request(httpUtil, "oops");
		assertEquals(-1, noCode.getCode());
		assertNull(noCode.getResult());
	}
}
