/*
 * String utilities for brace-placeholder formatting, digit-to-Chinese-numeral lookup, delimiter
 * slicing and joining, character-class and regex checks, SQL token substitution, trimming and
 * rounding of money text, and editing of delimiter-separated lists. format fills {n} by argument
 * position and keeps unresolved placeholders verbatim, while formatByName fills placeholders in
 * order of appearance whatever their content. The per-character checks share checkAllChars,
 * selected by an integer type code, and the numeral helpers read the JCConstant tables through
 * JCInteger.charNum2intNum.
 */
package ww.jcommon.datatype;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import ww.jcommon.constant.JCConstant;
import ww.jcommon.regular.JCRegular;

/**
 * @ClassName JCString
 * @Description 字符串的常用操作
 * <p>字符串相关的常量在JCConstant里面</p>
 * 
 */
public final class JCString{

	/**
	 * format方法采用位置参数的方法替换<p/>
	 * <p>模式：{num}:其中num是0开始的一位整型数字<p/>
	 * <em>特别注意：模式用法与format方法不同，其中{}须配对使用</em><p/>
	 * */
	private static String formatPositional(String format, Object... args){
		// check arguments
		if (format == null || format.isEmpty() || args == null){
			System.out.println("format:"+format+",Object..:"+args);
			throw new NullPointerException(format == null ? "format" : "args");
		}
		int length = format.length();
		StringBuffer result = new StringBuffer();
		int index = 0;
		while (index < length){
			char indexChar = format.charAt(index++);
			// 处理右“}”边的字符串
			if (indexChar == '}'
				&&	index < length
				&&	format.charAt(index) == '}')
			{
				result.append('}');
				index++;
				continue;
			}
			if (indexChar == '{'){
				//如果碰到左括号处理  [{]这种模式要变成[{]
				if(index<length&&format.charAt(index)=='{'){
					result.append('{');
					index++;
				}
				
				char indexInt = format.charAt(index);
				char nextChar = index+1<length?format.charAt(index+1):(char)0;
				//这里是不应该匹配任何内容的{开始，即只要是{后面的内容不是表示数字，都有可能是永恒不变的变量，所以直接跳出；
				//如：{test:0,testS:{2,20}},这个模式要可以匹配
				if(!(indexInt>='0'&&indexInt<='9')){
					result.append(indexChar);
					while(index<length){
						indexInt = format.charAt(index);
						if(indexInt=='}'){
							result.append(indexInt);
							break;
						}else{
							result.append(indexInt);
						}
						index++;
					}
					continue;
				}else if(nextChar!='}'){
					//如果是整数，并且后面的字符不是[}]则跳过
					result.append(indexChar);
					continue;
				}
				int iIndex = JCInteger.charNum2intNum(indexInt);
				if (iIndex < args.length)
				{
					result.append(args[iIndex]);
					index++;
					continue;
				}
			}
			// break before {, }
			// for example "{" - format "{{"
			// or "}" - format "}}"
			if (indexChar == '{'|| indexChar == '}'){
				continue;
			}
			result.append(indexChar);
		}
		return result.toString();
	}
	
	/**
	 * format方法采用位置参数的方法替换<p/>
	 * <p>模式：{num}:其中num是0开始的整型数字，不是有效位置的{}内容原样保留<p/>
	 */
	public static String format(String format, Object... args){
		// check arguments
		if (format == null || format.isEmpty() || args == null){
			// A null or empty format, or a null argument array, prints both to standard output and
			// then throws NullPointerException naming "format" or "args".
			System.out.println("format:"+format+",Object..:"+args);
			throw new NullPointerException(format == null ? "format" : "args");
		}
		int length = format.length();
		StringBuffer result = new StringBuffer();
		StringBuffer indexBuffer ;
		boolean isIndex = false;
		int index = 0;
		while (index < length){
			char indexChar = format.charAt(index++);
			if(indexChar=='{'){
				// A '{' needs at least two characters after it; one in the last two positions is
				// copied as is, so "a{}" stays "a{}".
				if(index<(length-1)){
					// A doubled '{' is emitted once and skipped, so "{{0}}" with argument X gives
					// "{X}", with the closing pair handled in the '}' branch.
					if(format.charAt(index)=='{'){
						result.append(indexChar);
						index++;
					}
					indexBuffer = new StringBuffer();
					// Gathers the placeholder text up to but not including the next '}', which the
					// next pass reads; if there is no '}', the rest of the string is gathered.
					while(index<length){
						indexChar = format.charAt(index);
						if(indexChar!='}'){
							indexBuffer.append(indexChar);
						}else{
							break;
						}
						index++;
					}
					isIndex = appendIndexedArg(indexBuffer.toString(), result,args);
					continue;
				}
			}else if (indexChar == '}'){
				// A '}' followed by '}' is copied and the second one is handled on the next pass,
				// so outside a placeholder "a}}b" stays "a}}b".
				if(index<length
					&&format.charAt(index)=='}')
				{
					result.append(indexChar);
					continue;
				}
				else
				{
					// The closing '}' of a replaced placeholder is dropped and isIndex cleared;
					// any other lone '}' is copied. For example, "{0}ab" with X gives "Xab".
					if(isIndex)
					{
						if(!isIndex)
						{
							isIndex=true;
							continue;
						}
						else
						{
							isIndex=false;
							continue;
						}
					}else{
						result.append(indexChar);
						continue;
					}
				}
			}
			result.append(indexChar);
		}
		return result.toString();
	}
	
	/**
	 * Replaces only an all-digit name below args.length, so multi-digit indexes such as {12} work.
	 * Otherwise it writes back '{' and the name, and the caller copies the '}', so {7} with two
	 * arguments stays {7}. A null argument appears as "null".
	 */
	private static boolean appendIndexedArg(String indexName,StringBuffer builder,Object... args){
		if(JCInteger.isDigit(indexName)){
			int indexNum = Integer.parseInt(indexName);
			if(indexNum<args.length){
				builder.append(args[indexNum]);
				return true;
			}
		}
		builder.append('{');
		builder.append(indexName);
		return false;
	}

	/**
	 * formatByName方法按出现顺序依次用参数替换{...}占位符<p/>
	 * <p>占位符里面的名称不参与匹配<p/>
	 * <em>特别注意：模式用法与format方法不同，其中{}须配对使用</em><p/>
	 * */
	public static String formatByName(String format, String... names)
	{
		// The names serve as the argument array, so placeholders take them in order.
		return formatSequential(format, (Object[]) names);
	}

	/**
	 * formatByName方法按出现顺序依次用参数替换{...}占位符<p/>
	 */
	public static String formatByName(String format, Object... args){
		return formatSequential(format, args);
	}

	/**
	 * formatSingle方法用单个参数替换占位符<p/>
	 */
	private static String formatSingle(String format, Object arg){
		return formatSequential(format, new Object[]{arg});
	}

	/**
	 * formatSequential方法按顺序替换占位符
	 */
	private static String formatSequential(String format, Object[] names){
		// check arguments
		if (format == null || format.isEmpty() || names == null){
			throw new NullPointerException(format == null ? "format" : "args");
		}
		int length = format.length();
		int entry = 0;

		StringBuffer result = new StringBuffer();
		int index = 0;
		while (index < length){
			char indexChar = format.charAt(index++);
			// 处理右“}”边的字符串
			if (indexChar == '}'
				&&	(index < length)
				&&	format.charAt(index) == '}')
			{
				// "}}" collapses to a single '}' here, unlike in format.
				result.append('}');
				index++;
				continue;
			}
			if (indexChar == '{')
			{
				//如果碰到左括号处理  [{]这种模式要变成[{]
				if(index<length&&format.charAt(index)=='{'){
					index++;
				}
				indexChar = format.charAt(index);
				// While names remain, the whole placeholder body is replaced by the next name and
				// the scan stops on the '}', which the next pass drops; "{a}-{b}" with X and Y
				// gives "X-Y". Every '{' needs a later '}', otherwise that scan runs past the end
				// and throws StringIndexOutOfBoundsException.
				if (entry < names.length){
					result.append(names[entry]);
					entry++;
					while(format.charAt(index)!='}')index++;
					continue;
				}
				// Once the names run out, the braces are removed and the body is kept, so "{ab}"
				// gives "ab".
				index++;
			}
			// break before {, }
			// for example "{" - format "{{"
			// or "}" - format "}}"
			if (indexChar == '{'|| indexChar == '}'){
				continue;
			}
			result.append(indexChar);
		}
		return result.toString();
	}

	/**
	 * 头码的金额表示<p/>
	 * <p>具体请参照<code>JCConstant.MoneyValue</code>方法<p/>
	 * <p>调用样式：<p/>
	 * <code>num2MoneyValue('1');</code><p/>
	 * 结果值：<font color="red">"壹"</font>
	 */
	public static String num2MoneyValue(char cValue){
		int number = JCInteger.charNum2intNum(cValue);
		// The digit value indexes the table, so '3' gives MoneyValue[3]; non-digits give the empty
		// string.
		return number!=-1?JCConstant.MoneyValue[number]:JCConstant.Empty;
	}

	/**
	 * 将数字转换为中文代表的数字<p/>
	 * <p>具体请参照<code>JCConstant.ChineseNumbers</code>方法<p/>
	 * <p>调用样式：<p/>
	 * <code>num2ChineseNum('3')</code><p/>
	 * 结果值：<font color="red">"三"</font>
	 */
	public static String num2ChineseNum(char cValue){
		int number = JCInteger.charNum2intNum(cValue);
		return number!=-1?JCConstant.ChineseNumbers[number]:JCConstant.Empty;
	}

	/**
	 * 判断字符串是null或者空
	 * @return 是否空字串
	 */
	public static boolean isNullOrEmpty(String szStr){
		return (szStr == null || szStr.length() == 0);
	}

	/**
	 * 计算指定字符在此字符串中出现的次数<p/>
	 */
	public static int findCharNum(String szStr, char ch){
		int num = 0;
		for (int i = 0; i < szStr.length(); i++) {
			if (szStr.charAt(i) == ch) {
				num++;
			}
		}
		return num;
	}
	/**
	 * 已逗号分割连接字符串
	 * @param 指定字符
	 * @param 需要连接的对象（参数）
	 * @return 返回连接的字符串
	 */
	public static String GetJoinCommaString(char c,Object... arrayName){
		StringBuffer joinStr = new StringBuffer();
		int length = arrayName.length;
		for(int k=0;k<length;k++)
		{
			// The separator goes between items only: ('|', a, b, c) gives "a|b|c", and no items
			// give "".
			joinStr.append(arrayName[k]);
			if(length-1 > k){
				joinStr.append(c);
			}
		}
		return joinStr.toString();
	}

	/**
	 * 重置字符串<p/>
	 * @param sourceStr 原始字符串
	 * @param c 分割符号
	 * @param arrayName 待填充字符串
	 * @return String
	 */
	public static String reSetString(String sourceStr,char c,Object... arrayName){
		StringBuffer sbNewString = new StringBuffer();
		// Returns an empty string, not the source, when c is absent or no arguments are given.
		if(sourceStr.indexOf(c) != -1){
			if(arrayName != null && arrayName.length > 0){
				int iIndex = 0;
				for(int k=0;k<sourceStr.length();k++)
				{
					char ch = sourceStr.charAt(k);
					// Each occurrence of c takes the next argument, and occurrences past the last
					// argument vanish, so ("a?b?c?", '?', 1, 2) gives "a1b2c".
					if(ch == c){
						if(iIndex<arrayName.length){
							sbNewString.append(arrayName[iIndex]);
						}
						iIndex++;
					}else{
						sbNewString.append(ch);
					}
				}
			}
		}
		return sbNewString.toString();
	}

	/**
	 * 根据规定的字符得到左边的字符串
	 * <p>处理无效数据</p>
	 * @return 字符串
	 */
	public static String GetLeftString(String strSource, char strTail){
		// Returns the text before the first strTail, or the whole source when strTail is absent:
		// ("ab:cd", ':') gives "ab".
		return (isNullOrEmpty(strSource)) ? JCConstant.Empty : (strSource.indexOf(strTail) < 0 ? strSource : strSource.substring(0, strSource.indexOf(strTail)));
	}

	/**
	 * 根据规定的字符得到右边的字符串
	 * <p>处理无效数据</p>
	 * @return 字符串
	 */
	public static String GetRightString(String strSource, char strTail){
		// indexOf returns -1 when strTail is absent, so the substring starts at 0 and the whole
		// source comes back; ("ab:cd", ':') gives "cd".
		return (isNullOrEmpty(strSource)) ? JCConstant.Empty : strSource.substring(strSource.indexOf(strTail) + 1, strSource.length());
	}

	/**
	 * 根据规定的字符得到中分字符串
	 * <p>处理无效数据</p>
	 * @return 字符串
	 */
	public static String GetCenterString(String strSource, char strTailLeft, char strTailRight){
		// Spans from just after the first left char to just before the last right char: ("a(b)c",
		// '(', ')') gives "b". A missing right char makes end -1, so centerOf returns empty.
		return (isNullOrEmpty(strSource)) ? JCConstant.Empty : centerOf(strSource, strSource.indexOf(strTailLeft)+1, strSource.lastIndexOf(strTailRight));
	}

	private static String centerOf(String strSource, int start, int end){
		return end < start ? JCConstant.Empty : strSource.substring(start, end);
	}
	
	/**
	 * 判断字符串里面的字符是否都是ASCII码
	 * <p/>调用方式  <p/>
	 * <code>boolean isAsciiResult = isAscii("test");</code>/n
	 * 结果：返回true
	 * @param szStr 字符串
	 * @return 是否都是ASCII码
	 */
	public static boolean isAscii(String szStr)
	{
		return checkAllChars(szStr, 1);
	}

	/**
	 * 字符串里面的字符是否是字母
	 * <p/>调用方式<p/>
	 * <code>boolean isAlphaResult = isAlpha("test");</code>/n
	 * 结果：返回true
	 * @param szStr 字符串
	 * @return 是否都是字母
	 */
	public static boolean isAlpha(String szStr)
	{
		return checkAllChars(szStr, 2);
	}

	/**
	 * 字符串里面的字符是否是数字或者是字母
	 * <p/>调用方式<p/>
	 * <code>boolean isAlphaResult = isAlphaOrDigit ("test");</code>/n
	 * 结果：返回true
	 * @param szStr 字符串
	 * @return 是否都是数字或者是字母
	 */
	public static boolean isAlphaOrDigit(String szStr)
	{
		return checkAllChars(szStr, 3);
	}

	/**
	 * szStr 做单个字符检查，该检查规则由checkType规定
	 * <p/>
	 * @param szStr 字符串
	 * @param checkType 1:ASCII码 2:字母 3:字母或数字 4:数字
	 * @return 是否所有字符都符合规则
	 */
	static boolean checkAllChars(String szStr, int checkType)
	{
		boolean bFinalCheck = false;
		if (isNullOrEmpty(szStr) == false)
		{
			int iLength = szStr.length();
			// Scans from the last character backward and returns false at the first failure; null
			// or empty input returns false. An unknown checkType throws only when the string is
			// non-empty, because the switch runs inside the loop.
			while (--iLength >= 0)
			{
				switch (checkType)
				{
				case 1:
					if (isAscii(szStr.charAt(iLength)) == false) return bFinalCheck;
					break;

				case 2:
					if (isAlpha(szStr.charAt(iLength)) == false) return bFinalCheck;
					break;

				case 3:
					if (isAlphaOrDigit(szStr.charAt(iLength)) == false) return bFinalCheck;
					break;

				case 4:
					if (JCInteger.isDigit(szStr.charAt(iLength)) == false) return bFinalCheck;
					break;

				default:
					throw new IllegalArgumentException(format("[{0}]错误的参数", checkType));
				}
			}
			bFinalCheck = true;
		}
		return bFinalCheck;
	}

	//判断char是否是ASCII码
	public static boolean isAscii(char cValue)
	{
		return cValue >= 0 && cValue <= 0x7f;
	}

	//判断char是否是字母
	public static boolean isAlpha(char cValue)
	{
		// Accepts 0x41–0x5A (A–Z) and 0x61–0x7A (a–z); the second test excludes 0x5B–0x60, such as
		// '[' and '_', which the first range would let through.
		return ((cValue >= 0x41) && (cValue <= 0x7a)) && ((cValue <= 0x5a) || (cValue >= 0x61));
	}

	//判断char是否是数字和字母
	public static boolean isAlphaOrDigit(char cValue)
	{
		return isAlpha(cValue) || JCInteger.isDigit(cValue);
	}

	/**
	 * 判断字符串是否都是汉字
	 * <p/>调用方式<p/>
	 * <code>boolean isChineseResult = isChinese ("你好");</code>/n
	 * 结果：返回true
	 * @param szStr 字符串
	 * @return 是否都是中文
	 */
	public static boolean isChinese(String szStr)
	{
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
		boolean isChinese = JCRegular.matcherRegular(pattern, szStr);
		return isChinese;
	}

	/**
	 * 判断电话号码
	 * @param szStr 字符串
	 * @return 是否号码
	 */
	public static boolean isTelephone(String szStr)
	{
		// An optional 2–4 digit prefix, then 3–8 digits, then optional groups of 3–8 and 1–7
		// digits. Each group may be preceded by a hyphen, underscore, full-width hyphen or em
		// dash, so "021-1234567-12" fits.
		Pattern pattern = Pattern.compile("^(\\d{2,4}[-_－—]?)?\\d{3,8}([-_－—]?\\d{3,8})?([-_－—]?\\d{1,7})?$");
		boolean isTel = JCRegular.matcherRegular(pattern, szStr);
		return isTel;
	}

	/**
	 * 判断QQ号码
	 * <p>功能：<p/>
	 * 判断QQ，只能是数字且不能以0开头
	 * @param szStr 字符串
	 * @return 是否qq号码
	 */
	public static boolean isQQ(String szStr)
	{
		// Together, [1-9]* and [1-9] force a first digit of 1–9, so "10001" fits and "0123" does
		// not.
		Pattern pattern = Pattern.compile("^[1-9]*[1-9][0-9]*$");
		boolean isQQ = JCRegular.matcherRegular(pattern, szStr);
		return isQQ;
	}

	/**
	 * 判断用户名
	 * <p>功能：<p/>
	 * 判断用户名，用户名必须以英文开头最短至少为6位字数
	 * @param szStr 字符串
	 * @return 是否用户名
	 */
	public static boolean isUserName(String szStr)
	{
		Pattern pattern = Pattern.compile("[a-zA-Z]\\w{5,15}$");
		boolean isName = JCRegular.matcherRegular(pattern, szStr);
		return isName;
	}

	/**
	 * 处理代替特征串
	 * <p/>
	 * @return String 返回的串
	 */
	public static String SqlReplace(String szStr)
	{
		if (isNullOrEmpty(szStr))
		{
			return JCConstant.Empty;
		}
		else
		{
			// Upper-casing first makes keyword matching case-insensitive, and the result stays
			// upper case. The pairs apply in array order, each as a replaceAll over the running
			// result, so "a'b" becomes "A＇B".
			szStr = szStr.toUpperCase();
			for (int i = 0; i < JCConstant.SqlStrCheck.length; i++)
			{
				szStr = szStr.replaceAll(JCConstant.SqlStrCheck[i], JCConstant.SqlStrReplace[i]);
			}
		}
		return szStr;
	}
	
	/** 字符串连接 */
	public static String Concat(String...strings){
		if(strings.length!=2){
			StringBuilder builder = new StringBuilder();
			for(String item:strings){
				builder.append(item);
			}
			return builder.toString();
		}else{
			return strings[0]+strings[1];
		}
	}

	/**
	 * 小数部分全是0时删除小数部分
	 * @param dtmoney
	 * @return
	 */
	public static String removeMoneyAfterZero(String dtmoney)
	{
		if(dtmoney.indexOf(".")!=-1){
			// split drops trailing empty parts, so "12." yields one part and becomes "12"; "12.00"
			// becomes "12" and "12.50" is unchanged.
			String[] split = dtmoney.split("\\.");
			if(split.length<2||isAllZeros(split[1].trim())){
				dtmoney = split[0];
			}
		}
		return dtmoney;
	}
	
	/**
	 * 删除小数末尾的0
	 * @param dtmoney
	 * @return
	 */
	public static String removeMoneyAfterZeroByCut(String dtmoney)
	{
		if(dtmoney.indexOf(".")!=-1){
			String[] split = dtmoney.split("\\.");
			// A missing fraction is treated as "0". The loop walks back to the last non-zero
			// fraction digit, so "12.340" stops at i = 1 and gives "12.34".
			String dzero = split.length>1?split[1]:"0";
			int i=dzero.length()-1;
			char ch=0;
			for(;i>-1;i--){
				ch = dzero.charAt(i);
				if(ch!='0'){
					break;
				}
			}
			// Here i is 0 or -1. A non-zero first fraction digit keeps one digit ("12.500" gives
			// "12.5"), and an all-zero fraction leaves only the integer part ("12.000" gives
			// "12").
			if(i>0){
				dtmoney = split[0]+"."+dzero.substring(0, i+1);
			}else{
				if(ch!='0'){
					dtmoney = split[0]+"."+dzero.substring(0, i+1);
				}else{
					dtmoney=split[0];
				}
			}
		}
		return dtmoney;
	}

	public static String toMoneyNumber(String value){
		return toMoneyNumber(value,2);
	}

	public static String toMoneyNumber(String value,int length){
		// Parses the text as a double and formats it with length decimals in the default locale,
		// rounding half up; ("3.14159", 2) gives "3.14". Non-numeric text throws
		// NumberFormatException.
		return String.format("%."+length+"f",Double.valueOf(value.trim()));
	}

	public static String bigNumberRounding(String value,int scale){
		// Rounds the exact decimal value half up and avoids exponent notation: ("2.345", 2) gives
		// "2.35" and ("1E+3", 0) gives "1000".
		return new BigDecimal(value).setScale(scale,BigDecimal.ROUND_HALF_UP).toPlainString();
	}
	
	/**
	 * 判断是否全是零
	 * @param ss
	 * @return
	 */
	private static boolean isAllZeros(String ss){
		boolean ret=false;
		for(int i=0;i<ss.length();i++){
			if(ss.charAt(i)!='0'){
				return ret;
			}
		}
		return (ret=true);
	}

	/**
	 * 从字符串集合中删除字符串
	 * @param stringSet
	 * @param item
	 * @param zash
	 * @return
	 */
	public static String delFromStringSet(String stringSet,String item,String zash){
		// Removes one whole element: the entire list if it equals item, otherwise item at the
		// head, at the tail, or at the first delimited middle match; ("a,b,c", "b", ",") gives
		// "a,c". An absent item leaves the list unchanged, and a list with no delimiter is cleared
		// only on an exact match.
		if(stringSet.indexOf(zash)!=-1){
			if(!JCString.isNullOrEmpty(item)){
				if(stringSet.equals(item)){
					stringSet= "";
				}else{
					String startItem = item+zash;
					int index = stringSet.indexOf(startItem);
					if(index==0){
						stringSet = stringSet.substring(index+startItem.length(), stringSet.length());
					}else{
						String endItem = zash+item;
						index = stringSet.indexOf(endItem);
						if(index>-1&&index+endItem.length()==stringSet.length()){
							stringSet = stringSet.substring(0, index);
						}else{
							String side = zash+item+zash;
							index = stringSet.indexOf(side);
							if(index>-1){
								stringSet = stringSet.substring(0, index) + zash + stringSet.substring(index+side.length(), stringSet.length());
							}
						}
					}
				}
			}
		}else{
			if(stringSet.equals(item)){
				stringSet= "";
			}
		}
		return stringSet;
	}

	/**
	 * 字符串类集合的增加操作
	 * @param stringSet 字符串集合（数组）
	 * @param add 字符串
	 * @param limit 集合的限度（集合最大个数）
	 * @param split 集合各字符串之间的分隔符
	 */
	public static String addToStringSet(String stringSet,String add,int limit,String split){
		// An empty or null list returns add alone, with no separator.
		if(!isNullOrEmpty(stringSet)){
			int start = 0;
			int count = 0;
			// Counts separators and cuts the existing list at the (limit-1)-th one, so at most
			// limit elements remain once add is put first; ("b,c,d", "a", 3, ",") gives "a,b,c".
			while((start=stringSet.indexOf(split,start))>-1){
				count++;
				if(count>=limit-1){
					stringSet = stringSet.substring(0, start);
					break;
				}else{
					start++;
				}
			}
			add = add+split+stringSet;
		}
		return add;
	}

}
