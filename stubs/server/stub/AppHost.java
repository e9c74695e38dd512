// The app's host: Robolectric stands in for the device. It starts the SDK service stand-in, fires
// the launcher intent at ProtocolActivity as a launcher would, follows each activity that the app
// starts, and prints each screen's visible texts, its toasts and the URL that a game WebView loads.
// Run it with: mvn -B test -Dtest=AppHost    (-Dtaps=同意 taps the buttons named, in order)
// With -Dscreen=<class>[,<class>...] it does a game's part instead: it sets the SDK's login callback
// to print each result, and starts each named SDK screen in turn (a Fragment in a plain Activity),
// moving on when the screen finishes. See README, "The SDK's screens".
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.HttpUtil;
import com.galratro.ui4.activity.ProtocolActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static int toastsShown;
    /** The UI clock's time when the last toast shown is gone (a short toast shows 2 s). */
    private static long toastGone;
    /** The dispatcher of the app's one HTTP client, which tells whether a request is out. */
    private static Dispatcher http;

    @Test
    public void run() throws Exception {
        SdkServiceStub.start();
        Field client = HttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        http = ((OkHttpClient) client.get(HttpUtil.getInstance())).dispatcher();
        Deque<String> toTap = list(System.getProperty("taps", ""));
        Deque<String> toStart = list(System.getProperty("screen", ""));
        boolean screens = !toStart.isEmpty();
        Intent intent = null;
        if (screens) {
            UnionSDK.sLoginInnerCallback = new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse data) {
                    System.out.println("login ok uid=" + data.uid + " account=" + data.account);
                }

                @Override
                public void onFailure(String msg) {
                    System.out.println("login failed: " + msg);
                }
            };
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), ProtocolActivity.class.getName());
        }
        while (intent != null || !toStart.isEmpty()) {
            Activity activity;
            if (intent != null) {
                System.out.println("== screen " + intent.getComponent().getClassName());
                activity = start(intent);
            } else {
                String name = toStart.poll();
                System.out.println("== screen " + name);
                Class<?> type = Class.forName(name);
                if (Fragment.class.isAssignableFrom(type)) {
                    activity = Robolectric.buildActivity(Activity.class).setup().get();
                    activity.getFragmentManager().beginTransaction().add(android.R.id.content,
                            (Fragment) type.getDeclaredConstructor().newInstance()).commitNow();
                } else {
                    activity = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
                }
            }
            toastGone = 0;
            settle(activity, false);
            List<View> shown = print(activity);
            while (!toTap.isEmpty() && !left(activity)) {
                tap(toTap.poll(), shown);
                settle(activity, false);
                shown = print(activity);
            }
            if (screens && !left(activity)) {
                settle(activity, true);
                print(activity);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static Deque<String> list(String items) {
        return new ArrayDeque<>(items.isEmpty() ? List.of() : Arrays.asList(items.split(",")));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Taps the view whose id name or text is item, or, for name=text, types the text into the
     * field with that id name (@sms: the last code that the stand-in service sent).
     */
    private static void tap(String item, List<View> shown) {
        int eq = item.indexOf('=');
        String name = eq < 0 ? item : item.substring(0, eq);
        View target = shown.stream().filter(v -> name.equals(idName(v))).findFirst().orElse(eq >= 0 ? null
                : shown.stream().filter(v -> v instanceof TextView
                        && name.equals(((TextView) v).getText().toString())).findFirst().orElse(null));
        String typed = eq < 0 ? null : item.substring(eq + 1);
        String text = "@sms".equals(typed) ? SdkServiceStub.lastSmsCode : typed;
        System.out.println("== tap " + name + (text == null ? "" : "=" + text)
                + (target == null ? ": not on screen" : ""));
        if (target != null && text == null) {
            target.performClick();
        } else if (target != null) {
            ((TextView) target).setText(text);
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static boolean left(Activity activity) {
        return activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null;
    }

    /**
     * Runs the UI thread, its clock running on with the time, and prints each new toast, until the
     * screen finishes or starts another, or, unless untilLeft, until no request is out, no
     * progress dialog shows and the last toast is gone; at most 10 s.
     */
    private static void settle(Activity activity, boolean untilLeft) throws InterruptedException {
        boolean wasQuiet = false;
        long last = System.nanoTime();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            while (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                toastGone = SystemClock.uptimeMillis() + 2000;
            }
            boolean quiet = !untilLeft && SystemClock.uptimeMillis() >= toastGone
                    && http.runningCallsCount() + http.queuedCallsCount() == 0
                    && ShadowDialog.getShownDialogs().stream()
                            .noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
            if (left(activity) || (quiet && wasQuiet)) {
                return;
            }
            wasQuiet = quiet;
        }
    }

    private static List<View> print(Activity activity) {
        List<View> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), shown);
            }
        }
        for (View view : shown) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            } else if (view instanceof WebView) {
                System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        if (activity.isFinishing()) {
            System.out.println("  (finished)");
        }
        return shown;
    }

    private static void collect(View view, List<View> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        shown.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
