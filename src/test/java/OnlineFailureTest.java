import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * An online job with no server at Glu-Host: the connection-failed notice, and again on a retry;
 * then a server that cuts its reply short.
 */
public class OnlineFailureTest {
	static void downloadShowsTheNotice() throws Exception {
		OnlineTest.choose(Phone.text(173));
		MenuScreen notice = OnlineTest.waitForTitle(Phone.text(165));
		assertEquals(MillionaireCanvas.connectionFailureDialog, notice);
		assertEquals(Phone.text(219), String.join(" ", notice.items[0].lines));
	}

	@Test
	public void showsTheNoticeWhenTheServerCannotBeReachedOrCutsItsReplyShort() throws Exception {
		Phone.startToMainMenu();
		OnlineTest.choose(Phone.text(166));
		for (int attempt = 0; attempt < 2; attempt++) {
			downloadShowsTheNotice();
			// the notice leads back to the main menu
			Phone.press(Phone.SOFT_LEFT);
			OnlineTest.waitForMenu(GameEngine.mainMenu);
			OnlineTest.choose(Phone.text(166));
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// one packet whose header promises 16 bytes and brings 4
				out.write(new byte[] { 1, 1, 0, 10, 20, 1, 0, 0 });
			}
		});
		server.start();
		try {
			downloadShowsTheNotice();
		} finally {
			server.stop(0);
		}
	}
}
