/*
 * Runs the Start test through JUnitCore, prints failure traces and exits with 0 or 1. Start
 * registers ContactsStub and SmsService and reports every sound as lasting 1000 ms. It then sets
 * up MainActivity on a 360 by 640 dp screen, prints texts of the views that are shown with a
 * visible area, and draws the decor view into a PNG.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that starts the app: runs {@link MainActivity} under Robolectric with
 * the contacts provider and SMS service stand-ins registered, prints the visible texts of its screen and saves a
 * screenshot to target/screen.png. Start command: {@code mvn -q test-compile exec:java}.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Start {

        @Test
        public void start() throws Exception {
            Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
            SmsService.install();
            // the phone plays any sound; Robolectric's player needs to be told each lasts a second
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }

        private static void printTexts(View view) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                int id = view.getId();
                String name = id == View.NO_ID || id >>> 24 == 0 ? view.getClass().getSimpleName()
                        : view.getResources().getResourceEntryName(id);
                if (text.length() > 0) {
                    System.out.println(name + ": " + text.getText());
                } else if (text.getHint() != null) {
                    System.out.println(name + " (hint): " + text.getHint());
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
