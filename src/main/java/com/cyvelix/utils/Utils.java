/*
 * Gathers static helpers: reading a stream into a UTF-8 string or byte array, checking email
 * syntax and image extensions, formatting epoch times and elapsed-time text, showing toasts,
 * measuring the screen, toggling the soft keyboard, checking connectivity and fetching an image on
 * a background thread. The only shared state is the time-unit constants, which getPastTime uses to
 * pick a unit. Most time formatters take seconds and multiply by 1000 before building a Date,
 * while getAllTimeSecond passes its argument straight through as milliseconds.
 */
package com.cyvelix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一些工具类方法
 */
public class Utils {
	/**
	 * 秒
	 */
	public final static long SCOND = 1000;
	/**
	 * 分钟
	 */
	public final static long MINUTE = 1000 * 60;
	/**
	 * 小时
	 */
	public final static long HOUR = 1000 * 60 * 60;
	/**
	 * 天
	 */
	public final static long DAY = 1000 * 60 * 60 * 24;
	
	/**
	 * 将inputStream转换为string类型
	 * 
	 * @param inStream
	 * @return
	 */
	public static String getInputStream(InputStream inStream) {
		if (inStream == null) {
			return null;
		}
		// Lines are appended without their separators, so multi-line text comes back joined as one
		// line.
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inStream, "utf-8"));
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null rather than partial text, so null means either no stream
			// or a failed read.
			return null;
		}
		return sb.toString();
	}

	/**
	 * 是否邮箱
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 将时间转换为 HH:mm 格式显示
	 * 
	 * @param milliseconds
	 *            时间的秒值
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(long milliseconds) {
		// Zero or negative input returns the placeholder without formatting. Otherwise the time is
		// formatted in the device's default time zone.
		if (milliseconds <= 0) {
			return "00:00";
		}
		String hm = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(hm);
		// The argument is seconds: 3600 becomes 3600000 ms before formatting.
		return sdf.format(new Date(milliseconds * 1000));
	}
	
	/**
	 * 格式化时间
	 * @param milliseconds
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateTime(long milliseconds) {
		// Same seconds input and the same placeholder as getAllTime and getAllTimeSecond, but only
		// the date is shown.
		if (milliseconds <= 0) {
			return "0000:00:00";
		}
		String yMd = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(yMd);
		return sdf.format(new Date(milliseconds * 1000));
	}

	/**
	 * Formats seconds as date plus hours and minutes, with the same non-positive placeholder as
	 * getDateTime.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getAllTime(long milliseconds) {
		if (milliseconds <= 0) {
			return "0000:00:00";
		}
		String ymdhm = "yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(ymdhm);
		return sdf.format(new Date(milliseconds * 1000));
	}
	
	/**
	 * Unlike the other formatters, the argument is not multiplied by 1000; SimpleDateFormat.format
	 * accepts a Number and reads it as milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getAllTimeSecond(long milliseconds) {
		if (milliseconds <= 0) {
			return "0000:00:00";
		}
		String ymdhms = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(ymdhms);
		return sdf.format(milliseconds);
	}

	/**
	 * 获取距今已过去的时间描述
	 * @param milliseconds 时间的秒值
	 * @param context
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPastTime(long milliseconds, Context context) {
		// The input is seconds, so it is scaled to ms before subtracting from the current time,
		// giving the age in ms.
		long time = System.currentTimeMillis() - milliseconds * 1000;

		// String resources are looked up by name at run time, so the finder is initialised with
		// this context first.
		ResourceIDFinder.init(context);
		// Each test uses <=, so a boundary value stays in the smaller unit: exactly 60000 ms gives
		// the seconds text with 60. For 90 s ago, time is 90000, which lands in the minutes
		// branch, and 90000/60000 truncates to 1. Future timestamps give a negative time and fall
		// into this first branch.
		if (time <= 1 * SCOND) {
			return context.getString(ResourceIDFinder.getResStringID("just"));
		} else if (time <= 1 * MINUTE) {
			return context.getString(
					ResourceIDFinder.getResStringID("_second"), time / SCOND
							+ "");
		} else if (time <= 1 * HOUR) {
			return context.getString(
					ResourceIDFinder.getResStringID("_minite"), time / MINUTE
							+ "");
		} else if (time <= 1 * DAY) {
			return context.getString(ResourceIDFinder.getResStringID("_hour"),
					time / HOUR + "");
		} else {
			return context.getString(ResourceIDFinder.getResStringID("_day"),
					time / DAY + "");
		}
	}

	/**
	 * Builds a message naming the layout, the id and the kind of view that could not be found.
	 */
	public static void showIDToast(Context context, String type, String id,
			String idtype) {
		CharSequence text = "布局" + type + "中，Id为：" + id + "的" + idtype
				+ "不存在！\n请检查您的代码";
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showMessageToast(Context context, String content) {
		// String concatenation turns a null content into the text "null" instead of throwing.
		CharSequence text = content + "";
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 获取屏幕的宽度
	 * @param context
	 * @return
	 */
	public static int getDisplayWidth(Context context) {
		// Reads the default display's metrics, so the width is in pixels for the current
		// orientation.
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * 显示软键盘
	 * 
	 * @param context
	 * @param editText
	 */
	public static void showSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, in which case nothing is shown.
		if (imm != null) {
			imm.showSoftInput(editText, 0);
		}
	}
	
	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 * @param editText
	 */
	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	/**
	 * 开启线程从网络获取图片
	 * @param url
	 * @param file
	 * @param iv
	 */
	public static void storeFromUrl(final String url, final String file, final ImageView iv) {
		// The fetch runs on a new thread, so the caller returns at once and no network work
		// happens on the calling thread.
		new Thread() {
			
			HttpURLConnection connection;
			InputStream inputStream;
			
			public void run() {
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoInput(true);
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(6 * 1000);
					inputStream = connection.getInputStream();
					
					// Only status 200 is read and decoded; any other status goes straight to
					// cleanup.
					if (connection.getResponseCode() == 200) {
						// 读取图片数据
						byte[] data = Utils.readStream(inputStream);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = data;
						
						if (data != null) {
							Bitmap mIcon = null;
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// The first decode loads the full image so that opts.outWidth and
							// opts.outHeight hold its real size.
							mIcon = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
							if (mIcon != null) {
								float realWidth = opts.outWidth;
								float realHeight = opts.outHeight;
								
								// The sample size is the longer side divided by 100, truncated. An
								// 800x600 image gives 8, so the second decode is about 100x75. A
								// side under 100 gives 0, which is raised to 1.
								int scale = (int) ((realHeight > realWidth) ? realHeight / 100 : realWidth / 100);
								
								if (scale <= 0) {
									scale = 1;
								}
								opts.inSampleSize = scale;
								opts.inJustDecodeBounds = false;
								mIcon = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
							}
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block disconnects and closes the stream whether or not the fetch
					// succeeded.
					if (connection != null) {
						connection.disconnect();
					}
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * 读取流中的数据
	 * 
	 * @param inputStream
	 * @return
	 */
	private static byte[] readStream(InputStream inputStream) {
		// Copies the stream in 1 KB chunks until read returns -1.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns null, which makes storeFromUrl skip decoding.
			return null;
		}
		byte[] data = baos.toByteArray();
		try {
			// This also closes the caller's stream, so the caller must not read from it
			// afterwards.
			inputStream.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 是否为图片
	 * 
	 * @param fileExt
	 * @return
	 */
	public static boolean isImage(String fileExt) {
		// Compares case-insensitively against four extensions given without a leading dot: "PNG"
		// is true, ".png" is false.
		if (fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("png")
				|| fileExt.equalsIgnoreCase("jpg")
				|| fileExt.equalsIgnoreCase("jpeg")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否有有效网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkUable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // Returns true only when an active network exists and reports itself available; no active
	    // network gives false.
	    return info != null ? info.isAvailable():false;
	}
}
