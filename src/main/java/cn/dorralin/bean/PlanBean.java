/*
 * Holds one plan's id, title and terms through plain getters and setters, with no validation or
 * derived values.
 */
package cn.dorralin.bean;

/**
 * A membership plan offered by a company (registration).
 */
public class PlanBean {

    /**
     * Only id is numeric and reads 0 when unset. Every other field is a string that stays null
     * until set.
     */
    private int id;
    private String title;
    /**
     * Book number, deposit and price are strings passed through unparsed, so callers must parse
     * before comparing amounts.
     */
    private String bookNum;
    private String deposit;
    /**
     * The underscore names carry into the accessor names getLend_level and getLend_times.
     */
    private String lend_level;
    private String lend_times;
    private String price;
    private String times;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getLend_level() {
        return lend_level;
    }

    public void setLend_level(String lend_level) {
        this.lend_level = lend_level;
    }

    public String getLend_times() {
        return lend_times;
    }

    public void setLend_times(String lend_times) {
        this.lend_times = lend_times;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
