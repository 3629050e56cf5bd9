// Stand-in for the host platform's logger: writes to stderr at or above the level of the system property log.level (default warn).
package com.miretra.utils.log;

public class LogManager {
	private static final String[] LEVELS = {"debug", "info", "warn", "error"};

	protected String name;

	public LogManager(String name) {
		this.name = name;
	}

	public LogManager(Class c) {
		this(c.getName());
	}

	private static boolean enabled(int level) {
		String setting = System.getProperty("log.level", "warn");
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].equalsIgnoreCase(setting)) {
				return level >= i;
			}
		}
		return level >= 2;
	}

	private void write(int level, String message) {
		if (enabled(level)) {
			System.err.println(LEVELS[level].toUpperCase() + " " + name + ": " + message);
		}
	}

	public boolean isDebugEnabled() {
		return enabled(0);
	}

	public boolean isInfoEnabled() {
		return enabled(1);
	}

	public boolean isErrorEnabled() {
		return enabled(3);
	}

	public void debug(String message) {
		write(0, message);
	}

	public void info(String message) {
		write(1, message);
	}

	public void warn(String message) {
		write(2, message);
	}

	public void error(String message) {
		write(3, message);
	}

	public void error(String message, Throwable t) {
		write(3, message + " (" + t + ")");
	}
}
