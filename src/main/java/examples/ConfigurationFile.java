package examples;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 读写 ini 配置文件([section] 下的 key=value)。
 */
public class ConfigurationFile {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 读取 section 中 key 的值；文件、节或键不存在时返回 defaultValue。
	 */
	public static synchronized String getValue(String file, String section, String key, String defaultValue) {
		File f = new File(file);
		if (!f.isFile()) {
			return defaultValue;
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(f.toPath(), UTF8);
		} catch (IOException e) {
			return defaultValue;
		}
		String current = null;
		for (String line : lines) {
			String t = line.trim();
			if (t.startsWith("[") && t.endsWith("]")) {
				current = t.substring(1, t.length() - 1).trim();
			} else if (section.equalsIgnoreCase(current)) {
				int eq = t.indexOf('=');
				if (eq > 0 && t.substring(0, eq).trim().equals(key)) {
					return t.substring(eq + 1).trim();
				}
			}
		}
		return defaultValue;
	}

	/**
	 * 写入 section 中 key 的值，已有则替换，没有则添加(节不存在时在文件末尾新建)。
	 */
	public static synchronized void setValue(String file, String section, String key, String value)
			throws IOException {
		File f = new File(file);
		List<String> lines = f.isFile() ? Files.readAllLines(f.toPath(), UTF8) : new ArrayList<String>();
		String current = null;
		int sectionEnd = -1;
		boolean done = false;
		for (int i = 0; i < lines.size() && !done; i++) {
			String t = lines.get(i).trim();
			if (t.startsWith("[") && t.endsWith("]")) {
				current = t.substring(1, t.length() - 1).trim();
				if (section.equalsIgnoreCase(current)) {
					sectionEnd = i + 1;
				}
			} else if (section.equalsIgnoreCase(current)) {
				int eq = t.indexOf('=');
				if (eq > 0 && t.substring(0, eq).trim().equals(key)) {
					lines.set(i, key + "=" + value);
					done = true;
				} else if (t.length() > 0) {
					sectionEnd = i + 1;
				}
			}
		}
		if (!done) {
			if (sectionEnd < 0) {
				lines.add("[" + section + "]");
				lines.add(key + "=" + value);
			} else {
				lines.add(sectionEnd, key + "=" + value);
			}
		}
		Files.write(f.toPath(), lines, UTF8);
	}
}
