/*
 * Runs the app's launcher screen against the test server and reports what it shows. The manifest
 * is asked for the launcher activity, which is built and set up. The main looper is then idled in
 * short steps for about a second, so the first replies land. After that the decor view is walked
 * for a text dump and drawn at a fixed 1080 by 1920 into a PNG; the class's native graphics mode
 * is what makes that drawing produce real pixels.
 */
package com.zh.tszj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): the stand-in server, then the manifest's launcher activity under
 * Robolectric; prints what the screen shows and saves its picture as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match only; if the manifest declared no launcher, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // waitFor with an always-true condition idles the main looper once and returns at once, so
        // each pass is one idle plus 25 ms: 40 passes give OkHttp's thread roughly one second to
        // answer.
        for (int i = 0; i < 40; i++) { // lets the first replies and images arrive
            waitFor(() -> true);
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "  ");
        // No real window lays this decor view out, so it is measured and laid out by hand at phone
        // size before drawing; without this it would draw at size zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless and ignores the quality argument; the path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Prints the tree depth first. A view that is not VISIBLE returns before the recursion, so its
     * whole subtree is skipped. Views without an id (NO_ID is -1) get an empty name. A TextView
     * with text prints its class, name and text; any other view prints only when named; each level
     * adds two spaces, so a root child prints with four.
     */
    private static void print(View view, String indent) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (!name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
