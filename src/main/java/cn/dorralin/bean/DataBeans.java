/*
 * Generic reply holder that carries status, message, login flag and paging counts beside one
 * payload of type T and a list of T. Everything goes through plain getters and setters, with no
 * checks tying the fields to each other.
 */
package cn.dorralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One server reply: status, msg, login flag, paging, one object (T) and/or a list of them.
 * The list starts empty and the next page starts as "", whatever the status.
 */
public class DataBeans<T> {

    private int status;
    private String msg;
    private int isLogin;
    /**
     * lastPage starts null, unlike nextPage. The two page counts below are ints that read 0 when
     * never set.
     */
    private String lastPage;
    private String nextPage = "";
    private int totalPage;
    private int totalRecords;
    /**
     * The single payload stays null when only the list is filled.
     */
    private T t;
    private List<T> dataList = new ArrayList<T>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public String getLastPage() {
        return lastPage;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list reference outright. Passing null makes getDataList return null, which
     * drops the empty-list default.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
