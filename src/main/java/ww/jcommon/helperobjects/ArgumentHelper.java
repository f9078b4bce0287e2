/*
 * Static guard in which only null and zero-length strings throw, so a string of spaces such as " "
 * passes.
 */
package ww.jcommon.helperobjects;

/**
 * @ClassName ArgumentHelper
 * @Description 参数检查
 *
 */
public final class ArgumentHelper {

	/**
	 * 参数为null或空字符串时抛出IllegalArgumentException
	 */
	public static void assertNotNullOrEmpty(String argument) {
		if (argument == null || argument.length() == 0) {
			throw new IllegalArgumentException("参数不能为空");
		}
	}
}
