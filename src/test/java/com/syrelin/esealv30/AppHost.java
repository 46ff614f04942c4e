package com.syrelin.esealv30;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.time.Duration;

import backend.SealServer;

/**
 * The app's host for the README's start command (not one of the tests): brings up the backend
 * replacement from stubs/ at the app's default address, launches the manifest's launcher activity
 * as Android would, starts each activity that the app starts, and prints what the screen shows
 * whenever it changes, until the screen has been still for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private String shown = "";
    private long stillUntil;

    @Test
    public void launch() throws Exception {
        HttpServer backend = new SealServer(Paths.get("stubs/server/data")).start(8080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric gives its device no Android ID, which every real device has.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            while (intent != null || System.currentTimeMillis() < stillUntil) {
                if (intent != null) {
                    Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("== " + activity.getSimpleName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).create();
                    screen = controller.get();
                    watch(screen, screen.getWindow().getDecorView());
                    controller.start().postCreate(null).resume().visible();
                }
                // One task at a time, so that each step the screen goes through is seen.
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                if (looper.isIdle()) {
                    looper.idleFor(Duration.ofMillis(50));
                    Thread.sleep(20);
                } else {
                    looper.runOneTask();
                }
                show(screen);
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            backend.stop(0);
        }
    }

    /** Shows the screen again whenever one of its texts changes, even within one run of the looper. */
    private void watch(Activity screen, View view) {
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    show(screen);
                }
            });
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watch(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the screen when it has changed, and waits a few more seconds for the next change. */
    private void show(Activity screen) {
        String showing = texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
        if (!showing.equals(shown)) {
            System.out.print("  --\n" + showing);
            shown = showing;
            stillUntil = System.currentTimeMillis() + 3000;
        }
    }

    /** The text of each shown text view, buttons and fields among them; an empty field shows its hint. */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                out.append("   ").append(shown.replace("\n", " ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
