package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;

/** The login settings kept across restarts, the new SIM notice and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("com.sonyericsson.sim.subscribernumber", "13800000001");
		start();
	}

	@Test
	public void a_newSimShowsTheTermsNotice() {
		assertTrue(canvas().loginScreen.overlayActive);
		assertEquals(4, canvas().loginScreen.overlayType);
		assertEquals("13800000001", MainCanvas.lastSubscriberNumber);
		key(Canvas.FIRE);
		assertFalse(canvas().loginScreen.overlayActive);
	}

	@Test
	public void b_rememberedLoginLogsInByItselfAtTheNextStart() throws Exception {
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.FIRE); // remember password
		assertTrue(MainCanvas.rememberPassword);
		logIn("alice@example.com", "secret1");
		await(() -> canvas().loginScreen.screenState == 1);
		key(Canvas.FIRE); // don't show the tips again
		leftSoftKey();
		await(() -> canvas().screenState == 3);
		int before = server.requests.size();
		Process next = startAgain();
		try {
			// a copy: the server thread adds to the list while the next start logs in
			await(() -> new ArrayList<>(server.requests).stream().skip(before)
					.anyMatch(r -> r.contains("/msg/inbox.php")));
			assertTrue(new ArrayList<>(server.requests).stream().skip(before)
					.anyMatch(r -> r.contains("/login/login.php") && r.contains("login=force")
							&& r.contains("email=alice@example.com") && r.contains("password=secret1")));
		} finally {
			next.destroy();
		}
	}

	@Test
	public void c_exitFromTheLoginFormClearsTheSessionAndSendsStop() {
		leftSoftKey();
		for (int i = 0; i < 3; i++) {
			key(Canvas.DOWN);
		}
		key(Canvas.FIRE); // log out
		assertEquals("secret1", MainCanvas.password); // remembered
		rightSoftKey(); // exit
		await(() -> !canvas().running);
		assertNull(MainCanvas.wapVerify);
		assertTrue(log.toString().contains("KXHS: STOP data:0"));
	}
}
