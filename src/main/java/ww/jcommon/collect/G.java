/*
 * Static factories for empty HashSet and HashMap instances with inferred type arguments, plus a
 * test for whether a string array contains a value.
 */
package ww.jcommon.collect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * @ClassName G
 * @Description 集合类的工厂类
 *
 */
public final class G{

	/**
	 * 创建一个新的hashset
	 */
	public static <E> HashSet<E> newSet(){
		return new HashSet<E>();
	}

	public static <K,V> HashMap<K,Set<V>> newHashMapBySet(){
		return new HashMap<K,Set<V>>();
	}

	/**
	 * 创建一个新的hashmap
	 */
	public static <K,V> HashMap<K,V> newHashMap(){
		return new HashMap<K,V>();
	}

	//判断元素是否在数组里
    public static Boolean inArray(String[] list, String value) {
        // Calls item.equals(value), so a null array element throws NullPointerException, while a
        // null value simply matches nothing.
        for (String item : list) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
