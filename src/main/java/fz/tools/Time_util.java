/*
 * Builds date and time strings from the local clock, makes serial numbers, and converts or
 * compares date strings in fixed SimpleDateFormat patterns. The padded field getters feed the
 * composite formatters: getFullTime and getHMS are joined for getNowTime, while their one-argument
 * forms drop the separators to build the digit-only start of getSerial. The comparison methods
 * parse their input and a freshly formatted "now" with matching patterns, then divide the
 * millisecond gap down to seconds or days. Parse failures are printed and turned into a default
 * result instead of being thrown.
 */
package fz.tools;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Static helpers over the current local time. Each getter reads the clock on its own Calendar, kept
 * in locals so that threads do not share it, and zero-pads its field to two digits.
 */
public class Time_util {

	public static String getDay(){
	    Calendar time = Calendar.getInstance();
	    int ddd=time.get(Calendar.DATE);
	    String day=ddd+"";
	    if(ddd<10){
	    	day="0"+ddd;
	    }
	    return day;
	}

	public static String getMonth(){	    
	    Calendar time = Calendar.getInstance();
	    // Calendar.MONTH counts from 0, so January reads 0 and becomes "01", and December reads 11
	    // and becomes "12".
	    int ddd=time.get(Calendar.MONTH)+1;
	    String month=ddd+"";
	    if(ddd<10){
	    	month="0"+ddd;
	    }
	    return month;
	}
 
	public static int getYear(){ 
	    return Calendar.getInstance().get(Calendar.YEAR);
	}

	private static String getHour(){	    
	    Calendar time = Calendar.getInstance();
	    int ddd=time.get(Calendar.HOUR_OF_DAY);
	    String hour;
	    if(ddd<10){
	    	hour="0"+ddd;
	    }else{
	    	hour=ddd+"";
	    }
	    return hour;
	}

	private static String getMinutes(){	    
	    Calendar time = Calendar.getInstance();
	    int ddd=time.get(Calendar.MINUTE);
	    String minutes;
	    if(ddd<10){
	    	minutes="0"+ddd;
	    }else{
	    	minutes=ddd+"";
	    }
	    return minutes;
	}
	private static String getSeconds(){	    
	    Calendar time = Calendar.getInstance();
	    int ddd=time.get(Calendar.SECOND);
	    String seconds;
	    if(ddd<10){
	    	seconds="0"+ddd;
	    }else{
	    	seconds=ddd+"";
	    }
	    return seconds;
	}
	private static String getMill(){	    
	    Calendar time = Calendar.getInstance();
	    int ddd=time.get(Calendar.MILLISECOND);
	    String result="";
	    // Pads to three digits over the range 0 to 999: 7 gives "007", 45 gives "045", 450 stays
	    // "450".
	    if(ddd<10){
	    	result="00"+ddd;
	    }else if(ddd>=10 && ddd<100){
	    	result="0"+ddd;
	    }else{
	    	result=ddd+"";
	    }
	
	    return result;
	}
	  public static Timestamp getNowTimestamp() {
		  return new Timestamp(new Date().getTime());
	  }
	  public static String timeFormat(String time ,String timeF){
		  // Input must match yyyy-MM-dd HH:mm exactly; if it does not, the catch leaves time
		  // untouched and the input string is returned as it came in.
		  DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		  // A null or empty pattern falls back to a year-month-day hour-minute pattern with
		  // Chinese unit labels.
		  if(timeF==null||timeF.equals("")){
			  timeF="yyyy年MM月dd日 HH点mm分";
		  }
		  DateFormat df1=new SimpleDateFormat(timeF);
		  try {
			Date dt=df.parse(time);
			
			time=df1.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		  return time;
	  }
	public static Date stringToDate(String str){
		// Null or empty input is swapped for a fixed default timestamp.
		if(str==null||str.equals("")){
			str="2012-12-12 12:12:12";
		}else{
			// A string of at most 11 characters is taken as date-only, such as yyyy-MM-dd with 10
			// characters, and gets midnight appended so that it fits the full pattern.
			if(str.length()<=11){
				str=str+" 00:00:00";
			}
		}
		 DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");;	     
	     Date date =null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays null when the string still fails to parse.
		return date;
	}
	
	
	  //get time to string[yyyy-MM-dd]
	  public static String getFullTime(){
		  return new SimpleDateFormat("yyyy-MM-dd").format(new Date());//一次读时钟，跨零点也是同一天
	  }
	  
	  public static String getYM(String op){
		  if(op==null){
			  op="-";
		  }
		  // op goes between year and month: "" gives the six-digit yyyyMM form, and null gives
		  // yyyy-MM.
		  return getYear()+op+getMonth();
	  }
	  
	  //get time to string[HH:MM:SS]
	  public static String getHMS(){
		 return getHour()+":"+getMinutes()+":"+getSeconds();
	  }
	  
	  //get time to string[yyyy-MM-dd HH:MM:SS]
	  public static String getNowTime(){
		 return getFullTime()+" "+getHMS();
	  }
	
	public static String getHMS(String a){
		 // The argument is ignored; this overload only selects the separator-free HHmmss form.
		 return getHour()+getMinutes()+getSeconds();
	  }
	public static String getFullTime(String a){
		 return getYear()+getMonth()+getDay();
	  }
	public static String getSerial(){
		// Joins yyyyMMdd (8 digits), HHmmss (6), milliseconds (3) and a six-digit random number,
		// so the serial is 23 digits for four-digit years.
		return getFullTime("")+getHMS("")+getMill()+getRandom();
	}
	public static String getJSerial(){
	    	// The serial goes through JiaMi.encryptData, and every "/" in the result is then
	    	// replaced by "A".
	    	String ser=JiaMi.encryptData(getSerial());
	    	ser=ser.replaceAll("/", "A");
	    	return ser;
	}
	private static String getRandom(){
		// Math.random() lies in [0,1), so the sum lies in [100000, 1000000) and the cast yields
		// 100000 to 999999, always six digits.
		int random=(int)(Math.random()*900000+100000);
		return random+"";
	}
    public static String time_last_day(int day){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        // Works in whole seconds: milliseconds are dropped, day*86400 seconds are subtracted, and
        // only the date is formatted, so 0 gives today and 1 gives yesterday.
        long wday=now.getTime()/1000;
        now.setTime((wday-(86400*day))*1000);
        return sdf.format(now);
    }
    public static String time_last(int day){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        long wday=now.getTime()/1000;
        // Same arithmetic as time_last_day but adding, so a positive day moves forward and a
        // negative day moves back.
        now.setTime((wday+(86400*day))*1000);
        return sdf.format(now);
    }
	
    // get [week day ]
	 public static int getWeekDay() {
		Calendar cal = Calendar.getInstance();	
		String date=getFullTime();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date time=null;
		 try {
			time = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(time);
		int week=cal.get(Calendar.DAY_OF_WEEK);	
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 and mapping Sunday's 0 to 7
		// gives Monday=1 through Sunday=7.
		int a=week-1;
		if (a == 0) {
			a =7;
		}	
		return a;
	}
	
	/**
	 ** 判断时间是否在规定时间内
	 **/
	 public static boolean timeCha(String thetime){
		   DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   long time=0;
		   try {  
		      Date d1 = df.parse(thetime);  
		      Date d2 = df.parse(time_last(30)+" 00:00:00"); 
		      long diff = d2.getTime() - d1.getTime();
		      // diff is positive when thetime lies before the limit; for example, 36 hours before
		      // it gives 36 hours, which is 1 day, so the method returns false.
		      long hours = (diff) / (1000 * 60 * 60);
		      time=hours/24;
		   }catch (Exception e){ 
		   		e.printStackTrace();
		   }
		   // Whole days truncate toward zero, so a gap under 24 hours counts as 0 and yields true.
		   // A parse failure also leaves 0. The limit is the start of the day 30 days from today.
		   if(time>0){
			   return false;
		   } 
		   return true;
	 }
	 /**
	  ** 获取与今天相差的秒数（按日期计）
	  **/
	 public static long timeCha_day(String thetime){
		   DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		   long time=0;
		   String full=getFullTime();
		   try {  
		      Date d1 = df.parse(thetime);  
		      Date d2 = df.parse(full); 
		      // Both sides are dates at midnight, so the gap is normally whole days in seconds:
		      // yesterday gives 86400 and tomorrow gives -86400.
		      long diff = d2.getTime() - d1.getTime();
		      time=diff/1000;
		   }catch (Exception e){  
			   System.out.println("转换时间失败:"+e.getMessage());  
		   }
		   // Also 0 when thetime fails to parse, the same as for today's date.
		   return time;
	 }	 
	 /**
	  ** 获取相差秒数
	  **/
	 public static long timeCha_sec(String thetime){
		   //yyyy-MM-dd HH:mm:ss
		   DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   long time=0;
		   try {  
		      Date d1 = df.parse(thetime);  
		      // Now is rebuilt from the formatted clock, so its milliseconds are dropped; the
		      // result is positive when thetime is in the past.
		      Date d2 = df.parse(getFullTime()+" "+getHMS()); 
		      long diff = d2.getTime() - d1.getTime();
		      time=diff/1000;
		   }catch (Exception e){  
			   System.out.println("转换时间失败:"+e.getMessage());  
		   }
		   return time;
	 }	 
	 /**
	  * List到String
	  */
	 public static String listToStr(List lst){
		 // Strips the brackets from List.toString: [a, b] becomes "a, b", and an empty list gives
		 // "".
		 return lst.toString().substring(1, lst.toString().length()-1);
	 }
	 /**
	  * 返回指定范围内不重复的随机整数。
	  */
		  public static List getRandomFW(int _num, int _fw) {
			ArrayList list = new ArrayList();
		    Random rand = new Random();
		    // used marks values already drawn, so the list holds distinct values; _fw must be
		    // positive for nextInt, and _num must not exceed _fw, or the retry loop can never find
		    // a free value.
		    boolean[] used = new boolean[_fw];
		    int num = 0;
		    for (int i = 0; i < _num; i++) {
		      // Draws again until an unused value comes up, so retries grow as the range fills.
		      do {
		        num = rand.nextInt(_fw);
		        System.out.println(num);
		      }
		      while (used[num]);
		      used[num] = true;
		      list.add(num);
		    }
		    System.out.println(list.toString());
		    System.out.println(list.size());
		    return list;
		  }
		  
		  public static void main(String[] args) {
			// Draws 10 distinct values from 0 to 99 and prints each draw and the result.
			getRandomFW(10,100);
		}
}
