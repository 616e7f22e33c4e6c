/*
 * Hosts the app's five tabs in a TabHost. Each tab's content is an activity started from an
 * Intent. The bottom RadioGroup switches tabs through onCheckedChanged, and the user tab opens
 * only when the stored user has a non-empty auth token. The user bean is re-read from SharedPrefs
 * on every onResume. A receiver for ACTION_CHANGE_TAB lets other screens select a tab by radio id,
 * or end the process with -1. The back key returns to the home tab, or asks whether to exit when
 * home is already showing.
 */
package cn.dorralin.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.dorralin.Manifest;
import cn.dorralin.R;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.fragment.HomeFragment;
import cn.dorralin.fragment.KnowledgeFragment;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.fragment.MoreFragment;
import cn.dorralin.fragment.UserFragment;
import cn.dorralin.utils.Utility;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Broadcasts with this action carry an int extra "action" holding a radio button id, or -1 to
     * exit.
     */
    public static String ACTION_CHANGE_TAB = "cn.dorralin.activity.tab";
    private RadioGroup group;
    private TabHost tabHost;
    /**
     * Each tag names a tab for setCurrentTabByTag and also serves as that tab's indicator text.
     */
    private String navigation_bar_home = "home";
    private String navigation_bar_lend = "lend";
    private String navigation_bar_user = "user";
    private String navigation_bar_knowledge = "knowledge";
    private String navigation_bar_more = "more";
    public String title;
    /**
     * Refreshed in onResume, so a login or logout on another screen is seen when this activity
     * comes back to the front.
     */
    private UserBean userBean;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CHANGE_TAB)) {
                // A broadcast without the extra falls back to the home tab.
                int index = intent.getIntExtra("action", R.id.radio_home);
                switch (index) {
                    case -1:
                        // -1 ends the whole process at once, without the exit dialog.
                        System.exit(0);
                        break;// 退出
                    case R.id.radio_home:
                        tabHost.setCurrentTabByTag(navigation_bar_home);
                        ((RadioButton) MainActivity.this.findViewById(index)).setChecked(true);
                        break;
                    case R.id.radio_lend:
                        tabHost.setCurrentTabByTag(navigation_bar_lend);
                        ((RadioButton) MainActivity.this.findViewById(index)).setChecked(true);
                        break;
                    case R.id.radio_user:
                        ((RadioButton) MainActivity.this.findViewById(index)).setChecked(true);
                        tabHost.setCurrentTabByTag(navigation_bar_user);
                        break;
                    case R.id.radio_knowledge:
                        ((RadioButton) MainActivity.this.findViewById(index)).setChecked(true);
                        tabHost.setCurrentTabByTag(navigation_bar_knowledge);
                        break;
                    case R.id.radio_more:
                        ((RadioButton) MainActivity.this.findViewById(index)).setChecked(true);
                        tabHost.setCurrentTabByTag(navigation_bar_more);
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        setNavigationBar();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity. Only senders holding the app's own signature permission are heard.
        registerReceiver(mReceiver,new IntentFilter(ACTION_CHANGE_TAB), Manifest.permission.JPUSH_MESSAGE, null);
    }

    private void initView() {
        group = (RadioGroup) findViewById(R.id.bottom_group);
        // setup() must run on a TabHost found by id before setNavigationBar adds tabs.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        group.setOnCheckedChangeListener(this);
        tabHost.setup();
    }

    /**
     * Builds one TabSpec per tag, each with an Intent for its class as content, so TabHost starts
     * that class as an embedded activity. Tabs are added in bottom-bar order, and home is made
     * current.
     */
    private void setNavigationBar() {
        TabHost.TabSpec tab_home = tabHost.newTabSpec(navigation_bar_home);
        TabHost.TabSpec tab_lend = tabHost.newTabSpec(navigation_bar_lend);
        TabHost.TabSpec tab_user = tabHost.newTabSpec(navigation_bar_user);
        TabHost.TabSpec tab_knowledge = tabHost.newTabSpec(navigation_bar_knowledge);
        TabHost.TabSpec tab_more = tabHost.newTabSpec(navigation_bar_more);

        Intent home = new Intent(this, HomeFragment.class);
        Intent lend = new Intent(this, LendFragment.class);
        Intent user = new Intent(this, UserFragment.class);
        Intent knowledge = new Intent(this, KnowledgeFragment.class);
        Intent more = new Intent(this, MoreFragment.class);

        tab_home.setIndicator(navigation_bar_home).setContent(home);
        tab_lend.setIndicator(navigation_bar_lend).setContent(lend);
        tab_user.setIndicator(navigation_bar_user).setContent(user);
        tab_knowledge.setIndicator(navigation_bar_knowledge).setContent(knowledge);
        tab_more.setIndicator(navigation_bar_more).setContent(more);

        tabHost.addTab(tab_home);
        tabHost.addTab(tab_lend);
        tabHost.addTab(tab_user);
        tabHost.addTab(tab_knowledge);
        tabHost.addTab(tab_more);

        // Home is selected at startup to match the initially shown tab.
        tabHost.setCurrentTabByTag(navigation_bar_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_home:
                tabHost.setCurrentTabByTag(navigation_bar_home);
                break;
            case R.id.radio_lend:
                tabHost.setCurrentTabByTag(navigation_bar_lend);
                break;
            case R.id.radio_user:
                // With an empty auth token the tab is not switched: the toast appears and the
                // previous tab keeps showing while the user radio is checked.
                if (TextUtils.isEmpty(userBean.getAuth())) {
                    Utility.showToast(this, "您还没有登录，请先登录");
                } else {
                    tabHost.setCurrentTabByTag(navigation_bar_user);
                }
                break;
            case R.id.radio_knowledge:
                tabHost.setCurrentTabByTag(navigation_bar_knowledge);
                break;
            case R.id.radio_more:
                tabHost.setCurrentTabByTag(navigation_bar_more);
                break;
        }
    }

    @Override
    protected void onResume() {
        SharedPrefs sPrefs = new SharedPrefs();
        // Read before super.onResume, so userBean is current before any later tab switch checks
        // it.
        userBean = sPrefs.getUserInfo(this);
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Only the back key's ACTION_DOWN is handled here; other keys and events go to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // From any other tab, back first returns to home and checks its radio; only from home
            // does it open the exit dialog.
            if (!tabHost.getCurrentTabTag().equals(navigation_bar_home)) {
                tabHost.setCurrentTabByTag(navigation_bar_home);
                ((RadioButton) findViewById(R.id.radio_home)).setChecked(true);
            } else {
                exitDialog();
            }
            // Returning true consumes the back press, so the activity is never finished by it
            // directly.
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_title);
        builder.setMessage(String.format("确定退出%s", getString(R.string.app_name)));
        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming ends the process rather than just finishing this activity.
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver is released when the activity is
        // destroyed.
        unregisterReceiver(mReceiver);
    }
}
