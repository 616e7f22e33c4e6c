/*
 * Tests the app-update path: a newer version is published, accepted from the more tab's version
 * dialog, and downloaded by UpdateService, which the test creates and starts itself from the
 * intent the app sends. The fake package manager gives the installed app one signature and the
 * downloaded file the signature a test chooses. With matching signatures the download ends in an
 * install intent for the file. With a different signature a failure notification shows and no
 * activity starts.
 */
package cn.dorralin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import cn.dorralin.activity.MainActivity;
import cn.dorralin.service.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The update the more tab offers is downloaded, and installed only when signed as the app is. */
public class UpdateTest extends Host {

    /**
     * Two distinct signatures. The app is always given OURS, and the downloaded archive gets
     * whichever one the test passes.
     */
    private static final Signature OURS = new Signature("0a0b0c0d"), OTHERS = new Signature("0d0c0b0a");
    /**
     * Filled from Random seeded with 7 just before publishing, so the bytes on disk can be
     * compared one for one.
     */
    private final byte[] apk = new byte[20000];

    /** The phone's state: storage mounted, the app signed OURS, the downloaded archive signed as given. */
    private File phone(Signature archive) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path the download is expected at: the app's name followed by the version, 9, in
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "9.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{archive};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers the archive's package info for that path, so reading the downloaded file's
        // signatures gives the one passed in.
        pm.setPackageArchiveInfo(file.getPath(), info);
        // Sets the installed app's own signatures to OURS, the value the archive is compared with.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
        return file;
    }

    /** Publishes version 9, accepts it in the more tab and runs the UpdateService the app starts. */
    private NotificationManager update() {
        new Random(7).nextBytes(apk);
        server.publish(9, "新版本", apk);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        Activity more = MoreTest.tabOf(main, R.id.radio_more, "more");
        more.findViewById(R.id.tv_version).performClick();
        // The dialog is found by its text, the info published with the package.
        dialog("新版本").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent start = until(() -> shadowOf(app).getNextStartedService());
        // The app only asks for the service to start. The test runs it here with that intent,
        // using flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        return app.getSystemService(NotificationManager.class);
    }

    private static String shown(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(0);
        // Notification id 0 as "title text", or null once it has been cancelled.
        return n == null ? null : shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText();
    }

    @Test
    public void matchingUpdateIsDownloadedWithProgressAndInstalled() throws Exception {
        File file = phone(OURS);
        NotificationManager nm = update();
        // the last progress notification stays until the main looper hears the download ended
        long end = System.currentTimeMillis() + 10000;
        while (!"下载完成 100%".equals(shown(nm)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("下载完成 100%", shown(nm));
        Intent install = until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        // The installer is opened with ACTION_VIEW on the file's URI and the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The progress notification is gone once installation starts.
        assertNull(shown(nm));
    }

    @Test
    public void updateSignedByOthersIsNotInstalled() {
        phone(OTHERS);
        NotificationManager nm = update();
        // With a different signature the download still finishes, but notification 0 reports
        // failure and nothing is installed.
        assertTrue(until(() -> "绘本馆 下载失败。".equals(shown(nm))));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
