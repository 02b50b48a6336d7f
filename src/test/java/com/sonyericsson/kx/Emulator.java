package com.sonyericsson.kx;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

import apiserver.ApiServer;
import unnamed.MainCanvas;

/**
 * Starts the API server stand-in and the real MIDlet in MicroEmulator, headless in this JVM (one
 * MIDlet a JVM: surefire forks for each test class), and presses keys as the user does.
 */
public final class Emulator {
	public static ApiServer server;
	public static Path home;
	/** Everything printed since the start. */
	public static final StringBuffer log = new StringBuffer();

	/**
	 * Starts with the phone's radio on, an empty record store in a new user.home and the
	 * home-screen app installed; jadLines are added to the JAD.
	 */
	public static void start(String... jadLines) throws Exception {
		prepare(jadLines);
		launch();
	}

	/** All of start but the MIDlet's launch. */
	public static void prepare(String... jadLines) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.append((char) b);
			}
		}, true));
		home = Files.createTempDirectory("kx");
		System.setProperty("user.home", home.toString());
		System.setProperty("com.sonyericsson.net.rat", "3G");
		System.setProperty("com.sonyericsson.ams.dir", home.resolve("ams").toString());
		Files.createDirectories(home.resolve("ams"));
		Files.copy(Paths.get("stubs/ams/KxHS.jad"), home.resolve("ams/KxHS.jad"));
		if (server == null) {
			server = new ApiServer(0);
		}
		String jad = Files.readString(Paths.get("KxClient.jad")).replace(":8765", ":" + server.port())
				+ String.join("\n", jadLines) + "\n";
		Files.writeString(home.resolve("test.jad"), jad);
	}

	public static void launch() {
		Headless.main(args());
		await(() -> KxMIDlet.mainCanvas.screenState == 1);
	}

	/** The emulator's arguments, the same for a start in this JVM and in another. */
	public static String[] args() {
		return new String[] { "--usesystemclassloader", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--propertiesjad", home.resolve("test.jad").toString(), "com.sonyericsson.kx.KxMIDlet" };
	}

	/** Starts the MIDlet once more in another JVM on the same user.home, as the next start. */
	public static Process startAgain() throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8"));
		for (String p : new String[] { "user.home", "com.sonyericsson.net.rat", "com.sonyericsson.ams.dir",
				"com.sonyericsson.sim.subscribernumber" }) {
			if (System.getProperty(p) != null) {
				command.add("-D" + p + "=" + System.getProperty(p));
			}
		}
		command.add(Headless.class.getName());
		command.addAll(List.of(args()));
		return new ProcessBuilder(command).inheritIO().start();
	}

	public static MainCanvas canvas() {
		return KxMIDlet.mainCanvas;
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A key by its game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	public static void key(int gameAction) {
		press(canvas().getKeyCode(gameAction));
	}

	public static void leftSoftKey() {
		press(-6);
	}

	public static void rightSoftKey() {
		press(-7);
	}

	/** Holds the key until a whole frame has taken it, as the frame loop drops keys on release. */
	private static void press(int keyCode) {
		long pressed = System.currentTimeMillis();
		canvas().keyPressed(keyCode);
		await(() -> canvas().frameStartTime > pressed);
		long frame = canvas().frameStartTime;
		await(() -> canvas().frameStartTime > frame || !canvas().running);
		canvas().keyReleased(keyCode);
		sleep(100);
	}

	/** Types text into the TextBox that is open and presses its OK command. */
	public static void type(String text) {
		type(text, KxMIDlet.textboxOKCMD);
	}

	/** Types text into the TextBox that is open and presses the given command. */
	public static void type(String text, Command command) {
		await(() -> KxMIDlet.instance.display.getCurrent() == KxMIDlet.instance.textbox);
		KxMIDlet.instance.textbox.setString(text);
		// called directly from this thread, as the emulator's window delivers a soft key's command
		KxMIDlet.instance.commandAction(command, KxMIDlet.instance.textbox);
		await(() -> KxMIDlet.instance.display.getCurrent() == canvas());
		sleep(300);
	}

	/** On the login form: account, password, Log in. */
	public static void logIn(String account, String password) {
		key(Canvas.UP);
		key(Canvas.UP);
		key(Canvas.FIRE);
		type(account);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		type(password);
		leftSoftKey();
	}

	/** Logs in past the tips page and waits for the main screen. */
	public static void logInToMainScreen(String account, String password) {
		logIn(account, password);
		await(() -> canvas().loginScreen.screenState == 1);
		leftSoftKey();
		await(() -> canvas().screenState == 3 && canvas().mainMenu.avatar != null);
	}

	/** Sends a request to the MIDlet's content handler as another program does, and waits for it. */
	public static void invoke(String url, byte[] data) throws Exception {
		Invocation invocation = send(url, data);
		await(() -> invocation.getStatus() == Invocation.OK);
	}

	/** Sends a request to the MIDlet's content handler without waiting for it. */
	public static Invocation send(String url, byte[] data) throws Exception {
		Invocation invocation = new Invocation();
		invocation.setID(KxMIDlet.class.getName());
		invocation.setURL(url);
		invocation.setData(data);
		Registry.getRegistry("test").invoke(invocation);
		return invocation;
	}
}
