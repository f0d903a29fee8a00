package com.cyvivio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: does what the phone does and no more. It starts the manifest's launcher activity, follows each
 * activity that the app starts, passes through the steps it is given and saves a PNG of each screen to
 * target/screens/. Run by README's command:
 *   mvn test -Dtest=AppStart -Dsteps="wait:1500;tap:privacy_confirm;wait:500;allow;...;tap:btn_login;wait:4000"
 * Steps, separated by ';': tap:&lt;view id name&gt;, type:&lt;view id name&gt;=&lt;text&gt;, allow (the permission
 * prompt's answer), back, wait:&lt;ms&gt;. A tap or text goes to
 * the dialog on top where one shows, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    private Activity current;
    private int shot;

    @Test
    public void start() throws Exception {
        run(System.getProperty("steps", ""));
    }

    /** Starts the app and passes the steps through; returns the activity on screen at the end. */
    public Activity run(String steps) throws Exception {
        try {
            stubserver.StubServer.start();
        } catch (IllegalStateException e) {
            System.out.println("using the stand-in server already running: " + e.getCause());
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        bindServices(app);
        open(new Intent(launch).setClassName(app, launcher));
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("tap:")) {
                find(step.substring(4)).performClick();
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv[1]);
            } else if (step.equals("allow")) {
                // the system's permission prompt: "Allow" for what the activity asked last
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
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
        return current;
    }

    /** As the system does for bindService: creates each of the manifest's services and hands on its binder. */
    private static void bindServices(android.app.Application app) throws Exception {
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES);
        for (android.content.pm.ServiceInfo si : info.services) {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(si.name);
            Intent intent = new Intent(app, cls);
            android.os.IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
        }
    }

    /** The dialog on top of the screen, if one shows. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current) ? d : null;
    }

    /** The view to tap or type into; like a person, waits (up to 10 s) for it to show. */
    private View find(String idName) throws Exception {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = null;
        for (int i = 0; i < 100 && v == null && id != 0; i++) {
            v = dialog() == null ? null : dialog().findViewById(id);
            if (v == null) v = current.findViewById(id);
            if (v == null || !v.isShown()) {
                v = null;
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                settle();
            }
        }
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
        if (dialog() != null) {
            View top = dialog().getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screens/" + String.format("%02d", ++shot) + "_" + current.getClass().getSimpleName() + "_" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out);
    }
}
