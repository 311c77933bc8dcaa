// Stand-in for the app's back end (see StubServer): a JDK-only JSON writer for the answers and a reader
// for the flat JSON objects the app encodes into its `param` field.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns nested maps and lists into JSON text, and turns one flat JSON object back into a map of
 * strings. The writer recurses through maps, collections and scalars, printing BigDecimal in plain
 * notation and any other unknown value as a quoted string. The reader walks a single index shared
 * by its helpers, skipping whitespace after each token it consumes.
 */
final class Json {

	/** An object from key, value, key, value... in that order. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> l(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				str(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			for (Object o : (Collection<?>) v) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof BigDecimal) {
			b.append(((BigDecimal) v).toPlainString());
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			str(b, v.toString());
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	/** Reads a flat object; numbers and literals come back as their text, null values are left out. */
	static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		int[] i = { skip(s, 0) };
		expect(s, i, '{');
		if (s.charAt(i[0]) == '}') return m;
		while (true) {
			String k = string(s, i);
			expect(s, i, ':');
			String v;
			if (s.charAt(i[0]) == '"') {
				v = string(s, i);
			} else {
				int e = i[0];
				while (",}".indexOf(s.charAt(e)) < 0) e++;
				v = s.substring(i[0], e).trim();
				i[0] = e;
				if (v.equals("null")) v = null;
			}
			if (v != null) m.put(k, v);
			i[0] = skip(s, i[0]);
			if (s.charAt(i[0]) == '}') return m;
			expect(s, i, ',');
		}
	}

	private static String string(String s, int[] i) {
		expect(s, i, '"');
		StringBuilder b = new StringBuilder();
		for (int p = i[0];; p++) {
			char c = s.charAt(p);
			if (c == '"') {
				i[0] = skip(s, p + 1);
				return b.toString();
			}
			if (c == '\\') {
				c = s.charAt(++p);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(p + 1, p + 5), 16);
					p += 4;
				} else if ("nrtbf".indexOf(c) >= 0) {
					c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
				}
			}
			b.append(c);
		}
	}

	private static void expect(String s, int[] i, char c) {
		if (s.charAt(i[0]) != c) throw new IllegalArgumentException("expected " + c + " at " + i[0]);
		i[0] = skip(s, i[0] + 1);
	}

	private static int skip(String s, int p) {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		return p;
	}
}
