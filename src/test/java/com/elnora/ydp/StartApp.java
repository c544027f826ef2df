/*
 * Runs one manual launch under Robolectric. It starts the backend with argument 0, stores its API
 * address as the domain, resolves the launcher activity from the package manager and drives it
 * through setup. It prints the visible texts of a showing dialog, or else of the activity window,
 * then writes a PNG screenshot. The backend is stopped in a finally block whether or not any step
 * threw.
 */
package com.elnora.ydp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.soldevel.common.util.MMKVHelper;
import com.elnora.ydp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: Robolectric creates MyApplication and starts the manifest's
 * launcher activity, with the stand-in backend running in-process and the stored "domain" setting
 * pointing at it. Prints the screen it reached and saves a screenshot to target/start-screen.png.
 * Not a test (surefire leaves it out by name); run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start(0);
        try {
            MMKVHelper.putString(Constant.KEY_DOMAIN, BackendServer.getBaseUrl() + "api/");
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // buildActivity needs a Class, so the launcher's class name is loaded reflectively.
            // asSubclass throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

            StringBuilder screen = new StringBuilder("Screen reached: ").append(activity.getClass().getSimpleName());
            // The latest dialog may already be dismissed, so isShowing decides whether the dialog
            // or the activity window is printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append(", showing ").append(dialog.getClass().getSimpleName()).append(':');
                appendTexts(dialog.getWindow().getDecorView(), screen);
            } else {
                appendTexts(activity.getWindow().getDecorView(), screen);
            }
            System.out.println(screen);

            // Relies on the class's native graphics mode so the screenshot holds rendered pixels.
            Bitmap screenshot = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
            File file = new File("target", "start-screen.png");
            // The file is written under "target" relative to the working directory, so that folder
            // must already exist. The stream is closed in finally even if compress throws.
            FileOutputStream out = new FileOutputStream(file);
            try {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            BackendServer.stop();
        }
    }

    /**
     * Walks the tree depth-first and adds each non-empty TextView text on its own indented line. A
     * view that is GONE or INVISIBLE is skipped together with its whole subtree.
     */
    private static void appendTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }
}
