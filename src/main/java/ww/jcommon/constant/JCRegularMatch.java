package ww.jcommon.constant;

import java.util.regex.Pattern;

/**
 * @ClassName JCRegularMatch
 * @Description 常用的正则表达式
 *
 */
public final class JCRegularMatch {
	/**
	 * 浮点数（可带正负号，如 -1、2.5、+0.75）
	 */
	public final static Pattern floatNumberPattern = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
}
