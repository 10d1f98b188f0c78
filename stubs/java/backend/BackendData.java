/*
 * Stand-in data for the backend server and the chat service (stubs/BackendServer, com.quickblox.*).
 * Reads the data file (system property intercom.data, default stubs/data.txt): one record a line,
 * its kind first, then tab-separated key=value fields; '#' starts a comment line.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendData {

	private static List<Map<String, String>> records;

	public static synchronized List<Map<String, String>> all() {
		if (records == null) {
			records = new ArrayList<Map<String, String>>();
			try {
				for (String line : Files.readAllLines(Paths.get(file()), StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					String[] fields = line.split("\t");
					Map<String, String> record = new LinkedHashMap<String, String>();
					record.put("kind", fields[0].trim());
					for (int i = 1; i < fields.length; i++) {
						int eq = fields[i].indexOf('=');
						if (eq > 0)
							record.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1));
					}
					records.add(record);
				}
			} catch (IOException e) {
				throw new IllegalStateException("stub data file not readable", e);
			}
		}
		return records;
	}

	/** The data file's path; the pictures are in uploads/entrances/ beside it. */
	public static String file() {
		return System.getProperty("intercom.data", "stubs/data.txt");
	}

	public static List<Map<String, String>> rows(String kind) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : all())
			if (kind.equals(record.get("kind")))
				list.add(record);
		return list;
	}
}
