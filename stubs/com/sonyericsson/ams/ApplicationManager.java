/*
 * Stand-in for the phone's application manager (com.sonyericsson.ams). The installed suites are
 * the running MIDlet's own (started) and every JAD in the folder named by the system property
 * com.sonyericsson.ams.dir (default "ams"), which the Installer fills; those are not started.
 */
package com.sonyericsson.ams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class ApplicationManager {
	private static final ApplicationManager instance = new ApplicationManager();

	public static ApplicationManager getApplicationManager() {
		return instance;
	}

	static File folder() {
		File dir = new File(System.getProperty("com.sonyericsson.ams.dir", "ams"));
		dir.mkdirs();
		return dir;
	}

	public Application[] getApplications() {
		Vector apps = new Vector();
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (running != null) {
			Hashtable own = new Hashtable();
			String[] keys = { "MIDlet-Name", "MIDlet-Version", "MIDlet-1" };
			for (int i = 0; i < keys.length; i++) {
				if (running.getAppProperty(keys[i]) != null) {
					own.put(keys[i], running.getAppProperty(keys[i]));
				}
			}
			apps.addElement(new Application(own, true));
		}
		File[] files = folder().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".jad")) {
				try (InputStream in = new FileInputStream(files[i])) {
					apps.addElement(new Application(parseJad(in.readAllBytes()), false));
				} catch (Exception e) {
					System.out.println("ams: cannot read " + files[i] + ": " + e);
				}
			}
		}
		Application[] result = new Application[apps.size()];
		apps.copyInto(result);
		return result;
	}

	public Installer getInstaller(boolean silent) {
		return new Installer();
	}

	static Hashtable parseJad(byte[] jad) throws Exception {
		Hashtable properties = new Hashtable();
		String[] lines = new String(jad, "UTF-8").split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				properties.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
		}
		return properties;
	}
}
