/*
 * Walks at most five screens from the manifest's launcher intent. For each screen it first waits
 * for the app to move on by itself. Only when the screen stays put does it print the screen and
 * press its first visible button. The walk stops on Now Playing or on a screen with no button, and
 * the final top activity is drawn into a PNG.
 */
package com.evdavo.paranormal;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would: the launcher activity of the manifest, in Robolectric as the
 * host. Each screen the app settles on is printed; where a screen waits for a button press (the
 * welcome screen), the runner presses it. The main screen, Now Playing, is saved as target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.ensureServer();
        final Host host = new Host();
        final Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The activity class is resolved by name from the launcher intent, so the walk starts
        // where the manifest says.
        host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        for (int screen = 0; screen < 5; screen++) {
            final Activity shown = host.top();
            // A screen that replaces itself within the 4000 limit, such as a splash, is skipped
            // without being printed or tapped.
            host.runUntil(() -> host.top() != shown, 4000);
            if (host.top() != shown) {
                continue;
            }
            print(host);
            final Button button = findButton(shown.getWindow().getDecorView());
            // Stops at NowPlayingActivity so that nothing on the main screen is pressed.
            if (button == null || shown.getClass().getSimpleName().equals("NowPlayingActivity")) {
                break;
            }
            System.out.println("[tap] " + button.getText());
            button.performClick();
        }
        save(host.top().getWindow().getDecorView(), "target/screenshot.png");
        System.out.println("[screenshot] target/screenshot.png");
    }

    private static void print(Host host) {
        System.out.println("== " + host.top().getClass().getSimpleName());
        System.out.print(host.screenText());
        for (Notification notification : host.notifications()) {
            System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Depth-first in child order: the first shown Button found is returned, so layout order
     * decides which button gets tapped.
     */
    private static Button findButton(View view) {
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static void save(View view, String path) throws Exception {
        // Each side is at least 1 because createBitmap rejects a zero width or height, which a
        // view that was never laid out would have.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality value of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
