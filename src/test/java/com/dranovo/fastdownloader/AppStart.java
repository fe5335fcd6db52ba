/*
 * Launches the app the way the system launcher would, inside Robolectric, with both Vimeo URL
 * properties pointed at a server started by VimeoStubServer, and reports what appears. It prints
 * the application class, the launcher activity, the fragment in R.id.main and the visible
 * controls, then renders the window to a 480x800 PNG. The properties are set before the activity
 * exists because Vimeo reads the API URL on every request. The server is stopped in finally even
 * when a step fails.
 */
package com.dranovo.fastdownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovo.fastdownloader.stub.VimeoStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): resolves the launcher intent in Robolectric, creates that activity (MyApp
 * first) against the Vimeo stand-in, prints what it shows and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VimeoStubServer server = VimeoStubServer.start(0);
        System.setProperty("vimeo.api.url", server.url());
        System.setProperty("vimeo.player.url", server.url());
        try {
            // Limiting the intent to the app's own package makes resolveActivity return this app's
            // launcher activity.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("launcher resolves to: " + info.activityInfo.name);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume until it is visible.
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // The fragment commit from changePage and other posted work, such as image results,
            // only run once the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            View main = activity.findViewById(R.id.main);
            // findFragmentById returns the fragment that changePage placed in R.id.main; if none
            // had been added, it would be null and this line would throw.
            System.out.println("page shown: " + ((android.support.v4.app.FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentById(R.id.main).getClass().getSimpleName());
            System.out.println("controls shown:");
            print(activity.getWindow().getDecorView(), "  ");

            View root = activity.getWindow().getDecorView();
            // Measuring at exactly 480x800 and laying out to the same box fixes the size used by
            // the screenshot and by the printed page area.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if the
            // target folder does not exist there.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath() + " (main page area: " + main.getWidth() + "x" + main.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // An id of 0 or below, such as NO_ID, has no resource name to look up.
        String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither a resource name nor text print nothing, but their children are still
        // visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            // Ids created at runtime have no resource entry and the lookup throws for them; such
            // views then print without a name.
            return "@" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
