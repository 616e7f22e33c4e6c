/*
 * Holds one comment as four strings with plain accessors; CommentAdapter shows username, content
 * and intime as text.
 */
package cn.dorralin.bean;

/**
 * A comment on a book.
 */
public class CommentBean {

    private String username;
    private String content;
    /**
     * Kept as text; CommentAdapter parses it with Float.parseFloat, so it must hold a number when
     * rows are drawn.
     */
    private String star;
    private String intime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }
}
