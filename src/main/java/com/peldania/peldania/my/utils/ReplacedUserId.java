/*
 * Replaces every "{userId}" in url, so "/u/{userId}" with "42" gives "/u/42".
 */
package com.peldania.peldania.my.utils;

/**
 * 把接口地址中的 {userId} 换成用户id
 */
public class ReplacedUserId {
    public static String Replaced(String url, String userId) {
        return url.replace("{userId}", userId);
    }
}
