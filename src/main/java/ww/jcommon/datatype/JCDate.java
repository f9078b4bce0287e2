/*
 * Date helpers built on Calendar and on shared SimpleDateFormat fields. Each day, month and year
 * shift funnels into calcDate with a Calendar field and a signed amount, and the no-argument
 * overloads apply that shift to the current time. The year-bound strings take the current year in
 * yyyy form and append a fixed month-day suffix.
 */
package ww.jcommon.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class JCDate{
    /**
     * These are public, mutable static fields, so reassigning or reconfiguring one affects every
     * caller in the process.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat minusYearFormat = new SimpleDateFormat("yyyy");


    /**
     * 获取当前时间的次日
     * */
    public static Date  nowDateAdd1Day(){
    	return nowDateAdd1Day(new Date());
    }
    
    /**
     * 获取指定时间的次日
     * */
    public static Date  nowDateAdd1Day(Date now){
        return calcDate(now, Calendar.DATE, 1);
    }



    /**
     * 获取当前时间的次月
     */
    public static Date getNowDateAdd1Month(){
    	return getNowDateAdd1Month(new Date());
    }
    
    /**
     * 获取指定时间的次月
     */
    public static Date getNowDateAdd1Month(Date now){
        return calcDate(now, Calendar.MONTH, 1);
    }

    /**
     * 获取当前时间的次年
     */
    public static Date nowDateAdd1Year()
    {
    	return nowDateAdd1Year(new Date());
    }
    
    public static Date nowDateAdd1Year(Date now)
    {
        return calcDate(now, Calendar.YEAR, 1);
    }
    
    public static Date calcDate(Date now,int field,int addValue){
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(now);
  	    // Calendar.add carries overflow into larger fields and clamps the day, so day 31 plus one
  	    // month lands on the last day of a shorter month.
  	    calendar.add(field, addValue);
  	    return calendar.getTime();
    }
    
    
    /**
     * 获取当前时间的前一年
     */
    public static Date nowDateMinus1Year()
    {
    	return nowDateMinus1Year(new Date());
    }
    
    public static Date nowDateMinus1Year(Date now)
    {
        return calcDate(now, Calendar.YEAR, -1);
    }

    public static String getCurrentYearEnd()
    {
        Date date =new Date();
        return minusYearFormat.format(date)+"-12-31";
    }

    public static String getCurrentYearBegin()
    {
        Date date =new Date();
        return minusYearFormat.format(date)+"-01-01";
    }
    
    public static Date toDate(String date) throws ParseException{
    	// Uses the default lenient parsing; text that does not start with a yyyy-MM-dd date throws
    	// ParseException.
    	return dateFormat.parse(date);
    }
}
