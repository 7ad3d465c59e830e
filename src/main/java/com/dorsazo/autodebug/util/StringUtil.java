/*
 * Null-tolerant string checks; the equality and containment checks compare trimmed values, and
 * containment first uses isEmpty to reject null or zero-length input.
 */
package com.dorsazo.autodebug.util;

public class StringUtil {

    /**
     * 字符串是否为空
     */
    public static boolean isEmpty(String str){
        synchronized (StringUtil.class) {
            return (str == null || str.length() <= 0);
        }
    }

    /**
     * 检测字符串是否相等
     */
    public static boolean isStrEqual(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null && str2 != null) {
            if (str1.trim().equals(str2.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param string1
     * @param string2
     * @return string1 是否包含string2
     */
    public static boolean isContainer(String string1, String string2) {
        // isEmpty does not trim, so a blank second argument passes here and then matches anything:
        // isContainer("abc", "  ") trims to "" and returns true.
        if(isEmpty(string1) || isEmpty(string2) ){
            return false;
        }
        if(string1.trim().contains(string2.trim())){
            return true;
        }
        return false;
    }
}
