/*
 * Static text checks: email format by regular expression, plus emptiness and equality that ignore
 * surrounding whitespace.
 */
package com.jaltatec.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {
//email验证
  /**    
   * 验证邮箱
   * @param email
   * @return
   */
  public static boolean isValidEmail(String email) {
    // Requires a local part from letters, digits and ._%+-, an @, a domain, a dot, and a final
    // part of 2–4 letters. The input is trimmed first.
    String strPattem = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
    Pattern p = Pattern.compile(strPattem);
    Matcher m = p.matcher(email.trim());
    return m.matches();
  }
  
   
  
  public static boolean isEmpty(String str){
    // A null string throws NullPointerException; whitespace-only text counts as empty.
    return "".equals(str.trim());
  }
  public static boolean isEmpty(CharSequence charSeq){
    return isEmpty(charSeq.toString());
  }
  
  public static boolean isEqual(String str1, String str2) {
    // Null arguments raise an exception instead of returning false.
    if (str1 == null || str2 == null) {
      throw new RuntimeException("parameter str1,str2 can't be null");
    }
    return str1.trim().equals(str2.trim());
  }
  
  public static boolean isEqual(CharSequence charSeq1, CharSequence charSeq2) {
       return isEqual(charSeq1.toString(), charSeq2.toString());
  }
  

}
