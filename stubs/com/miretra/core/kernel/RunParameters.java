// Stand-in for the host platform's run parameters: the root directory and the deploy.properties settings.
package com.miretra.core.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RunParameters {
	public static final String SEPERATOR = File.separator;

	private static Properties deployProperties;

	/**
	 * Reads the file named by the system property deploy.properties, else deploy.properties in
	 * the root directory. A missing file gives no settings.
	 */
	public static synchronized String getDeployProperty(String name) {
		if (deployProperties == null) {
			deployProperties = new Properties();
			String file = System.getProperty("deploy.properties", getRootDirectory() + SEPERATOR + "deploy.properties");
			try (InputStream in = new FileInputStream(file)) {
				deployProperties.load(in);
			} catch (IOException e) {
				// no deploy settings
			}
		}
		return deployProperties.getProperty(name);
	}

	public static String getRootDirectory() {
		return System.getProperty("user.dir");
	}

	public static boolean absolutePath(String path) {
		return new File(path).isAbsolute();
	}

	public static String appendWorkingDirectory(String path) {
		return absolutePath(path) ? path : getRootDirectory() + SEPERATOR + path;
	}
}
