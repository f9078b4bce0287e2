/*
 * Shared string constants: the empty string, two ten-entry numeral tables indexed by digit value,
 * and SQL token lists in which SqlStrReplace[i] is the full-width substitute for SqlStrCheck[i],
 * so both arrays must keep equal length and order.
 */
package ww.jcommon.constant;

/**
 * @ClassName JCConstant
 * @Description 字符串见的常用值
 *
 */
public final class JCConstant {
	public final static String Empty = "";
	/**
	 * 金额大写数字
	 */
	public final static String[] MoneyValue = { "零", "壹", "貮", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
	/**
	 * 中文数字
	 */
	public final static String[] ChineseNumbers = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * SQL敏感字符串
	 */
	public static final String[] SqlStrCheck = {"'","%","--",";","EXE","EXECUTE","DECLARE","UPDATE","DELETE","INSERT","SELECT","_"};
	/**
	 * SQL敏感字符串替换值
	 */
	public static final String[] SqlStrReplace = { "＇", "％", "－－", "；", "ＥＸＥＣ", "ＥＸＥＣＵＴＥ",
		"ＤＥＣＬＡＲＥ", "ＵＰＤＡＴＥ", "ＤＥＬＥＴＥ",
		"ＩＮＳＥＲＴ", "ＳＥＬＥＣＴ", "＿" };
}
