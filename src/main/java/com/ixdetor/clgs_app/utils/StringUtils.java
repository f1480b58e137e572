/*
 * Small string conversions: RGB colour strings, two-decimal number text, masking a character
 * range, and dash-separated id lists.
 */
package com.ixdetor.clgs_app.utils;

import android.graphics.Color;

import java.text.DecimalFormat;

public class StringUtils {

	/**
	 * @param bgColor
	 *            30,255,136
	 */
	public static int stringToBgColorInt(String bgColor) {
		// Only the first three parts are used. parseInt does not trim, so "30, 255, 136" throws
		// NumberFormatException, and fewer than three parts throws ArrayIndexOutOfBoundsException.
		String strs[] = bgColor.split(",");
		int bg1 = Integer.parseInt(strs[0]);
		int bg2 = Integer.parseInt(strs[1]);
		int bg3 = Integer.parseInt(strs[2]);
		return Color.rgb(bg1, bg2, bg3);
	}
	
	/**
	 * String转换二位小数 stringToDouble2
	 */
	public static String stringToDoubleTod2(String string) {
		// "3.14159" gives "3.14" and "2" gives "2.00", rounding with DecimalFormat's default
		// HALF_EVEN.
		DecimalFormat df = new DecimalFormat("######0.00");
		double dou = Double.parseDouble(string);
		return df.format(dou);
	}
	
	public static String replaceString(String string,int start,int end,String replaceWord){
		String newString = "";
		try {
			// Each index in [start, end) is replaced by the whole replaceWord, so ("13812345678",
			// 3, 7, "*") gives "138****5678"; a null string returns null.
			for (int i = 0; i <string.length(); i++) {
				String str = string.charAt(i)+"";
				if (start<=i&&i<end) {
					str=replaceWord;
				}
				newString+=str;
			}
		} catch (Exception e) {
			newString = null;
		}
		return newString;
	}
	
	/**
	 * String分割 stringToId
	 * 
	 * <p>
	 * 将"1-2-3"类型字符串转换为[1,2,3]
	 */
	public static int[] stringToId(String string) {
		int ids[];
		String[] split = string.split("-");
		ids = new int[split.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Integer.parseInt(split[i]);
		}
		return ids;
	}
	
}
