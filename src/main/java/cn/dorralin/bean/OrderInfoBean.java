/*
 * Holds one entry's title, image, url and three count values through plain getters and setters,
 * with no logic.
 */
package cn.dorralin.bean;

/**
 * A book of an order with its counts.
 */
public class OrderInfoBean {

    private String title;
    private String img;
    private String url;
    /**
     * The counts are strings, so any arithmetic needs parsing by the caller, including handling
     * null for a value never set.
     */
    private String clickCount;
    private String lendCount;
    private String selfLendCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getLendCount() {
        return lendCount;
    }

    public void setLendCount(String lendCount) {
        this.lendCount = lendCount;
    }

    public String getSelfLendCount() {
        return selfLendCount;
    }

    public void setSelfLendCount(String selfLendCount) {
        this.selfLendCount = selfLendCount;
    }
}
