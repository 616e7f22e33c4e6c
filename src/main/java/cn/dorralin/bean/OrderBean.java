/*
 * Plain holder for order data whose dataList is typed as a list of OrderBean itself, so one
 * instance can carry nested entries of the same shape. Getters and setters are its only behaviour,
 * and nothing is parsed or checked.
 */
package cn.dorralin.bean;

import java.util.List;

/**
 * An order, the latest order, or one tracking step of it (dataList).
 */
public class OrderBean {

    private String title;
    private String img;
    private String url;
    /**
     * Price, status and both times are kept as strings exactly as set. Callers that compare or
     * compute with them must parse them first.
     */
    private String price;
    private String status;
    private String createTime;
    private String endTime;
    /**
     * renew is an int that reads 0 when never set. The underscore in renew_url carries into its
     * accessor names, getRenew_url and setRenew_url.
     */
    private int renew;
    private String renew_url;
    /**
     * Unlike the list in DataBeans, this one starts null, so callers must check it before
     * iterating.
     */
    private List<OrderBean> dataList;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRenew() {
        return renew;
    }

    public void setRenew(int renew) {
        this.renew = renew;
    }

    public String getRenew_url() {
        return renew_url;
    }

    public void setRenew_url(String renew_url) {
        this.renew_url = renew_url;
    }

    public List<OrderBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<OrderBean> dataList) {
        this.dataList = dataList;
    }
}
