package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ConfigCodec;
import unnamed.InfoCodec;
import unnamed.LoginHelper;
import unnamed.MainCanvas;

/** Requests from the home-screen app. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RequestsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		prepare();
		// sent as the home-screen app starts the MIDlet: waiting when it starts
		send("CONFIG", ConfigCodec.encodeConfig("bob@example.com", "secret2", true, 3600, true));
		launch();
	}

	@Test
	public void a_configFillsTheLoginFormAndIsSaved() {
		assertEquals("bob@example.com", canvas().loginScreen.menu.items[1].value);
		assertEquals("secret2", canvas().loginScreen.menu.items[2].value);
		assertTrue(MainCanvas.rememberPassword);
		assertEquals(3600, MainCanvas.refreshInterval);
		await(() -> canvas().loginScreen.screenState == 1); // remembered, tips on: the tips page first
		MainCanvas.accountName = "";
		LoginHelper.load();
		assertEquals("bob@example.com", MainCanvas.accountName);
	}

	@Test
	public void b_sessionSetsTheSessionIds() throws Exception {
		invoke("SESSION", InfoCodec.writeInfo("1002", "token", "1002_token"));
		assertEquals("1002", MainCanvas.uid);
		assertEquals("token", MainCanvas.verify);
		assertEquals("1002_token", MainCanvas.wapVerify);
	}

	@Test
	public void c_recordsWithoutTheMarkerChangeNothing() throws Exception {
		byte[] config = ConfigCodec.encodeConfig("eve@example.com", "pw", false, 60, false);
		invoke("CONFIG", Arrays.copyOf(config, config.length - 10));
		assertEquals("bob@example.com", MainCanvas.accountName);
		byte[] info = InfoCodec.writeInfo("1003", "other", "1003_other");
		invoke("SESSION", Arrays.copyOf(info, info.length - 10));
		assertEquals("1002", MainCanvas.uid);
	}

	@Test
	public void d_startShowAndStop() throws Exception {
		for (String request : new String[] { "START", "SHOW" }) { // each brings the canvas back
			TextBox textbox = new TextBox("", "", 10, TextField.ANY); // as the form's edit key opens one
			KxMIDlet.instance.display.setCurrent(textbox);
			await(() -> KxMIDlet.instance.display.getCurrent() == textbox);
			invoke(request, null);
			await(() -> KxMIDlet.instance.display.getCurrent() == canvas());
		}
		invoke("STOP", null);
		assertFalse(KxMIDlet.instance.sendStopOnDestroy);
		assertFalse(log.toString().contains("KXHS: STOP"));
	}
}
