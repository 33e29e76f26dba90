package com.peldania.peldania.money.bean;

/**
 * 描述：广告横幅类
 **/
    public class AdBanner {
    }
