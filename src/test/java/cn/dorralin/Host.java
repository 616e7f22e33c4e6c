/*
 * Sets up Robolectric and the xUtils HTTP client for each test and holds the helpers the tests
 * share. startHost rebinds xUtils to this test's application and resets the shared LibraryServer,
 * so no state carries over between tests. login, api and accepted call the server synchronously
 * through x.http(). answer wraps the current manager so that one asynchronous request gets another
 * reply. until drives the main looper and is the wait that toast, dialog and the tests build on;
 * the tab helpers reach tab activities through the ActivityGroup's LocalActivityManager.
 */
package cn.dorralin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpMethod;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

import stubserver.LibraryServer;

/**
 * Host glue shared by the tests and the start: Robolectric stands in for the phone, the stub server for the
 * library's web server. The four shadows let the real LocalActivityManager run the tab activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class, Host.NoSandbox.class})
public abstract class Host {

    // With no @Implementation methods, calls on TabHost reach the framework code rather than a
    // shadow's.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    // isInAndroidSdk is false because this class is not in the public SDK; answering false makes
    // every intent start as a normal activity.
    @Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    protected Application app;
    protected LibraryServer server;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static app and manager lets init bind to this test's application and drops
        // any wrapper that answer() installed in an earlier test.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        ReflectionHelpers.setStaticField(x.Ext.class, "httpManager", null);
        x.Ext.init(app);
        // One server instance serves every test; reset clears what an earlier test stored on it.
        server = LibraryServer.get();
        server.reset();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logs in as LoginActivity does and keeps the user as it does. */
    protected UserBean login(String username, String password) throws Throwable {
        RequestParams params = new RequestParams(app.getString(R.string.url_dologin));
        params.addBodyParameter("username", username);
        // The password is sent as its MD5 hash, as LoginActivity sends it.
        params.addBodyParameter("password", Utility.md5(password));
        DataBeans<UserBean> beans = new JsonFormat().jsonForLogin(x.http().postSync(params, String.class));
        SharedPrefs prefs = new SharedPrefs();
        // Storing the user and company id makes activities created afterwards start as that
        // member.
        prefs.setUserInfo(beans.getT(), app);
        prefs.updateCompanyId(beans.getT().getCompanyid(), app);
        return beans.getT();
    }

    /** A member request sent straight to the server, as the app sends it; the reply's text. */
    protected String api(String query, String auth) throws Throwable {
        // The query is appended as given, so the caller passes it already encoded; the auth goes
        // last.
        return x.http().getSync(new RequestParams(app.getString(R.string.url) + "?" + query + "&auth=" + auth),
                String.class);
    }

    /** Whether the server accepts the auth (url_chkauth). */
    protected boolean accepted(String auth) throws Throwable {
        RequestParams params = new RequestParams(app.getString(R.string.url_chkauth));
        params.addQueryStringParameter("auth", auth);
        // Accepted only if the reply text holds the literal "status":1.
        return x.http().getSync(params, String.class).contains("\"status\":1");
    }

    /**
     * The next request of the app whose address holds the marker gets this reply in place of the server's; with a
     * null reply it fails, as a request does when the server or the network is down.
     */
    public static void answer(String marker, String reply) {
        // The manager current at call time is captured, so two calls chain two wrappers, each with
        // its own one-shot flag.
        HttpManager real = x.http();
        x.Ext.setHttpManager(new HttpManager() {
            // Set on the first matching request, so only that one is changed.
            private boolean used;

            @Override
            public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
                return request(HttpMethod.GET, params, callback);
            }

            @Override
            public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
                return request(HttpMethod.POST, params, callback);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Callback.Cancelable request(HttpMethod method, RequestParams params,
                                                   Callback.CommonCallback<T> callback) {
                // The marker is matched against the whole params text, so "page=2" catches the
                // second page's request wherever that parameter sits.
                if (used || !params.toString().contains(marker)) {
                    return real.request(method, params, callback);
                }
                used = true;
                if (reply == null) {
                    // Even a failing request goes through the real manager, so its callbacks run
                    // on the usual threads; only its first /api becomes /down.
                    params.setUri(params.getUri().replaceFirst("/api", "/down"));
                    return real.request(method, params, callback);
                }
                // The real request is still sent and its result thrown away; on success the given
                // text is handed over as T, which fits only callbacks that expect a String.
                return real.request(method, params, new Callback.CommonCallback<String>() {
                    public void onSuccess(String result) {
                        callback.onSuccess((T) reply);
                    }

                    public void onError(Throwable ex, boolean isOnCallback) {
                        callback.onError(ex, isOnCallback);
                    }

                    public void onCancelled(Callback.CancelledException cex) {
                        callback.onCancelled(cex);
                    }

                    public void onFinished() {
                        callback.onFinished();
                    }
                });
            }

            // Synchronous calls are never changed, so login, api and accepted reach the server as
            // usual.
            @Override
            public <T> T getSync(RequestParams params, Class<T> type) throws Throwable {
                return real.getSync(params, type);
            }

            @Override
            public <T> T postSync(RequestParams params, Class<T> type) throws Throwable {
                return real.postSync(params, type);
            }

            @Override
            public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> type) throws Throwable {
                return real.requestSync(method, params, type);
            }

            @Override
            public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback)
                    throws Throwable {
                return real.requestSync(method, params, callback);
            }
        });
    }

    /** No request of the app is running or waiting. */
    public static boolean netIdle() {
        // Reads xUtils' static HTTP executor by reflection; idle needs no active thread and an
        // empty queue.
        ThreadPoolExecutor pool = ((PriorityExecutor) ReflectionHelpers.getStaticField(HttpTask.class,
                "HTTP_EXECUTOR")).getThreadPoolExecutor();
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Drives the main looper until the condition holds (10 s at most). */
    public static <T> T until(Supplier<T> condition) {
        // The deadline is wall-clock time, so slow background requests count against the 10 s.
        long end = System.currentTimeMillis() + 10000;
        T value = null;
        while (System.currentTimeMillis() < end) {
            // Runs every task posted to the main looper, which is how replies handed over from
            // xUtils' threads reach the activities.
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.get();
            // Boolean false counts as not yet; any other non-null value, such as true, an intent
            // or a dialog, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // The short sleep gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // On timeout the last value comes back, null or false, for the caller to assert on.
        return value;
    }

    /** Waits for the toast and checks it. */
    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The assert after the wait makes a timeout fail with the expected text in the message.
        Assert.assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the dialog that shows this message. */
    public static AlertDialog dialog(String message) {
        AlertDialog dialog = until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog whose message equals the text counts, so an earlier dialog
            // still being the latest is not mistaken for it.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
        });
        Assert.assertNotNull(message, dialog);
        return dialog;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows the activity that the given one started, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        // Consumes the intent, so a second call without a new start returns null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return open((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity running in the main screen's tab. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A tab(Activity main, String tag) {
        // main must be an ActivityGroup; the result is null until the tab with that tag has been
        // started.
        return (A) ((ActivityGroup) main).getLocalActivityManager().getActivity(tag);
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons and edit fields count too, being TextView subclasses; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
