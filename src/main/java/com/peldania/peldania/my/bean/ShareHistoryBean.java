package com.peldania.peldania.my.bean;

/**
 * 推荐历史
 */

public class ShareHistoryBean {
}
