// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): reads the server's data
// files, kept beside these classes in data/.
package com.belronor.stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A data file: one record a line, fields separated by '|'; blank lines and lines starting with '#'
 * are left out.
 */
final class DataFile {

	private static final Pattern SEPARATOR = Pattern.compile("\\|");

	private DataFile() {
	}

	/**
	 * @param name the file's name in data/
	 * @param fields how many fields each record has
	 */
	static List<String[]> read(String name, int fields) {
		final InputStream in = DataFile.class.getResourceAsStream("data/" + name);
		if (in == null) {
			throw new IllegalStateException("No data file " + name + " on the class path");
		}
		final List<String[]> records = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				final String[] record = SEPARATOR.split(line, -1);
				if (record.length != fields) {
					throw new IllegalStateException(name + ":" + number + ": " + fields + " fields expected, "
							+ record.length + " found");
				}
				for (int i = 0; i < record.length; i++) {
					record[i] = record[i].trim();
				}
				records.add(record);
			}
		} catch (IOException ioe) {
			throw new IllegalStateException("Can't read data file " + name, ioe);
		}
		return records;
	}
}
