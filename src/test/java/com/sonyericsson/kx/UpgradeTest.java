package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;

/** The upgrade check after login; and the JAD's updateCheat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start("updateCheat: true");
	}

	private static void logOutAndIn() {
		leftSoftKey();
		for (int i = 0; i < 3; i++) {
			key(Canvas.DOWN);
		}
		key(Canvas.FIRE);
		logIn("alice@example.com", "secret1");
		await(() -> canvas().loginScreen.screenState == 1);
		leftSoftKey();
	}

	@Test
	public void a_noPromptWhenTheServerHasNothingNewer() {
		logInToMainScreen("alice@example.com", "secret1");
		assertFalse(MainCanvas.needUpgrade);
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/client") && r.contains("ver=1.0.0")));
		assertEquals(180, MainCanvas.refreshInterval);
	}

	@Test
	public void b_upgradeOfferedConfirmedAndInstalled() throws Exception {
		server.data.getJSONObject("upgrade").put("version", "1.0.1");
		logOutAndIn();
		await(() -> canvas().loginScreen.overlayActive && canvas().loginScreen.overlayType == 3);
		key(Canvas.FIRE);
		await(() -> canvas().screenState == 3);
		assertTrue(Files.readString(home.resolve("ams/kxhs.jad")).contains("MIDlet-Version: 1.0.1"));
		assertTrue(Files.exists(home.resolve("ams/kxhs.jar")));
		assertFalse(Files.exists(home.resolve("ams/KxHS.jad")));
		String log = Emulator.log.toString();
		assertTrue(log.lastIndexOf("KXHS: STOP") < log.lastIndexOf("KXHS: CONFIG"));
		assertTrue(log.contains("KXHS: UPGRADE"));
	}

	@Test
	public void c_backOnThePromptGoesOnWithoutInstalling() throws Exception {
		server.data.getJSONObject("upgrade").put("version", "1.0.2");
		logOutAndIn();
		await(() -> canvas().loginScreen.overlayActive && canvas().loginScreen.overlayType == 3);
		rightSoftKey();
		await(() -> canvas().screenState == 3);
		assertTrue(Files.readString(home.resolve("ams/kxhs.jad")).contains("MIDlet-Version: 1.0.1"));
	}
}
