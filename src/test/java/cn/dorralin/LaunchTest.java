/*
 * Launches SplashActivity with the launcher intent under different server, network and permission
 * states, and checks the next screen, the shortcut broadcast, the stored user and the update
 * prompt. next waits for the splash to start something and consumes that intent; shortcuts counts
 * the install-shortcut broadcasts sent so far in the test. Host grants the splash's three
 * permissions before each test; the permission test denies one and drives PermissionsActivity's
 * lifecycle by hand.
 */
package cn.dorralin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.PermissionsActivity;
import cn.dorralin.activity.SplashActivity;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.service.UpdateService;
import cn.dorralin.utils.Utility;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash's launch paths and the permission request it starts. */
public class LaunchTest extends Host {

    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static SplashActivity launch() {
        return open(SplashActivity.class, launcher());
    }

    /** Name of the screen the activity opens once its work is done. */
    private static String next(Activity from) {
        // until returns the intent as soon as one is started; reading it removes it.
        return until(() -> shadowOf(from).getNextStartedActivity()).getComponent().getClassName();
    }

    private long shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> SHORTCUT.equals(i.getAction())).count();
    }

    @Test
    public void launchOpensLoginThenMain() throws Throwable {
        SplashActivity splash = launch();
        assertEquals(LoginActivity.class.getName(), next(splash));
        // With no stored user the splash goes to login and finishes itself.
        assertTrue(splash.isFinishing());
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> SHORTCUT.equals(i.getAction())).collect(Collectors.toList()).get(0);
        assertEquals("绘本馆", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(SplashActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(
                Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        String auth = login("test", "123456").getAuth();
        assertEquals(MainActivity.class.getName(), next(launch()));
        assertEquals(auth, new SharedPrefs().getUserInfo(app).getAuth());
        // A second launch broadcasts no second shortcut, so the count stays 1, and an auth the
        // server still knows is kept.
        assertEquals(1, shortcuts());
    }

    @Test
    public void noNetworkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the splash toast and finish in onCreate.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Android skips onResume after finish() in onCreate
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).create().get();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(0, shortcuts());
    }

    @Test
    public void staleAuthLogsInAgainAndOffersUpdate() throws Throwable {
        String old = login("reader", "123456").getAuth();
        // After the reset the server no longer knows the old auth; version 9 is then published
        // with its notes and a one-byte package.
        server.reset();
        server.publish(9, "修复了若干问题", new byte[]{1});
        SplashActivity splash = launch();
        // The update dialog shows by the time the splash has logged in again with the stored name
        // and password, so the stored auth is new and the server accepts it.
        AlertDialog dialog = until(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
        String auth = new SharedPrefs().getUserInfo(app).getAuth();
        assertNotEquals(old, auth);
        assertTrue(accepted(auth));
        // OK opens main and starts UpdateService with the package URL and version 9.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        Intent update = shadowOf(splash).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://localhost:18931/apk/9.apk", update.getStringExtra("url"));
        assertEquals(9, update.getIntExtra("version", 0));

        SplashActivity again = launch();
        // The wait skips the first dialog, which is still the latest, until the second launch
        // shows its own.
        AlertDialog second = until(() -> ShadowAlertDialog.getLatestAlertDialog() == dialog
                ? null : ShadowAlertDialog.getLatestAlertDialog());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(again));
        assertNull(shadowOf(again).getNextStartedService());
        assertEquals(auth, new SharedPrefs().getUserInfo(app).getAuth());
    }

    @Test
    public void unknownAuthAndWrongPasswordClearUser() throws Throwable {
        UserBean user = login("test", "123456");
        server.reset();
        // After the reset the auth is unknown and the stored hash no longer matches, so the second
        // login fails.
        user.setPassword(Utility.md5("654321"));
        new SharedPrefs().setUserInfo(user, app);
        assertEquals(LoginActivity.class.getName(), next(launch()));
        UserBean kept = new SharedPrefs().getUserInfo(app);
        // The concatenation is empty only if name, auth and password are all empty strings; any
        // null would read "null".
        assertEquals("", kept.getName() + kept.getAuth() + kept.getPassword());
    }

    @Test
    public void missingPermissionAskedThenQuit() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = launch();
        // The splash asks for the missing permission by starting PermissionsActivity for a result.
        Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Only the first permission is denied; 0 is PERMISSION_GRANTED.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0};

        // denied, then allowed on the settings page
        ActivityController<PermissionsActivity> c = Robolectric.buildActivity(PermissionsActivity.class, ask).setup();
        PermissionsActivity perms = c.get();
        assertArrayEquals(PERMS, shadowOf(perms).getLastRequestedPermission().requestedPermissions);
        // The pause and resume around the result match the system permission dialog covering the
        // activity.
        c.pause();
        perms.onRequestPermissionsResult(0, PERMS, denied);
        c.resume();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.string_help_text), shadowOf(help).getMessage().toString());
        // OK on the help dialog opens the app details settings and keeps the activity open.
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !help.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(perms).getNextStartedActivity().getAction());
        assertFalse(perms.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Coming back from settings with the permission granted finishes with result code 0.
        c.pause().stop().restart().start().resume();
        assertTrue(perms.isFinishing());
        assertEquals(0, shadowOf(perms).getResultCode());

        // denied again: quit gives 1 and the splash closes
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionsActivity quit = open(PermissionsActivity.class, ask);
        quit.onRequestPermissionsResult(0, PERMS, denied);
        // Quit finishes with result code 1; the splash stays open until it receives that result
        // and then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(quit::isFinishing);
        assertEquals(1, shadowOf(quit).getResultCode());
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(ask, 1, null);
        assertTrue(splash.isFinishing());
    }
}
