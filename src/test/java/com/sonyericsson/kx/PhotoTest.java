package com.sonyericsson.kx;

import static com.sonyericsson.kx.Emulator.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.UploadScreen;
import unnamed.UrlConstants;

/** A photo from the camera, scaled and uploaded. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		File folder = home.resolve(".microemulator/filesystem/c").toFile();
		folder.mkdirs();
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpeg", new File(folder, "photo.jpg"));
	}

	@Test
	public void a_pictureBeforeLoginOpensTheUploadScreenOnceLoggedIn() throws Exception {
		invoke("file:///c/photo.jpg", null);
		assertEquals(1, canvas().screenState);
		assertTrue(KxMIDlet.handleUpdateFlag);
		logIn("alice@example.com", "secret1");
		await(() -> canvas().loginScreen.screenState == 1);
		leftSoftKey();
		await(() -> canvas().screenState == 7);
		assertEquals(156, UploadScreen.thumbnail.getWidth());
		assertEquals(117, UploadScreen.thumbnail.getHeight());
		assertEquals("DSC00001.JPG", UploadScreen.fileName);
	}

	@Test
	public void b_pictureReachesTheServerScaledWithItsTitle() throws Exception {
		key(Canvas.FIRE);
		type("Beach");
		assertEquals(7, canvas().screenState); // back from the TextBox, still here
		assertEquals("Beach", UploadScreen.photoTitle);
		leftSoftKey();
		await(() -> MainCanvas.noteShowing);
		JSONObject photo = server.account("1001").getJSONArray("photos").getJSONObject(0);
		assertEquals("Beach", photo.getString("title"));
		assertEquals("DSC00001.JPG", photo.getString("srcfilename"));
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream((byte[]) photo.get("jpeg")));
		assertEquals(504, sent.getWidth());
		assertEquals(378, sent.getHeight());
		assertEquals(100, KxMIDlet.apiClient.getProgress());
		assertTrue(UploadScreen.active); // uploaded: note 64
		key(Canvas.FIRE);
		assertTrue(log.toString().contains("connect wap to :" + UrlConstants.urls[7] + MainCanvas.wapVerify));
	}
}
