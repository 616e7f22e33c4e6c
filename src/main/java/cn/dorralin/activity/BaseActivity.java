package cn.dorralin.activity;

import android.app.Activity;

/**
 * 所有界面(包括各个标签页)的基类
 */
public class BaseActivity extends Activity {
}
