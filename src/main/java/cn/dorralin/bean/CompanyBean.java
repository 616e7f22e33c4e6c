/*
 * Holds one company entry as four plain properties with getters and setters and no logic. The int
 * id reads 0 until it is set, and the title, image and domain strings read null until set.
 */
package cn.dorralin.bean;

/**
 * A library company to pick.
 */
public class CompanyBean {

    private int id;
    private String title;
    private String img;
    private String domain;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
