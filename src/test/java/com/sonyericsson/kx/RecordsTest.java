package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.UrlConstants;

/** The records tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		logInToMainScreen("alice@example.com", "secret1");
		key(Canvas.LEFT);
	}

	@Test
	public void a_recordReachesTheServer() {
		assertEquals(6, canvas().screenState);
		key(Canvas.FIRE);
		type("Sunny day", KxMIDlet.textboxYESCMD);
		await(() -> MainCanvas.noteShowing);
		assertEquals("Sunny day", server.account("1001").getJSONArray("records").getJSONObject(0).getString("text"));
		assertTrue(log.toString().contains("update note end:1"));
		key(Canvas.FIRE); // the note's link to the record list
		assertTrue(log.toString().contains("connect wap to :" + UrlConstants.urls[6] + MainCanvas.wapVerify));
		rightSoftKey();
	}

	@Test
	public void b_emptyRecordSendsNothing() {
		int sent = server.requests.size();
		key(Canvas.FIRE);
		type("", KxMIDlet.textboxYESCMD);
		await(() -> MainCanvas.noteShowing);
		assertTrue(log.toString().contains("update note end:0"));
		assertEquals(sent, server.requests.size());
		rightSoftKey();
	}

	@Test
	public void c_rowsOpenTheRecordAlbumDiaryAndHomePages() {
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertTrue(log.toString().contains("connect wap to :" + UrlConstants.urls[7] + MainCanvas.wapVerify));
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertTrue(log.toString().contains(
				"connect wap to :" + UrlConstants.urls[9] + "uid=1001&verify=" + MainCanvas.wapVerify));
	}
}
