/*
 * Plain holder for one book's fields, with a getter and setter per field and no logic, so nothing
 * is checked or converted on the way in. Unset fields stay null, except bookid and kucun, which
 * are int and default to 0. imgs is a String array and every other field is a String. The adapters
 * read title, img and summary.
 */
package cn.dorralin.bean;

/**
 * A book as the lists, the detail screen, the packet and favourites, notices and knowledge pages give it.
 */
public class BookInfoBean {

    /**
     * An int, so an unset id reads as 0.
     */
    private int bookid;
    /**
     * Shown as the row or cell heading by both book adapters.
     */
    private String title;
    /**
     * Passed as the image address to x.image().bind by the grid and knowledge adapters.
     */
    private String img;
    private String url;
    private String age;
    private String author;
    private String theme;
    private String press;
    private String zhucong;
    /**
     * An int like bookid, so an unset value reads as 0.
     */
    private int kucun;
    private String clickCount;
    private String tprice;
    /**
     * KnowledgeAdapter shows this in its summary line.
     */
    private String summary;
    private String dangdang_url;
    private String comment_url;
    /**
     * favorite, packet, takeFavorite and takePacket are plain strings with no parsing here.
     */
    private String favorite;
    private String packet;
    private String takeFavorite;
    private String takePacket;
    private String packaging;
    /**
     * The only array field; null until set.
     */
    private String[] imgs;

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getZhucong() {
        return zhucong;
    }

    public void setZhucong(String zhucong) {
        this.zhucong = zhucong;
    }

    public int getKucun() {
        return kucun;
    }

    public void setKucun(int kucun) {
        this.kucun = kucun;
    }

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getTprice() {
        return tprice;
    }

    public void setTprice(String tprice) {
        this.tprice = tprice;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDangdang_url() {
        return dangdang_url;
    }

    public void setDangdang_url(String dangdang_url) {
        this.dangdang_url = dangdang_url;
    }

    public String getComment_url() {
        return comment_url;
    }

    public void setComment_url(String comment_url) {
        this.comment_url = comment_url;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getPacket() {
        return packet;
    }

    public void setPacket(String packet) {
        this.packet = packet;
    }

    public String getTakeFavorite() {
        return takeFavorite;
    }

    public void setTakeFavorite(String takeFavorite) {
        this.takeFavorite = takeFavorite;
    }

    public String getTakePacket() {
        return takePacket;
    }

    public void setTakePacket(String takePacket) {
        this.takePacket = takePacket;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String[] getImgs() {
        return imgs;
    }

    /**
     * Stores the caller's array itself, and getImgs hands back that same array, so a change made
     * through either side is seen by both.
     */
    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }
}
