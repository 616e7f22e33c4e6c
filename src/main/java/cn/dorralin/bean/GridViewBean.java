/*
 * GridViewBean describes one cell of a menu grid: a title, a drawable resource id, an optional
 * url, a target object and a login flag. getGridView builds the full menu as a fixed, ordered list
 * of eight new GridViewBean entries. Each target object is either a fragment or an activity
 * instance. The method ignores the fields of the instance it is called on, so any GridViewBean can
 * serve as the factory.
 */
package cn.dorralin.bean;

import cn.dorralin.R;
import cn.dorralin.activity.FavoriteActivity;
import cn.dorralin.activity.LeaveActivity;
import cn.dorralin.activity.NoticeActivity;
import cn.dorralin.activity.OrderActivity;
import cn.dorralin.activity.PacketActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

public class GridViewBean {

    /**
     * Only the contact entry sets a url; every other entry leaves it null.
     */
    private String url;
    private String title;
    /**
     * Holds an R.drawable resource id, not a bitmap.
     */
    private int img;
    /**
     * Typed as Object because it may hold either a fragment or an activity, so readers must check
     * its type before use.
     */
    private Object object;
    /**
     * getGridView sets this to 1 on five entries; the other three never call the setter and keep
     * the int default 0.
     */
    private int isLogin;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Each call returns a new list with new target instances, so the list position is the only
     * stable identifier for an entry.
     */
    public List<GridViewBean> getGridView() {

        List<GridViewBean> dataList = new ArrayList<GridViewBean>();

        //会员信息
        GridViewBean gridViewBean;
        // The fragment and activity targets are made with plain constructors here; nothing is
        // shown or started at this point.
        UserFragment fragment = new UserFragment();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(fragment);
        gridViewBean.setImg(R.drawable.grid_user);
        gridViewBean.setIsLogin(1);
        gridViewBean.setTitle("会员信息");
        dataList.add(gridViewBean);

        //我的订单
        OrderActivity orderActivity = new OrderActivity();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(orderActivity);
        gridViewBean.setImg(R.drawable.grid_order);
        gridViewBean.setIsLogin(1);
        gridViewBean.setTitle("我的订单");
        dataList.add(gridViewBean);

        //我的书包
        PacketActivity packetActivity = new PacketActivity();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(packetActivity);
        gridViewBean.setImg(R.drawable.grid_packet);
        gridViewBean.setIsLogin(1);
        gridViewBean.setTitle("我的书包");
        dataList.add(gridViewBean);

        //我的收藏
        FavoriteActivity favoriteActivity = new FavoriteActivity();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(favoriteActivity);
        gridViewBean.setImg(R.drawable.grid_favorite);
        gridViewBean.setIsLogin(1);
        gridViewBean.setTitle("我的收藏");
        dataList.add(gridViewBean);

        //馆内公告
        NoticeActivity noticeActivity = new NoticeActivity();
        // No setIsLogin call here, so this entry keeps 0, as do the picture-book lending and
        // contact entries.
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(noticeActivity);
        gridViewBean.setImg(R.drawable.grid_search);
        gridViewBean.setTitle("馆内公告");
        dataList.add(gridViewBean);

        //绘本借阅
        LendFragment lendFragment = new LendFragment();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(lendFragment);
        gridViewBean.setImg(R.drawable.grid_topic);
        gridViewBean.setTitle("绘本借阅");
        dataList.add(gridViewBean);

        //会员请假
        LeaveActivity leaveActivity = new LeaveActivity();
        gridViewBean = new GridViewBean();
        gridViewBean.setObject(leaveActivity);
        gridViewBean.setImg(R.drawable.grid_leave);
        gridViewBean.setIsLogin(1);
        gridViewBean.setTitle("会员请假");
        dataList.add(gridViewBean);

        //联系我们
        WebViewActivity webViewActivity = new WebViewActivity();
        gridViewBean = new GridViewBean();
        // The url is set alongside a WebViewActivity target; no other entry pairs a url with its
        // target.
        gridViewBean.setObject(webViewActivity);
        gridViewBean.setUrl("http://www.picturebook.example/index.php?s=/Android/contect");
        gridViewBean.setImg(R.drawable.grid_connect);
        gridViewBean.setTitle("联系我们");
        dataList.add(gridViewBean);

        // Order is member info, orders, packet, favorites, notices, lending, leave, contact.
        return dataList;
    }

}
