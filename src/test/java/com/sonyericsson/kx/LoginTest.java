package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MainCanvas;
import unnamed.NewsItem;

public class LoginTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Test
	public void loginReachesTheMainScreenWithTheServersData() {
		assertArrayEquals(new int[] { 67, 69, 68 }, canvas().softKeyIds);
		assertEquals("Log in", MainCanvas.gameText[67]);
		logIn("alice@example.com", "secret1");
		await(() -> canvas().splashScreen.screenState == 1); // tips page
		leftSoftKey();
		await(() -> canvas().screenState == 3);
		assertEquals("Alice", KxMIDlet.userInfo.title);
		assertEquals("Reading in the park", canvas().mainMenu.footer);
		assertEquals(4, KxMIDlet.newsList.items.size());
		assertEquals("Carol", ((NewsItem) KxMIDlet.newsList.items.elementAt(0)).friendName);
		assertTrue(MainCanvas.versionSuffix.startsWith("1001_"));
	}
}
