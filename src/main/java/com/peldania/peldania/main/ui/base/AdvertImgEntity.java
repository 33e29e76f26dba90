/*
 * Read-only holder for one banner ad's image address, link and page title; clone returns a
 * field-by-field copy, which works because the class implements Cloneable.
 */
package com.peldania.peldania.main.ui.base;

/**
 * 描述：轮播广告（advertBanners 的 data 列表项）
 **/
public class AdvertImgEntity implements Cloneable {
    private String image; //图片地址
    private String url;   //点击打开的网页
    private String title; //网页标题

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public AdvertImgEntity clone() throws CloneNotSupportedException {
        return (AdvertImgEntity) super.clone();
    }
}
