/*
 * Stand-in for the phone's application manager (com.sonyericsson.ams): one installed MIDlet
 * suite, read from its JAD properties.
 */
package com.sonyericsson.ams;

import java.util.Hashtable;
import java.util.Vector;

public class Application {

	/** One MIDlet of the suite, from a MIDlet-n property. */
	public static class EntryPoint {
		public String className;

		EntryPoint(String className) {
			this.className = className;
		}
	}

	private final Hashtable properties;
	private final boolean started;

	Application(Hashtable properties, boolean started) {
		this.properties = properties;
		this.started = started;
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public EntryPoint[] getEntryPoints() {
		Vector entries = new Vector();
		for (int i = 1; properties.containsKey("MIDlet-" + i); i++) {
			String value = (String) properties.get("MIDlet-" + i);
			entries.addElement(new EntryPoint(value.substring(value.lastIndexOf(',') + 1).trim()));
		}
		EntryPoint[] result = new EntryPoint[entries.size()];
		entries.copyInto(result);
		return result;
	}

	public boolean isStarted() {
		return started;
	}
}
