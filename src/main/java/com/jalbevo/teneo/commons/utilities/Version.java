/*
 * Reads build metadata once, at construction, from a properties resource found through the given
 * class's loader. Each getter then returns one stored property, or null when the resource or key
 * is absent.
 */
package com.jalbevo.teneo.commons.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The build's own version, commit and time, as the build recorded them in version.properties
 * beside this class. The resource is looked up through the class loader of the given class.
 */
public class Version {

	private static final String RESOURCE = "com/jalbevo/teneo/commons/utilities/version.properties";

	private final Properties properties = new Properties();

	public Version(Class<?> pClass) {
		try (InputStream in = pClass.getClassLoader().getResourceAsStream(RESOURCE)) {
			// A missing resource is not an error: the properties stay empty and every getter
			// returns null.
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getBuildVersion() {
		return properties.getProperty("build.version");
	}

	public String getBuildCommit() {
		return properties.getProperty("build.commit");
	}

	public String getBuildTimestamp() {
		return properties.getProperty("build.timestamp");
	}
}
