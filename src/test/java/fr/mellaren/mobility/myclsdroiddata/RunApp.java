/*
 * Resolves the launcher activity through the package manager and starts it through Robolectric's
 * lifecycle. It then alternates drawing the window with idling the main looper, so background work
 * can post its results before the last frame is saved. The view tree is then printed depth first,
 * two spaces per level, skipping any view that is not visible together with its children.
 */
package fr.mellaren.mobility.myclsdroiddata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a user does, under Robolectric: the launcher activity that the manifest
 * declares, then a screenshot in target/screen.png and what the screen shows on standard output.
 * Run it with `mvn -B -o test -Dtest=RunApp`, the stubs server running (README).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if no launcher activity is declared for the package; with several, the
        // first one returned is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends android.app.Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class);
        // setup runs create, start, post-create, resume and visible, so the decor view is laid
        // out; createBitmap below needs a non-zero width and height.
        android.app.Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws as the screen would: a drawing asks for the map's tiles, which come on background
        // threads.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of about 100 ms each give the tile threads roughly five seconds to
            // deliver.
            root.draw(new Canvas(bitmap));
            Thread.sleep(100);
            // Advances Robolectric's clock as well as real time, so delayed main-looper messages
            // are due when idle runs them.
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more draw after the last idle, so the saved image includes what that idle delivered.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + ", screenshot: " + file.getAbsolutePath());
        print(root, "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Resource ids are positive; a view with no id or a negative one prints without a name.
        String name = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
