// The app's host: Robolectric stands in for the device. It starts the SDK service stand-in, fires
// the launcher intent at ProtocolActivity as a launcher would, follows each activity that the app
// starts, and prints each screen's visible texts and the URL that a game WebView loads.
// Run it with: mvn -B test -Dtest=AppHost    (-Dtaps=同意 taps the buttons named, in order)
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratro.ui4.activity.ProtocolActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        SdkServiceStub.start();
        String taps = System.getProperty("taps", "");
        Deque<String> toTap = new ArrayDeque<>(taps.isEmpty() ? List.of() : Arrays.asList(taps.split(",")));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ProtocolActivity.class.getName());
        while (intent != null) {
            System.out.println("== screen " + intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle(activity);
            List<View> shown = print(activity);
            while (!toTap.isEmpty() && shadowOf(activity).peekNextStartedActivity() == null) {
                String label = toTap.poll();
                View target = shown.stream().filter(v -> v instanceof TextView
                        && label.equals(((TextView) v).getText().toString())).findFirst().orElse(null);
                System.out.println("== tap " + label + (target == null ? ": not on screen" : ""));
                if (target != null) {
                    target.performClick();
                    settle(activity);
                    shown = print(activity);
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs the UI thread until the screen starts another, shows a dialog or 10 s have passed. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()
                    || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
                return;
            }
            Thread.sleep(50);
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
