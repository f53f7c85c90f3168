/*
 * Static helpers used across the app: they parse and format "yyyy-MM-dd HH:mm:ss" times and
 * relative list timestamps, read screen size, density, device ids and package versions, and build
 * fixed paths under external storage. They also check email syntax, check whether a service is
 * running, and convert between LockCustomer and LockCustomer2. The class keeps no state, and each
 * call works only on its arguments and system services. The time helpers chain: newstimestyle
 * parses through timestr2timestamp, which falls back to the current time, so bad input silently
 * becomes "now" instead of failing.
 */
package com.hs.weimob.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	/**
	 * Only null and the zero-length string count as empty; a whitespace string such as " " is
	 * treated as non-empty.
	 */
	public static boolean isEmpty(String str)
	{
		boolean tag=false;
		if(str==null||str.equals(""))
		{
			tag=true;
		}
		return tag;
	}
	//将时间字符串（“yyyy-MM-dd HH:mm:ss”）转换成时间戳
	public static long timestr2timestamp(String timestr)
	{
		// Starts from the current time, so null, empty or unparsable input returns now; a
		// ParseException is only printed and never reaches the caller.
		long timestamp=System.currentTimeMillis();
		if(!Util.isEmpty(timestr))
		{
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					timestamp=dateFormat.parse(timestr).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}			
		}
		
		return timestamp;
	}
	/**
	 * Keeps only the yyyy-MM-dd part of a full time string and drops the time. Empty input gives
	 * "", while an unparsable string gives today's date because timestr2timestamp falls back to
	 * now.
	 */
	public static String newstimestyle(String timestr)
	{
		String return_string="";
		if(!Util.isEmpty(timestr))
		{
			long timestamp=timestr2timestamp(timestr);
			SimpleDateFormat dateFormat_other=new SimpleDateFormat("yyyy-MM-dd");
			return_string=dateFormat_other.format(new Date(timestamp));
		}
		return return_string;
	}
	/**
	 * Inverse of timestr2timestamp at one-second precision: the milliseconds are dropped from the
	 * output. It produces the same format as getTimeString.
	 */
	public static String normaltimestr(long timestamp)
	{
		SimpleDateFormat dateFormat_other=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat_other.format(new Date(timestamp));
	}
	public static String timestamp2str(long timestamp)
	{
		long now=System.currentTimeMillis();
		long distance=now-timestamp;
		SimpleDateFormat dateFormat_today=new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormat_other=new SimpleDateFormat("MM-dd HH:mm");
		// Builds today's local midnight by setting the year, month and day to today's values and
		// the hour, minute, second and millisecond to zero; times after it show as HH:mm only.
		GregorianCalendar gc=new GregorianCalendar();
		gc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		gc.set(Calendar.MILLISECOND, 0);
		long zero_timestamp=gc.getTimeInMillis();
		String return_string;
		// The test is strictly greater, so a timestamp exactly at midnight takes the MM-dd HH:mm
		// branch. For example, a time today at 09:05 gives "09:05", and one from yesterday at
		// 23:50 gives its month and day plus "23:50".
		if(timestamp-zero_timestamp>0)
		{
			return_string=dateFormat_today.format(new Date(timestamp));
		}
		else
		{
			return_string=dateFormat_other.format(new Date(timestamp));
		}
		// Checked last so it overrides both formats. Anything under 60000 ms old becomes the fixed
		// label, and so does a timestamp later than now, because its distance is negative.
		if(distance<1*60*1000)
		{
			return_string="刚刚";
		}
		return return_string;
	}
	public static void exit(Context context)
	{
	}
	/**
	 * Reads the default display's metrics in pixels; the Activity is needed for its window
	 * manager.
	 */
	public static int getScreenWidth(Activity context)
	{
		int return_width=0;
		DisplayMetrics dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return_width=dm.widthPixels;
		return return_width;
	}
	public static int getScreenHeight(Activity context)
	{
		int return_height=0;
		DisplayMetrics dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return_height=dm.heightPixels;
		return return_height;
	}
	public static String getDeviceID(Context context)
	{
		String device_id="";
		// Asks the telephony system service for the device identifier and returns it as given.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        device_id=tm.getDeviceId();
        return device_id;
	}
	public static String getAndroidId(Context context)
	{
		String andound_id=android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		// Falls back to the telephony device id when the secure ANDROID_ID setting is null or
		// empty.
		if(isEmpty(andound_id))
		{
			andound_id=Util.getDeviceID(context);
		}
		return andound_id;
	}
	/**
	 * Returns a fixed string, independent of the package versionName that getVersionName reads.
	 */
	public static String getAppVersion()
	{
		return "1.1.2";
	}
	/**
	 * Copies each listed property one by one through getters and setters. A field added to both
	 * entity types must be added here and in lockCustomer, or it is lost in conversion.
	 */
	public static LockCustomer2 lockCustomer_2(LockCustomer item)
	{
		LockCustomer2 lockCustomer2=new LockCustomer2();
		lockCustomer2.setId(item.getId());
		lockCustomer2.setAid(item.getAid());
		lockCustomer2.setOpenid(item.getOpenid());
		lockCustomer2.setNickname(item.getNickname());
		lockCustomer2.setSex(item.getSex());
		lockCustomer2.setCity(item.getCity());
		lockCustomer2.setCountry(item.getCountry());
		lockCustomer2.setProvince(item.getProvince());
		lockCustomer2.setLanguage(item.getLanguage());
		lockCustomer2.setHeadimageurl(item.getHeadimageurl());
		lockCustomer2.setSubscribetime(item.getSubscribetime());
		lockCustomer2.setLastmsg(item.getLastmsg());
		lockCustomer2.setIslock(item.isIslock());
		lockCustomer2.setLocktime(item.getLocktime());
		lockCustomer2.setUsreply(item.isUsreply());
		lockCustomer2.setReplytime(item.getReplytime());
		lockCustomer2.setIsdel(item.isIsdel());
		lockCustomer2.setFristaddtime(item.getFristaddtime());
		lockCustomer2.setLastaddtime(item.getLastaddtime());
		lockCustomer2.setMsgtime(item.getMsgtime());
		lockCustomer2.setWeimobid(item.getWeimobid());
		lockCustomer2.setMarkname(item.getMarkname());
		lockCustomer2.setMark(item.getMark());
		lockCustomer2.setChannel(item.getChannel());
		lockCustomer2.setAddress(item.getAddress());
		lockCustomer2.setAddtime(item.getAddtime());
		lockCustomer2.setVip(item.getVip());
		lockCustomer2.setNewmsgsize(item.getNewmsgsize());
		lockCustomer2.setFlag(item.getFlag());
		lockCustomer2.setFlagmark(item.getFlagmark());
		lockCustomer2.setIscomplete(item.isIscomplete());
		return lockCustomer2;
	}
	/** The index of the customer with this openid in the list, or -1. */
	public static int position(List<LockCustomer> list, String openid) {
		// Linear scan that returns the first match. Every element's openid must be non-null, since
		// equals is called on it.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getOpenid().equals(openid)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Reverse of lockCustomer_2 with the same property list, so a round trip carries only those
	 * properties.
	 */
	public static LockCustomer lockCustomer(LockCustomer2 item)
	{
		LockCustomer lockCustomer = new LockCustomer();
		lockCustomer.setId(item.getId());
		lockCustomer.setAid(item.getAid());
		lockCustomer.setOpenid(item.getOpenid());
		lockCustomer.setNickname(item.getNickname());
		lockCustomer.setSex(item.getSex());
		lockCustomer.setCity(item.getCity());
		lockCustomer.setCountry(item.getCountry());
		lockCustomer.setProvince(item.getProvince());
		lockCustomer.setLanguage(item.getLanguage());
		lockCustomer.setHeadimageurl(item.getHeadimageurl());
		lockCustomer.setSubscribetime(item.getSubscribetime());
		lockCustomer.setLastmsg(item.getLastmsg());
		lockCustomer.setIslock(item.isIslock());
		lockCustomer.setLocktime(item.getLocktime());
		lockCustomer.setUsreply(item.isUsreply());
		lockCustomer.setReplytime(item.getReplytime());
		lockCustomer.setIsdel(item.isIsdel());
		lockCustomer.setFristaddtime(item.getFristaddtime());
		lockCustomer.setLastaddtime(item.getLastaddtime());
		lockCustomer.setMsgtime(item.getMsgtime());
		lockCustomer.setWeimobid(item.getWeimobid());
		lockCustomer.setMarkname(item.getMarkname());
		lockCustomer.setMark(item.getMark());
		lockCustomer.setChannel(item.getChannel());
		lockCustomer.setAddress(item.getAddress());
		lockCustomer.setAddtime(item.getAddtime());
		lockCustomer.setVip(item.getVip());
		lockCustomer.setNewmsgsize(item.getNewmsgsize());
		lockCustomer.setFlag(item.getFlag());
		lockCustomer.setFlagmark(item.getFlagmark());
		lockCustomer.setIscomplete(item.isIscomplete());
		return lockCustomer;
	}
	public static boolean emailFormat(String email)
	{
		boolean tag = true;
		final String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
		tag = false;
		}
		return tag;
	}
	public static int dpToPx(Resources res,int dp)
	{
		// applyDimension scales the value by the display density, and the cast truncates the
		// result: at density 1.5, 15dp gives 22.5, which is returned as 22.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
	public static String getTimeString(long timestamp)
	{
		DateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(timestamp));
	}
	public static String getCrashFile()
	{
		// Appending "" turns the storage root File into its path string. The crash, image and
		// logcat paths all sit under a weimob folder at that root.
		String root_path=Environment.getExternalStorageDirectory()+"";
		String return_str=root_path+"/weimob/crash/crashlog.text";
		return return_str;
	}
	public static String getImagesDir()
	{
		String root_path=Environment.getExternalStorageDirectory()+"";
		String return_str=root_path+"/weimob/images/";
		return return_str;
	}
	public static String getShateImageName()
	{
		String return_str="share.jpg";
		return return_str;
	}
	public static String getLogcatDir()
	{
		String root_path=Environment.getExternalStorageDirectory()+"";
		String return_str=root_path+"/weimob/logcat/";
		return return_str;
	}
	public static String getShareFile()
	{
		String root_path=Environment.getExternalStorageDirectory()+"";
		// Built from the images folder and getShateImageName, so changing either of them changes
		// this path.
		String return_str=root_path+"/weimob/images/"+Util.getShateImageName();
		return return_str;
	}
	/**
	 * Returns "" when the package lookup fails; the exception is only printed.
	 */
	public static String getVersionName(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String versionName="";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packInfo!=null)
		{
			versionName = packInfo.versionName;
		}
		return versionName;
	}
	public static int getVersionCode(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		// Stays -1 when the package info cannot be read.
		int version=-1;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packInfo!=null)
		{
			version=packInfo.versionCode;
		}
		return version;
	}
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
		= activityManager.getRunningServices(30);
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
			// Compares the fully qualified class name exactly and stops at the first match.
			if (serviceList.get(i).service.getClassName().equals(className)==true)
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
