/*
 * The outer class has no members of its own; only the nested voList, one notice with date-time,
 * title and content text, carries data.
 */
package com.peldania.peldania.my.bean;

/**
 * 消息公告：data 列表的每一项 {dateTime, title, content}
 */
public class MessageTipBean {

    public static class voList {
        private String dateTime;
        private String title;
        private String content;

        public String getDateTime() {
            return dateTime;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
