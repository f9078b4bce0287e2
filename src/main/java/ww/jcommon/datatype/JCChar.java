package ww.jcommon.datatype;

/**
 * @ClassName JCChar
 * @Description 字符类型的相关方法处理
 *
 */
public final class JCChar {
	/**
	 * 返回char是否小写
	 * <p>返回的结果会将字母的范围内的ASCII码表示成为<b>true</b>
	 * @param cValue 字符
	 * @return	返回是否小写
	 */
	public static boolean isLower(char cValue){
		return (cValue>0x60)&&(cValue<0x7b);
	}


	/**
	 * 返回char是否大写
	 * <p>返回的结果会将字母的范围内的ASCII码表示成为<b>true</b>
	 * @param cValue 字符
	 * @return	返回是否大写
	 */
	public static boolean isUpper(char cValue)
	{
		return (cValue>0x40)&&(cValue<0x5b);
	}
}
