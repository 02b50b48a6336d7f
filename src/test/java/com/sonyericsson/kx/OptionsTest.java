package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.MenuScreen;

/** The options menu and the periodic refresh. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		logInToMainScreen("alice@example.com", "secret1");
	}

	/** Opens the options menu and fires its row. */
	private static void option(int row) {
		leftSoftKey();
		assertTrue(MenuScreen.subMenuOpen);
		for (int i = 0; i < row; i++) {
			key(Canvas.DOWN);
		}
		key(Canvas.FIRE);
	}

	@Test
	public void a_refreshShowsDataThatChangedOnTheServer() {
		server.account("1001").put("note", "Changed on the server");
		server.data.getJSONArray("news").put(new JSONObject().put("fuid", "1002").put("ntype", 2)
				.put("intro", " wrote a diary: News").put("ctime", "1765090000"));
		option(0);
		await(() -> !MainCanvas.transitionActive && canvas().mainMenu.itemCount == 5);
		assertEquals(3, canvas().screenState);
		assertEquals("Changed on the server", canvas().mainMenu.status);
		assertEquals(" wrote a diary: News", canvas().mainMenu.bodies[0]);
	}

	@Test
	public void b_rightSoftKeyCancelsTheRefreshAndTheAppGoesOn() {
		int sent = server.requests.size();
		synchronized (server) {
			option(0);
			rightSoftKey();
			assertFalse(MainCanvas.transitionActive);
		}
		sleep(500);
		assertEquals(sent + 1, server.requests.size()); // only the request that was under way
		key(Canvas.FIRE);
		type("Still here");
		await(() -> "Still here".equals(server.account("1001").getString("note")));
	}

	@Test
	public void c_refreshIntervalIsSetAndSentToTheHomeScreenApp() {
		option(1);
		assertTrue(MenuScreen.timeSettingOpen);
		key(Canvas.DOWN);
		int from = log.length(); // the login has sent both already
		key(Canvas.FIRE);
		assertEquals(12 * 3600, MainCanvas.refreshInterval);
		assertTrue(log.substring(from).contains("KXHS: CONFIG data:"));
		assertTrue(log.substring(from).contains("KXHS: SESSION data:"));
		rightSoftKey(); // closes the menu: the session stays
		assertFalse(MenuScreen.subMenuOpen);
		assertNotNull(MainCanvas.wapVerify);
	}

	@Test
	public void d_myProfileOpensTheHomePage() {
		option(2);
		assertTrue(log.toString().contains("/home/?uid=1001&verify=" + MainCanvas.wapVerify));
	}

	@Test
	public void e_periodicRefreshRunsByItself() {
		server.account("1001").put("note", "Periodic");
		KxMIDlet.startTime = 0; // the interval has passed
		await(() -> "Periodic".equals(canvas().mainMenu.status));
	}

	@Test
	public void f_logOutReachesTheLoginForm() {
		option(3);
		assertEquals(1, canvas().screenState);
		assertArrayEquals(new int[] { 67, 69, 68 }, canvas().softKeyIds);
		assertFalse(KxMIDlet.canvasReady);
		assertEquals("", MainCanvas.password);
	}
}
