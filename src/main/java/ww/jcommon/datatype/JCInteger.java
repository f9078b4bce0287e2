/*
 * Integer helpers for ASCII digits: converting and testing a digit character, checking a whole
 * string through JCString.checkAllChars, and adding a digit string to a nullable Integer.
 */
package ww.jcommon.datatype;

import ww.jcommon.constant.JCRegularMatch;
import ww.jcommon.regular.JCRegular;

/**
 * @ClassName JCInteger
 * @Description数字的常用操作
 *
 */
public final class JCInteger {
	/**
	 * char型转换成int型，<br/>空格与非数字都会转成负数
	 */
	public static int charNum2intNum(char cValue){
		// Subtracting 48 maps '0'..'9' to 0..9; for example '7' is 55 and yields 7. Every other
		// char yields -1.
		return (cValue>='0'&&cValue<='9')?cValue-48:-1;
	}

	/**
	 * 判断int 是否为正数
	 * @param iValue
	 * @return
	 */
	public static boolean isPositive(int iValue){
		return iValue>0;
	}

	/**
	 * 判断string 是否数字
	 */
	public static boolean isDigit(String szStr) {
		return JCString.checkAllChars(szStr, 4);
	}

	/**
	 * 判断char 是否数字
	 */
	public static boolean isDigit(char cValue) {
		return (cValue >= 0x30) && (cValue <= 0x39);
	}

    /**
     * 根据字符串类型相加得到一个整型结果
     *
     * @param iFirst
     *            加数一
     * @param strSec
     *            加数二
     * @return iFirst + strSec
     */
    public static int addNumByString(Integer iFirst, String strSec) {
        // Rejects null, empty, signed or decimal text. An all-digit string too large for int
        // passes this check and then throws NumberFormatException in parseInt.
        if (!JCInteger.isDigit(strSec)) {
            throw new IllegalArgumentException(strSec + "不是数值!");
        }
        // A null first addend counts as 0.
        iFirst = (iFirst != null) ? iFirst : 0;
        return iFirst + Integer.parseInt(strSec);
    }

    public static boolean isFloatNumber(String sNumber) {
        return JCRegular.matcherRegular(JCRegularMatch.floatNumberPattern, sNumber);
    }
}
