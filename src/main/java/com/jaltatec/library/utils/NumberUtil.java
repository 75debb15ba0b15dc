/*
 * Extracts a single decimal digit from an int, a float or a numeric string. Strings are parsed
 * with Float.parseFloat, so bad text throws NumberFormatException. getBitN(float) and
 * getBit1Rounded convert floats to int by rounding, while the other float overloads truncate
 * toward zero. Because Java's % keeps the sign, negative input gives negative digits.
 */
package com.jaltatec.library.utils;

import java.util.Locale;

public class NumberUtil {
    /**
     * 获取一个数字的第n位数字
     * @param value
     * @param n
     * @return
     */
    public static int getBitN(String value,int n){
        return getBitN(Float.parseFloat(value),n);
    }
    public static int getBitN(int value,int n){
        // The position n counts from 1 at the ones place. For example, 12345 with n=3 gives 12345
        // % 1000 = 345, then 345 / 100 = 3.
        return (value%(int)Math.pow(10,n))/(int)Math.pow(10,n-1);
    }
    public static int getBitN(float value,int n){
        // Rounds first, so 149.6 with n=1 becomes 150 and gives 0.
        return getBitN(Math.round(value), n);
        
    }    
    public static int getBit10000(String value){
        return getBit10000(Float.parseFloat(value));
    }
    
    public static int getBit10000(int value){
        return getBitN(value,5);
    }
    public static int getBit10000(float value){
        // Truncates instead of rounding: 19999.7 becomes 19999, whose ten-thousands digit is 1.
        return getBit10000((int)value);
    }
    
    
    public static int getBit1000(String value){
        return getBit1000(Float.parseFloat(value));
    }
    
    public static int getBit1000(int value){
        return getBitN(value,4);
    }
    public static int getBit1000(float value){
        return getBit1000((int)value);
    }
    
  
    
    public static int getBit100(String value){
        return getBit100(Float.parseFloat(value));
    }
    public static int getBit100(int value){
       return getBitN(value,3);
        
    }
    public static int getBit100(float value){
        return getBit100((int)value);
    }
    
    
    public static int getBit10(String value){
    	return getBit10(Float.parseFloat(value));
    }
    public static int getBit10(int value){
        // Same as getBitN(value, 2), computed directly.
        return (value%100)/10;
    }
    public static int getBit10(float value){
        return getBit10((int)value);
    }
    public static int getBit1Rounded(String value){
    	return getBit1Rounded(Float.parseFloat(value));
    }
    public static int getBit1(String value){
        return getBit1(Float.parseFloat(value));
    }
    public static int getBit1(int value){
        return value%10;
    }
    public static int getBit1Rounded(float value){
        return getBit1(Math.round(value));
    }
    public static int getBit1Rounded(float value,int remainDigit){
    	// Rounding to remainDigit decimals can carry into the ones place. With 19.96, remainDigit
    	// 1 gives "20.0", so the digit is 0; remainDigit 2 gives "19.96", which truncates to 19,
    	// so the digit is 9.
    	String str=String.format(Locale.US, "%."+remainDigit+"f", value);
    	return getBit1(str);
    }
    public static int getBit1Rounded(String value,int remainDigit){
    	return getBit1Rounded(Float.parseFloat(value), remainDigit);
    }
    public static int getBit1(float value){
        return getBit1((int)value);
    }

    /**
     * 获取小数点后十分位
     * @param value
     * @return
     */
    public static int getBitDigit1Rounded(String value){
    	return getBitDigit1Rounded(Float.parseFloat(value));
    }
    public static int getBitDigit1Rounded(float value){
    	// Takes the last character of the one-decimal text, so carries show: 1.96 formats as "2.0"
    	// and gives 0.
    	String str= String.format("%.1f",value);
    	return Integer.parseInt(str.substring(str.length()-1));
    }
    public static int getBitDigit1(float value){
        // Truncates instead of rounding: 3.47 becomes 34.7, then 34, giving 4.
        return (int)(10.0f*value)%10;
        
    }
    public static int getBitDigit1(String value){
    	return getBitDigit1(Float.parseFloat(value));
    }
    public static void main(String[] args){
    	// Prints 1.99 formatted to one decimal, which rounds up to 2.0.
    	System.out.println(String.format("%.1f", 1.99));
    }
}
