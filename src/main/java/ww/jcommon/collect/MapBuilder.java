/*
 * Fluent wrapper over a HashMap whose mutators return the builder for chaining; toString renders
 * the entries as JSON object text in HashMap iteration order. Each entry goes through formatEntry,
 * which picks quoting by value type, and nested MapBuilder or Map values are written with their
 * own toString. map() returns the backing map itself, so edits made through it change the builder.
 */
package ww.jcommon.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ww.jcommon.datatype.JCString;

/**
 * @ClassName MapBuilder
 * @Description Map构造器<br> <p>主要用来格式化JSON</p>
 */
public final class MapBuilder<K, V>
{
	public static <K, V> MapBuilder<K, V> newMapBuilder() {
		return new MapBuilder<K, V>();
	}

	public static <K, V> MapBuilder<K, V> newMapBuilder(Map<K, V> map) {
		return new MapBuilder<K, V>().putAll(map);
	}

	public MapBuilder() {
		backingMap = G.newHashMap();
	}

	public MapBuilder<K, V> putAll(Map<K, V> map) {
		backingMap.putAll(map);
		return this;
	}

	public MapBuilder<K, V> put(K key, V value) {
		backingMap.put(key, value);
		return this;
	}

	public MapBuilder<K, V> remove(K key) {
		backingMap.remove(key);
		return this;
	}

	public V get(K key) {
		return backingMap.get(key);
	}

	public boolean containsKey(K key) {
		return backingMap.containsKey(key);
	}

	public Map<K, V> map() {
		return backingMap;
	}

	/** 将一个键值对格式化成JSON片段 */
	private String formatEntry(Object key, Object value) {
		// Null values, and values whose toString is empty, are written as an empty JSON string,
		// e.g. "k":"",.
		if (value != null && !JCString.isNullOrEmpty(value.toString())) {
			if (value instanceof String) {
				// A string starting with '{' is taken as ready-made JSON and inserted unquoted;
				// any other string is escaped and quoted.
				if (((String) value).charAt(0) == '{')
					return JCString.format("\"{0}\":{1},", key, value);
				return JCString.format("\"{0}\":\"{1}\",", key, escapeJson((String) value));
			}
			if (value instanceof Integer
				|| value instanceof Double
				|| value instanceof Float)
			{
				return JCString.format("\"{0}\":{1},", key, value);
			}
			else if (value instanceof MapBuilder || value instanceof Map)
			{
				return JCString.format("\"{0}\":{1},", key, value);
			}
			else
			{
				// JCString.format turns the doubled braces into single ones, so key k with value v
				// yields "k":{v},.
				return JCString.format("\"{0}\":{{1}},", key, value);
			}
		}else{
			return JCString.format("\"{0}\":\"\",", key);
		}
	}

	/** 转义JSON字符串中的特殊字符 */
	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}

	public void copyValue(K oldKey, K newKey)
    {
        if (backingMap.containsKey(oldKey))
            put(newKey, get(oldKey));
    }

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Set<Map.Entry<K, V>> entrys = backingMap.entrySet();
		Iterator<Map.Entry<K, V>> iterator = entrys.iterator();
		// An empty map renders as an empty string rather than {}.
		if (iterator.hasNext())
		{
			sb.append("{");
			while (iterator.hasNext()) {
				Map.Entry<K, V> entry = iterator.next();
				V value = entry.getValue();
				sb.append(formatEntry(entry.getKey(), value));
			}
			// Drops the trailing comma that every formatEntry fragment ends with.
			sb.setLength(sb.length() - 1);
			sb.append("}");

		}
		return sb.toString();
	}

	private Map<K, V> backingMap;
}
