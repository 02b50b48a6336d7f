/*
 * Drives a freshly started MIDlet's login form through its local check, the network notices,
 * server refusals, a cancelled load and a full login, then tests SocketHttpConnection against the
 * server directly. The tests run in name order on one MIDlet, and each ends back on the form. An
 * empty server.requests shows that a step stopped before any request went out.
 */
package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.SocketHttpConnection;

/** The login form, the login and its failures. Runs in name order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("microedition.locale", "de-CH"); // a Swiss phone gets the English texts
		start();
	}

	@Test
	public void a_startShowsTheLoginForm() {
		assertEquals(1, canvas().screenState);
		assertEquals(0, canvas().loginScreen.screenState);
		assertArrayEquals(new int[] { 67, 69, 68 }, canvas().softKeyIds);
		assertEquals("Log in", MainCanvas.gameText[67]);
		assertNotNull(MainCanvas.gameText[90]);
	}

	@Test
	public void b_shortPasswordShowsBanner17AndSendsNothing() {
		// The form rejects the three-letter password itself: alertCode becomes 100 and the server
		// receives no request.
		logIn("alice@example.com", "abc");
		await(() -> canvas().loginScreen.screenState == 2);
		assertEquals(100, canvas().loginScreen.alertCode);
		assertTrue(server.requests.isEmpty());
		key(Canvas.FIRE);
		assertEquals(0, canvas().loginScreen.screenState);
	}

	@Test
	public void c_networkNoticesStopOrAskBeforeTheLogin() {
		// With no radio property set, the left soft key raises overlay type 1, and fire closes it
		// again.
		System.clearProperty("com.sonyericsson.net.rat");
		leftSoftKey();
		assertTrue(canvas().loginScreen.overlayActive);
		assertEquals(1, canvas().loginScreen.overlayType);
		key(Canvas.FIRE);
		assertFalse(canvas().loginScreen.overlayActive);
		System.setProperty("com.sonyericsson.net.rat", "3G");
		// With these network properties set, the login first asks through overlay type 2.
		System.setProperty("com.sonyericsson.net.mcc", "460");
		System.setProperty("com.sonyericsson.net.cmcc", "461");
		leftSoftKey();
		assertEquals(2, canvas().loginScreen.overlayType);
		key(Canvas.FIRE); // OK goes on with the login, here to the short password's banner
		assertEquals(2, canvas().loginScreen.screenState);
		key(Canvas.FIRE);
		System.clearProperty("com.sonyericsson.net.mcc");
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void d_wrongPasswordAndLockedAccountShowTheServersCode() {
		logIn("alice@example.com", "wrong-password");
		await(() -> canvas().loginScreen.screenState == 1);
		leftSoftKey();
		await(() -> canvas().screenState == 1 && canvas().loginScreen.screenState == 2);
		// The server's refusal comes back as a negative alert code: -1 for the wrong password
		// here, and -2 for the locked account below.
		assertEquals(-1, canvas().loginScreen.alertCode);
		key(Canvas.FIRE);
		logIn("dave@example.com", "secret4");
		leftSoftKey();
		await(() -> canvas().screenState == 1 && canvas().loginScreen.screenState == 2);
		assertEquals(-2, canvas().loginScreen.alertCode);
		key(Canvas.FIRE);
	}

	@Test
	public void e_rightSoftKeyCancelsTheLoading() {
		synchronized (server) { // holds the server's answer
			logIn("alice@example.com", "secret1");
			leftSoftKey();
			// Screen state 2 stays up while the reply is held, so the cancel is seen before any
			// answer arrives.
			await(() -> canvas().screenState == 2);
			rightSoftKey();
			await(() -> canvas().screenState == 1);
		}
		key(Canvas.FIRE);
	}

	@Test
	public void f_loginReachesTheMainScreenWithTheServersData() {
		logInToMainScreen("alice@example.com", "secret1");
		assertEquals("Alice", KxMIDlet.userInfo.realName);
		assertEquals(KxMIDlet.apiClient.uid, MainCanvas.uid);
		assertTrue(MainCanvas.wapVerify.startsWith("1001_"));
	}

	@Test
	public void g_urlWithoutPathAsksForTheRoot() throws Exception {
		// Opens a URL with nothing after host:port, which the server must record as a GET of the
		// root.
		SocketHttpConnection conn = SocketHttpConnection.open("http://127.0.0.1:" + server.port());
		// Flushes the empty output before reading, in the same order StringUtil.request uses.
		conn.openOutputStream().flush();
		conn.openInputStream();
		assertEquals(200, conn.getResponseCode());
		conn.close();
		assertTrue(server.requests.contains("GET / {}"));
	}
}
