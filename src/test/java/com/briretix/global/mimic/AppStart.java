package com.briretix.global.mimic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.global.mimic.view.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: the README's start command. Starts the backend stand-in, then the app from its
 * manifest (MimicApplication, then the launcher as a user opens it), lets it load, prints what the
 * screen shows and what the log and monitoring hosts received, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The backend stand-in is up before Robolectric creates MimicApplication, which reports the launch. */
    @BeforeClass
    public static void backendFirst() {
        AppHost.backend();
    }

    @Test
    public void start() throws IOException {
        AppHost.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(() -> false, Long.getLong("start.seconds", 8) * 1000);
        View screen = main.getWindow().getDecorView();
        print(screen, "");
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Images fade in from their first drawing on: draw, let the fade run, draw again.
        screen.draw(new Canvas(shot));
        AppHost.runUntil(() -> false, 1000);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        System.out.println("log host: " + AppHost.backend().logEvents);
        System.out.println("monitoring host: " + AppHost.backend().monitorUploads);
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof android.support.v7.widget.RecyclerView) {
            System.out.println(indent + "[list of " + ((android.support.v7.widget.RecyclerView) view).getAdapter().getItemCount() + " items]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
