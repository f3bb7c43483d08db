package eu.cylemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (`bash start`): launches the app from the manifest's launcher activity as a device
 * would, follows each activity that it starts, prints the texts of the screen it lands on and
 * writes target/start.png. Not a test: surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void start() throws Exception {
        Host.sign();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage("eu.cylemex");
        Activity activity = Host.launch(launcher);
        shadowOf(Host.mainLooper()).idleFor(Duration.ofSeconds(6));
        // Screens of the app are followed; the permission dialog is left unanswered.
        Intent next = Host.nextStarted();
        while (next != null) {
            if (next.getComponent() != null) {
                activity = Host.launch(next);
                shadowOf(Host.mainLooper()).idleFor(Duration.ofSeconds(1));
            }
            next = shadowOf(Host.app()).getNextStartedActivity();
        }

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.texts(decor, texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
