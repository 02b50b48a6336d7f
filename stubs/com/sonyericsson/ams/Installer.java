/*
 * Stand-in for the phone's application manager (com.sonyericsson.ams): takes a suite's JAD and
 * JAR and, on start(), installs them into the ApplicationManager's folder in place of the suite
 * of the same MIDlet-Name.
 */
package com.sonyericsson.ams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class Installer {
	private String jadName, jarName;
	private final ByteArrayOutputStream jad = new ByteArrayOutputStream();
	private final ByteArrayOutputStream jar = new ByteArrayOutputStream();

	Installer() {
	}

	public OutputStream addJad(String name) {
		jadName = name;
		return jad;
	}

	public OutputStream addJar(String name) {
		jarName = name;
		return jar;
	}

	public void start() throws Exception {
		if (jadName == null || jarName == null || jad.size() == 0 || jar.size() == 0) {
			throw new Exception("JAD or JAR missing");
		}
		Hashtable properties = ApplicationManager.parseJad(jad.toByteArray());
		String name = (String) properties.get("MIDlet-Name");
		File dir = ApplicationManager.folder();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".jad")) {
				Hashtable old;
				try (InputStream in = new FileInputStream(files[i])) {
					old = ApplicationManager.parseJad(in.readAllBytes());
				}
				if (name != null && name.equals(old.get("MIDlet-Name"))) {
					files[i].delete();
				}
			}
		}
		try (OutputStream out = new FileOutputStream(new File(dir, jarName))) {
			jar.writeTo(out);
		}
		try (OutputStream out = new FileOutputStream(new File(dir, jadName))) {
			jad.writeTo(out);
		}
		System.out.println("ams: installed " + name + " " + properties.get("MIDlet-Version") + " into " + dir);
	}
}
