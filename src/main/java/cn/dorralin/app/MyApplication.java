/*
 * x.Ext.init runs in onCreate, before any screen's x.http() or x.image() calls; title is kept only
 * in memory for the life of the process.
 */
package cn.dorralin.app;

import android.app.Application;

import org.xutils.x;

/**
 * 初始化xUtils; title是首页交给借阅页的一次性搜索标题
 */
public class MyApplication extends Application {
    private String title;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
