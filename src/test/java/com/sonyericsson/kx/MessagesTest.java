/*
 * Checks the messages tab after a login as alice: row counts and thread rows taken from the
 * server, avatars fetched into ReplyPage.photoCache, opening rows, and a reply stored in the
 * server's first thread. The tests run in name order on one canvas, each ending where the next one
 * starts.
 */
package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.ReplyPage;
import unnamed.UrlConstants;

/** The messages tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		// a thread of three, newest: the page leaves it out
		server.data.getJSONArray("threads").put(new JSONObject().put("mid", "5003").put("mtype", 1)
				.put("uids", new JSONArray(List.of("1001", "1003", "1002"))).put("unread", new JSONArray())
				.put("messages", new JSONArray().put(new JSONObject().put("from", "1003").put("text", "All of us").put("ctime", "1765030000"))));
		logInToMainScreen("alice@example.com", "secret1");
		// Right moves from the home tab to the messages tab, which is screen state 5.
		key(Canvas.RIGHT);
	}

	@Test
	public void a_countsThreadsAndAvatarsComeFromTheServer() throws Exception {
		assertEquals(5, canvas().screenState);
		ReplyPage page = canvas().messagesScreen;
		assertArrayEquals(new int[] { 1, 2, 0, 0, 3, 1 }, page.counts);
		// Only 5001 and 5002 are listed; the added 5003 is absent.
		assertArrayEquals(new String[] { "5001", "5002" }, page.threadIds);
		assertEquals("Bob", page.shortTitles[0]);
		assertEquals("Lunch on Friday?", page.titles[0]);
		// Avatars load in the background, so the test waits until both are in the cache.
		await(() -> ReplyPage.photoCache != null && ReplyPage.photoCache.size() == 2);
		assertEquals(30, ((Image) ReplyPage.photoCache.elementAt(0)).getWidth());
		int[] pixel = new int[1];
		((Image) ReplyPage.photoCache.elementAt(0)).getRGB(pixel, 0, 1, 15, 15, 1, 1);
		assertEquals(ImageIO.read(new URL("http://127.0.0.1:" + server.port() + "/logo/1002.png")).getRGB(0, 0), pixel[0]);
		assertEquals(page.times[1], page.cache.get("5002"));
	}

	@Test
	public void b_rowsOpenTheirPages() {
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		// Opening row 1 loads urls[0] with the wap verify and sets that row's count, 2 before, to
		// 0.
		assertTrue(log.toString().contains("connect wap to :" + UrlConstants.urls[0] + MainCanvas.wapVerify));
		assertEquals(0, canvas().messagesScreen.counts[1]);
		key(Canvas.UP);
	}

	@Test
	public void c_replyReachesTheServersThread() {
		key(Canvas.FIRE); // row 0: the threads
		assertTrue(canvas().messagesScreen.inputFocused);
		key(Canvas.FIRE); // the thread itself
		assertTrue(log.toString().contains("thread_mid=5001&pos=0&verify=" + MainCanvas.wapVerify));
		key(Canvas.DOWN); // its reply field
		key(Canvas.FIRE);
		type("See you there");
		// The note shows once the reply is sent. The server's thread then holds it after the first
		// message, sent from account 1001.
		await(() -> MainCanvas.noteShowing);
		JSONArray messages = server.data.getJSONArray("threads").getJSONObject(0).getJSONArray("messages");
		assertEquals("See you there", messages.getJSONObject(1).getString("text"));
		assertEquals("1001", messages.getJSONObject(1).getString("from"));
		assertTrue(log.toString().contains("update reply end:1"));
		key(Canvas.FIRE); // the note's inbox link
		assertTrue(log.toString().contains("connect wap to :" + UrlConstants.urls[5] + MainCanvas.wapVerify));
		rightSoftKey();
		assertFalse(MainCanvas.noteShowing);
		rightSoftKey(); // back to the rows
		assertEquals(0, canvas().messagesScreen.state);
	}
}
