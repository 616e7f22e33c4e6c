/*
 * Plain holder for one member record: an id, login fields, plan limits, delivery details and
 * lending counters. Each is a private field with a getter and setter and no validation. Only
 * companyid is an int. Every other field is a string, so numeric and time values pass through
 * exactly as given and read null when unset. Nothing links the fields together, so whoever fills
 * one instance decides which of them carry values.
 */
package cn.dorralin.bean;

/**
 * A member: the login reply, the stored login (SharedPrefs) and the member info screen.
 */
public class UserBean {

    private String uid;
    private String title;
    /**
     * companyid reads 0 when never set, which this class cannot tell apart from a real id of 0.
     */
    private int companyid;
    private String name;
    /**
     * The password is held exactly as set; this class does not transform it.
     */
    private String password;
    /**
     * auth is a plain string. Nothing here checks that it is present before a caller uses it.
     */
    private String auth;
    private String intime;
    private String alias;
    /**
     * beginTime and endTime are camelCase, while intime, sendtime and next_sendtime are not. Each
     * accessor follows its own field's spelling, so check the exact name when adding uses.
     */
    private String beginTime;
    private String endTime;
    /**
     * bookNum and lend_booknum are separate fields with different capitalisation, and both hold
     * strings.
     */
    private String bookNum;
    private String lend_level;
    private String times;
    private String lend_times;
    private String phone;
    private String price;
    private String sendtime;
    private String address;
    private String status;
    /**
     * The lend_* counters keep underscores in their accessor names, such as getLend_finish_times.
     * Being strings, they need parsing before any comparison.
     */
    private String lend_finish_times;
    private String lend_overage_times;
    private String next_sendtime;
    private String lend_booknum;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public String getLend_level() {
        return lend_level;
    }

    public void setLend_level(String lend_level) {
        this.lend_level = lend_level;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getLend_times() {
        return lend_times;
    }

    public void setLend_times(String lend_times) {
        this.lend_times = lend_times;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLend_finish_times() {
        return lend_finish_times;
    }

    public void setLend_finish_times(String lend_finish_times) {
        this.lend_finish_times = lend_finish_times;
    }

    public String getLend_overage_times() {
        return lend_overage_times;
    }

    public void setLend_overage_times(String lend_overage_times) {
        this.lend_overage_times = lend_overage_times;
    }

    public String getNext_sendtime() {
        return next_sendtime;
    }

    public void setNext_sendtime(String next_sendtime) {
        this.next_sendtime = next_sendtime;
    }

    public String getLend_booknum() {
        return lend_booknum;
    }

    public void setLend_booknum(String lend_booknum) {
        this.lend_booknum = lend_booknum;
    }
}
