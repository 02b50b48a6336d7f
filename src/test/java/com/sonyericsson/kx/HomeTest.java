package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.NewsItem;

/** The home tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		logInToMainScreen("alice@example.com", "secret1");
	}

	@Test
	public void a_homeTabShowsTheAvatarStatusAndNewsFromTheServer() {
		assertEquals(50, canvas().mainMenu.avatar.getWidth());
		assertTrue(canvas().mainMenu.logoUrl.endsWith("/logo/1001.png"));
		assertEquals("Reading in the park", canvas().mainMenu.status);
		assertEquals(4, canvas().mainMenu.itemCount);
		assertArrayEquals(new int[] { 3, 2, 1, 0 }, canvas().mainMenu.itemTypes);
		assertArrayEquals(new String[] { "1003", "1002", "1003", "1002" }, canvas().mainMenu.ids);
		assertEquals("Carol", ((NewsItem) KxMIDlet.newsList.items.elementAt(0)).friendName);
	}

	@Test
	public void b_fireOnANewsItemOpensItsPage() {
		key(Canvas.DOWN);
		assertEquals(81, canvas().softKeyIds[1]);
		// Fire on the first news row opens that friend's home page. The address is checked in the
		// captured output, with the friend's id before the session's verify.
		key(Canvas.FIRE);
		assertTrue(log.toString(), log.toString().contains(
				"/home/?uid=1003&verify=1003_" + MainCanvas.verify));
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertTrue(log.toString().contains("record/list.php?verify=1002_" + MainCanvas.verify));
		// Two presses of up return to the status row, which test c expects at selected index 0.
		key(Canvas.UP);
		key(Canvas.UP);
	}

	@Test
	public void c_statusUpdateReachesTheServerAndComesBack() {
		assertEquals(0, canvas().mainMenu.menu.selectedIndex);
		key(Canvas.FIRE);
		type("Cooking dinner");
		// Waits until the server has stored the note for account 1001 before the client's copies
		// are checked.
		await(() -> "Cooking dinner".equals(server.account("1001").getString("note")));
		await(() -> canvas().progressTask.finished);
		assertEquals("Cooking dinner", KxMIDlet.userInfo.status);
		assertEquals("Cooking dinner", canvas().mainMenu.status);
		assertFalse(MainCanvas.noteShowing);
	}
}
