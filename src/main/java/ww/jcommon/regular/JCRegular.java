/*
 * Static wrapper over Matcher.matches, which needs the whole string to match: the pattern \d on
 * "a1" gives false.
 */
package ww.jcommon.regular;

import java.util.regex.Pattern;

/**
 * @ClassName JCRegular
 * @Description 正则匹配
 *
 */
public final class JCRegular {

	/**
	 * 整个字符串是否符合正则，null返回false
	 */
	public static boolean matcherRegular(Pattern pattern, String szStr) {
		if (pattern == null || szStr == null) {
			return false;
		}
		return pattern.matcher(szStr).matches();
	}
}
