/*
 * Stand-in for the home-screen app and the camera, which are not on this machine: starts the
 * MIDlet in MicroEmulator's window in this JVM (same arguments as org.microemu.app.Main) and sends
 * it the requests those programs send, one per line typed on standard input:
 *   START | SHOW | STOP
 *   CONFIG <account> <password> <remember true|false> <interval seconds> <first launch true|false>
 *   SESSION <uid> <verify> <wapverify>
 *   PHOTO <jpeg file>   (copied into the emulator's file system, sent as the camera sends it)
 */
package homescreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

import unnamed.ConfigCodec;
import unnamed.InfoCodec;

public class HomeScreenApp {
	public static void main(String[] args) throws Exception {
		org.microemu.app.Main.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			Invocation invocation = new Invocation();
			invocation.setID("com.sonyericsson.kx.KxMIDlet");
			invocation.setURL(w[0]);
			if (w[0].equals("CONFIG") && w.length == 6) {
				invocation.setData(ConfigCodec.encodeConfig(w[1], w[2], Boolean.parseBoolean(w[3]),
						Integer.parseInt(w[4]), Boolean.parseBoolean(w[5])));
			} else if (w[0].equals("SESSION") && w.length == 4) {
				invocation.setData(InfoCodec.writeInfo(w[1], w[2], w[3]));
			} else if (w[0].equals("PHOTO") && w.length == 2) {
				File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
				root.mkdirs();
				File photo = new File(w[1]);
				Files.copy(photo.toPath(), new File(root, photo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				invocation.setURL("file:///c/" + photo.getName());
				invocation.setType("image/jpeg");
			} else if (!w[0].matches("START|SHOW|STOP")) {
				System.out.println("unknown request: " + line);
				continue;
			}
			Registry.getRegistry("homescreen.HomeScreenApp").invoke(invocation);
		}
	}
}
