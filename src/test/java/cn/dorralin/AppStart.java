package cn.dorralin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric against the stub server, launched as the launcher launches it,
 * and prints each screen it reaches. With "name password" in start.args it logs in and shows the home tab.
 * README: mvn -q test -Pstart -Dstart.args="test 123456"
 */
public class AppStart extends Host {

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = open(SplashActivity.class, launcher);
        print(splash);
        LoginActivity login = until(() -> follow(splash));
        print(login);
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        if (args.length < 2) {
            return;
        }
        ((EditText) login.findViewById(R.id.et_username)).setText(args[0]);
        ((EditText) login.findViewById(R.id.et_password)).setText(args[1]);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = until(() -> follow(login));
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        if (main == null) {
            return;
        }
        Activity home = tab(main, "home");
        until(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        print(main);
    }
}
