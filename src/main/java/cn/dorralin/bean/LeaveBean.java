package cn.dorralin.bean;

/**
 * A leave record, filled by Gson: field names are the reply's keys.
 */
public class LeaveBean {

    private String begintime;
    private String endtime;
    private String days;

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
