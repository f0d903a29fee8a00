package com.cyvivio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: does what the phone does and no more. It starts the manifest's launcher activity, follows each
 * activity that the app starts, passes through the steps it is given and saves a PNG of each screen to
 * target/screens/. Run by README's command:
 *   mvn test -Dtest=AppStart -Dsteps="tap:agree;type:et_account=demo;tap:btn_login;wait:2000"
 * Steps, separated by ';': tap:&lt;view id name&gt;, type:&lt;view id name&gt;=&lt;text&gt;, back, wait:&lt;ms&gt;.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    private Activity current;
    private int shot;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        open(new Intent(launch).setClassName(app, launcher));
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("tap:")) {
                find(step.substring(4)).performClick();
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv[1]);
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("wait:")) {
                long end = System.currentTimeMillis() + Long.parseLong(step.substring(5));
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(100);
                }
            }
            settle();
            save(step.replaceAll("[^A-Za-z0-9_]", "_"));
        }
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = id == 0 ? null : current.findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + current.getClass().getName());
        return v;
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        System.out.println("screen: " + cls.getName());
        settle();
        save("start");
    }

    /** Idles the main looper, then follows an activity that the current one started. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) open(next);
    }

    private void save(String name) throws Exception {
        View decor = current.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        File out = new File("target/screens/" + String.format("%02d", ++shot) + "_" + current.getClass().getSimpleName() + "_" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out);
    }
}
