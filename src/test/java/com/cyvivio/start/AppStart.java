/*
 * Runs the whole app under Robolectric as a scripted phone session: run starts the stub server,
 * binds the manifest's services and launches the launcher activity, and steps then plays each step
 * in turn. launch and settle keep the back stack in stack, moving each Screen through pause, stop,
 * resume and destroy and handing results back to the caller; orient keeps the screen's orientation
 * in step with the top activity and sets current. find, tap, touch and key all work on the window
 * list that windows builds and frame places, and dump and save print and draw the same windows.
 * settle runs after every step, so new starts and finished screens are handled before the next
 * step.
 */
package com.cyvivio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The start: does what the phone does and no more. It starts the manifest's launcher activity, starts each activity
 * that the app asks for where the manifest resolves it (an undeclared one fails the run, as it crashes a phone),
 * with its own copy of the intent, turns the screen for an activity that asks for landscape, keeps the back stack,
 * passes the steps through as a finger and keys would, and saves a PNG of each screen to target/screens/. Run by README's command:
 *   mvn test -Dtest=AppStart -Dsteps="wait:1500;tap:privacy_confirm;wait:500;allow;...;tap:btn_login;wait:4000"
 * Steps, separated by ';': tap:&lt;view id name&gt;, text:&lt;shown text&gt; (taps the view that shows it),
 * type:&lt;view id name, or a field's hint&gt;=&lt;text&gt;, allow (the permission prompt's answer), back, wait:&lt;ms&gt;,
 * dump (prints the texts on the screen). A tap goes to the window on top at that point (dialog, popup, activity), as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /** An activity on the back stack: who started it, with which request code, and whether it is stopped. */
    private static final class Screen {
        /**
         * Built with setup(); later intents come in through newIntent and a turn may recreate the
         * activity, so the activity is always read through activity() and never kept.
         */
        ActivityController<? extends Activity> controller;
        /**
         * The activity that was on top when this one started; settle hands it the result if it is
         * still alive when this one finishes. Null for the first screen.
         */
        Activity caller;
        /**
         * The intent as the caller sent it, not the copy the activity got; it goes back to the
         * caller together with the result.
         */
        Intent intent;
        /**
         * -1 when no result is wanted, as for the launcher start; settle returns a result only
         * when this is 0 or more.
         */
        int requestCode;
        /**
         * Set when an opaque screen was started over this one; windows stops at a stopped screen,
         * and settle restarts it once it is uncovered.
         */
        boolean stopped;

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The back stack, bottom first; its last entry is the top screen.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * The activity on screen, set by orient; null once the last screen has closed, after which
     * steps refuses any further step.
     */
    private Activity current;
    /**
     * Counts the screenshots saved by this instance and gives each file its two-digit prefix.
     */
    private int shot;
    /**
     * How many toasts dump has already reported, so that each dump prints only a newer one.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // With no steps property, the app is only started and its first screens saved.
        run(System.getProperty("steps", ""));
    }

    /** Starts the app and passes the steps through; returns the activity on screen at the end. An earlier run's screens go. */
    public Activity run(String steps) throws Exception {
        // A second start throws IllegalStateException, and the run then uses the server already
        // up.
        try {
            stubserver.StubServer.start();
        } catch (IllegalStateException e) {
            System.out.println("using the stand-in server already running: " + e.getCause());
        }
        // The screens of an earlier run are deleted; listFiles gives null while the folder does
        // not exist yet, and the loop allows for that.
        File[] earlier = new File("target/screens").listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) earlier[i].delete();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Services are bound before the first activity, so an activity that binds in onCreate
        // finds its binder.
        bindServices(app);
        // The launcher is found by action, category and package, not by class; request code -1
        // asks for no result.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), -1);
        // Runs what the launcher posted, including any activity it starts at once.
        settle();
        return steps(steps);
    }

    /** Passes further steps through to the app already started; returns the activity on screen at the end. */
    public Activity steps(String steps) throws Exception {
        for (String each : steps.split(";")) {
            String step = each.trim();
            // Empty pieces, such as the one after a trailing ';', are skipped.
            if (step.isEmpty()) continue;
            if (current == null) throw new IllegalStateException("the app has closed; left: " + step);
            if (step.startsWith("tap:")) {
                // id gives 0 for an unknown name, which matches no view without an id, so find
                // waits out its time and fails.
                tap(find(step, v -> v.getId() == id(step.substring(4))));
            } else if (step.startsWith("text:")) {
                String text = step.substring(5).trim();
                // Both the shown text and the wanted text are trimmed before they are compared.
                tap(find(step, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)));
            } else if (step.startsWith("type:")) {
                // The limit of 2 keeps any '=' in the typed text: type:et_code=a=b types a=b into
                // et_code. A step without '=' fails on the missing second part.
                String[] kv = step.substring(5).split("=", 2);
                // a field without an id is found by the hint that it shows
                ((TextView) find(step, v -> v.getId() == id(kv[0]) || v instanceof EditText && kv[0].equals(String.valueOf(((EditText) v).getHint())))).setText(kv[1]);
            } else if (step.equals("allow")) {
                // the system's permission prompt: "Allow" for what the activity asked last
                ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                // Fails when the activity has asked for nothing, because there is then no request
                // to answer. The permissions are granted before the callback runs, so checks made
                // inside it see them.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission
                // is reported as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            } else if (step.equals("back")) {
                key(KeyEvent.KEYCODE_BACK);
            } else if (step.startsWith("wait:")) {
                // Waits in real time: each round moves the paused main looper on by 100 ms and
                // sleeps 100 ms, so posted delays and background work both move forward. wait:1500
                // takes about 15 rounds.
                long end = System.currentTimeMillis() + Long.parseLong(step.substring(5));
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(100);
                }
            } else if (step.equals("dump")) {
                dump();
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // The stack is brought up to date after every step, before the screenshot is taken.
            settle();
            // The step becomes part of the file name, with each character other than letters,
            // digits and _ replaced: tap:btn_login gives tap_btn_login. Nothing is saved once the
            // app has closed.
            if (current != null) save(step.replaceAll("[^A-Za-z0-9_]", "_"));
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
            // Each service is created and asked for its binder with an explicit intent for its own
            // class.
            android.os.IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            // Only a service that returns a binder is registered for bindService.
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
        }
    }

    /** Starts an activity as Android does: resolved against the manifest, honouring its launch mode. */
    private void launch(Intent intent, int requestCode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved with no flags against the manifest that Robolectric loaded.
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        // The package the intent names, taken from its explicit component or else from its set
        // package; null for an implicit intent with neither.
        String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        // An intent for this app that the manifest does not resolve fails the run, as starting an
        // undeclared activity crashes on a phone.
        if (found == null && app.getPackageName().equals(target)) {
            throw new ActivityNotFoundException("Unable to find explicit activity class " + intent.getComponent()
                    + "; have you declared this activity in your AndroidManifest.xml?");
        }
        // An intent for the system or for another app is printed and dropped, and nothing is added
        // to the stack.
        if (found == null || !app.getPackageName().equals(found.activityInfo.packageName)) {
            System.out.println("not this app's screen (the system's or another app's): " + intent);
            return;
        }
        ActivityInfo info = found.activityInfo;
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Looks top down for a live instance of the same class that the launch mode lets take the
        // intent.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity().getClass().getName().equals(info.name) || s.activity().isFinishing()) continue;
            boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // singleTask and singleInstance reuse the instance wherever it stands, and singleTop,
            // from the manifest or the flag, only when it is the top screen. The screens above it
            // are finished here and removed by the next settle.
            if (singleTask || (singleTop && s == top)) {
                // the one there gets the intent; those above it close
                for (int j = i + 1; j < stack.size(); j++) stack.get(j).activity().finish();
                // The reused activity also gets its own parcelled copy of the intent.
                s.controller.newIntent(copy(intent));
                System.out.println("to the screen there: " + info.name);
                return;
            }
        }
        // The screen below is paused before the new one is built, as Android orders the two.
        if (top != null) top.controller.pause();
        // This check uses the manifest's orientation; an orientation set in code is handled by
        // orient after the build.
        if (!landscape(info.screenOrientation) && landscape()) {
            // a screen that doesn't ask for landscape is made upright, as a phone shows it
            RuntimeEnvironment.setQualifiers("+port");
        }
        Screen s = new Screen();
        s.caller = top == null ? null : top.activity();
        s.intent = intent;
        s.requestCode = requestCode;
        // setup() takes the new activity through create, start and resume.
        s.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), copy(intent)).setup();
        stack.add(s);
        // Turns the screen if the new activity asked for landscape in its own code, and makes it
        // current.
        orient();
        System.out.println("screen: " + info.name);
        // current is the new activity at this point; under a translucent or floating screen the
        // one below stays started, and windows still draws and touches it.
        if (top != null && opaque(current)) {
            top.controller.stop();
            top.stopped = true;
        }
        // Every new screen is saved as soon as it first shows.
        save("start");
    }

    /** The started activity's own copy of the intent, made as Android makes it: written to a parcel and read back. */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // Written to a parcel and read back, so the extras are new objects belonging to the
            // started activity, not shared with the caller's intent.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Parcelable extras are read back with this class loader, which can load the app's
            // classes.
            copy.setExtrasClassLoader(AppStart.class.getClassLoader());
            return copy;
        } finally {
            // Recycled in finally, so the parcel goes back to its pool even when reading fails.
            parcel.recycle();
        }
    }

    /** Idles the main looper, starts the activities that the app asked for, closes those that finished. */
    private void settle() throws Exception {
        boolean changed = true;
        // Repeats until a round changes nothing, because a started screen may start another and a
        // finished one may uncover one that finishes too; it also stops once the stack is empty.
        while (changed && !stack.isEmpty()) {
            // Runs everything due on the paused main looper, including the starts and finishes
            // that the app posted.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // Only the current activity's starts are taken. Each one is put first in the list, so
            // the list holds them in the reverse of the order the shadow hands them out.
            for (ShadowActivity.IntentForResult s; (s = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                started.add(0, s);
            }
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // the same starts, as the shadow keeps them in a second list
            }
            for (ShadowActivity.IntentForResult s : started) {
                // Each start is put on the back stack with its own request code.
                launch(s.intent, s.requestCode);
                changed = true;
            }
            // Scans top down, so that removing an entry does not shift the entries still to be
            // checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (!s.activity().isFinishing()) continue;
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // Only the top screen was resumed, so only the top screen needs pausing.
                if (wasTop) s.controller.pause();
                // A result goes back only when one was asked for and the caller is still alive.
                if (s.requestCode >= 0 && s.caller != null && !s.caller.isFinishing()) {
                    ShadowActivity finished = shadowOf(s.activity());
                    shadowOf(s.caller).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
                }
                Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                // The uncovered screen comes back: it is restarted if an opaque screen had stopped
                // it, and only resumed if it had just been paused.
                if (top != null && top.stopped) {
                    top.controller.restart().resume();
                    top.stopped = false;
                } else if (top != null && wasTop) {
                    top.controller.resume();
                }
                // A screen that is already stopped is not stopped a second time before destroy.
                if (!s.stopped) s.controller.stop();
                s.controller.destroy();
                // Cleared here and set again by orient for the new top; with no screen left it
                // stays null, which ends steps.
                current = null;
                if (top != null) orient();
                if (wasTop) System.out.println(current == null ? "no screen left: the app has closed" : "screen again: " + current.getClass().getName());
            }
        }
    }

    /**
     * As a phone held upright: the screen turns to landscape while the top activity asks for it, and back when it
     * closes; the activity is made again for the turned screen unless its manifest entry says it handles that itself.
     */
    private void orient() {
        // The top screen decides the orientation; orient is only called while the stack is not
        // empty.
        Screen top = stack.get(stack.size() - 1);
        // The orientation the activity asks for now, which may differ from its manifest entry.
        boolean land = landscape(top.activity().getRequestedOrientation());
        if (land != landscape()) {
            // Changes the qualifiers of the whole app's resources; configurationChange then hands
            // the result to the activity.
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            Configuration screen = RuntimeEnvironment.getApplication().getResources().getConfiguration();
            // the activity's own configuration, turned: only the screen's orientation and size change
            Configuration turned = new Configuration(ReflectionHelpers.<Configuration>getField(top.activity(), "mCurrentConfig"));
            turned.orientation = screen.orientation;
            turned.screenWidthDp = screen.screenWidthDp;
            turned.screenHeightDp = screen.screenHeightDp;
            turned.windowConfiguration.setTo(screen.windowConfiguration);
            top.controller.configurationChange(turned);
        }
        // Read after the turn, because a recreated activity is a new object under the same
        // controller.
        current = top.activity();
    }

    private static boolean landscape(int asked) {
        // Only the four landscape constants count; unspecified, sensor and every other value are
        // taken as upright.
        return asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /** Whether the screen stands in landscape now. */
    private static boolean landscape() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A screen's window hides the one below unless its theme makes it translucent or floating. */
    private static boolean opaque(Activity a) {
        // The attribute is read from the activity's theme, and the TypedArray is recycled straight
        // after.
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        // A floating window, as a dialog-themed activity has, also counts as not opaque.
        return !translucent && !a.getWindow().isFloating();
    }

    /**
     * The windows on screen, top first: those of the top activity and, under a translucent one, of the activities
     * below; an activity's own window under its dialogs and popups, these in the order they opened. The windows of
     * a stopped or finished activity are gone, as on a phone.
     */
    private List<View> windows() {
        // All the root views the process has added, read by reflection from WindowManagerGlobal's
        // private list, in which newer windows stand later.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> out = new ArrayList<>();
        // Walks the stack top down; a stopped screen and everything under it are left out.
        for (int i = stack.size() - 1; i >= 0 && !stack.get(i).stopped; i--) {
            Activity a = stack.get(i).activity();
            View decor = a.getWindow().peekDecorView();
            // The activity's dialogs and popups are the windows whose context leads to it; they
            // are taken newest first, and hidden ones are skipped.
            for (int j = views.size() - 1; j >= 0; j--) {
                View v = views.get(j);
                if (v != decor && owner(v) == a && v.getVisibility() == View.VISIBLE) out.add(v);
            }
            // The activity's own window comes after its dialogs, so it is tried last; a window not
            // yet attached is left out.
            if (decor != null && decor.isAttachedToWindow()) out.add(decor);
            // An opaque activity hides those below it, so the walk ends there. For example, a
            // translucent B with one dialog over an opaque A gives B's dialog, B's window, then
            // A's window.
            if (opaque(a)) break;
        }
        return out;
    }

    private static Activity owner(View window) {
        Context c = window.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Where the window stands on the screen: placed by its layout parameters' gravity and offsets, as the phone does. */
    private Rect frame(View window) {
        // Windows are placed within the current activity's whole window.
        View screen = current.getWindow().getDecorView();
        WindowManager.LayoutParams p = params(window);
        Rect frame = new Rect();
        // For example, a 200 x 100 window with gravity CENTER and both offsets 0, on a 480 x 800
        // screen, gets the frame from 140, 350 to 340, 450.
        Gravity.apply(p.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), p.x, p.y, frame);
        return frame;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private int id(String name) {
        // getIdentifier gives 0 when no id of that name exists.
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    /**
     * The view of the step, found in the windows from the top down; in one window the one drawn last (on top) wins,
     * one in sight before one that a scroll up or down brings into sight; one on a page beside the screen's (a
     * pager's) is out of reach, as for a finger. Like a person, waits (up to 10 s) for it to show.
     */
    private View find(String step, Predicate<View> wanted) throws Exception {
        // Up to 100 rounds, each moving the main looper 100 ms on, sleeping 50 ms and settling, so
        // that screens started in the meantime join the windows.
        for (int i = 0; i < 100; i++) {
            for (View window : windows()) {
                List<View> all = new ArrayList<>();
                collect(window, all);
                // Pass 0 takes only views with some part in sight; pass 1 also takes a view out of
                // sight, which tap then scrolls in.
                for (int pass = 0; pass < 2; pass++) {
                    // Searches from the end of the list: collect puts children after their parent
                    // and later siblings after earlier ones, so the last match is the one drawn on
                    // top.
                    for (int j = all.size() - 1; j >= 0; j--) {
                        View v = all.get(j);
                        if (wanted.test(v) && v.isShown() && across(v) && (pass == 1 || v.getGlobalVisibleRect(new Rect()))) return v;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            settle();
        }
        // The message names the step and the activity on screen, so the failing step can be told.
        throw new IllegalStateException("nothing on screen for " + step + " on " + current.getClass().getName());
    }

    /** Its middle lies across the width of each view that holds it: not on a page beside the screen's (a pager's), whose edge may show. */
    private static boolean across(View v) {
        // Only the horizontal middle is checked, so views above or below the visible part stay
        // reachable and tap can scroll them in.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int middle = at[0] + v.getWidth() / 2;
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            ((View) p).getLocationInWindow(at);
            // For example, in a pager 480 wide at x 0, a view on the next page with its middle at
            // 600 lies outside 0 to 480 and is refused.
            if (middle < at[0] || middle >= at[0] + ((View) p).getWidth()) return false;
        }
        return true;
    }

    private static void collect(View v, List<View> out) {
        // Pre-order: each view comes before its children, and children come in child order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A finger's tap at the middle of the view's visible part; scrolls it into sight first, as a person would. */
    private void tap(View v) throws Exception {
        Rect r = new Rect();
        // r is the view's visible part, in its root view's coordinates.
        if (!v.getGlobalVisibleRect(r)) {
            // Asks the scrolling parents to bring the whole view in at once, without animation,
            // and then lets the layout settle.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            settle();
            if (!v.getGlobalVisibleRect(r)) throw new IllegalStateException("can't bring into sight: " + v);
        }
        // The window's place on screen is added, so the point is in screen coordinates, as touch
        // expects.
        Rect window = frame(v.getRootView());
        float x = window.left + r.exactCenterX(), y = window.top + r.exactCenterY();
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time, and the up has a later event time, so both belong to
        // one gesture.
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 100 ms between down and up is far shorter than a long press, so the gesture reads as
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * As the phone routes a touch: the top-most touchable window that holds the point, or that is modal, gets it;
     * a window above that watches outside touches is told of it.
     */
    private void touch(MotionEvent event) {
        // Marked as coming from a touchscreen, as a finger's events are.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        for (View window : windows()) {
            int flags = params(window).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            Rect at = frame(window);
            // Each window gets its own copy of the event, moved into that window's coordinates.
            MotionEvent local = MotionEvent.obtain(event);
            local.offsetLocation(-at.left, -at.top);
            boolean inside = local.getX() >= 0 && local.getY() >= 0 && local.getX() < window.getWidth() && local.getY() < window.getHeight();
            // A window that neither refuses focus nor lets outside touches pass takes every touch,
            // even one outside it, as a dialog does.
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            // The first window that takes the touch ends the search, and the windows below get
            // nothing.
            if (inside || modal) {
                window.dispatchTouchEvent(local);
                return;
            }
            // Windows passed over are told of an outside touch only on the down.
            if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                local.setAction(MotionEvent.ACTION_OUTSIDE);
                window.dispatchTouchEvent(local);
            }
        }
    }

    /** A key press goes to the top-most window that takes focus. */
    private void key(int code) {
        for (View window : windows()) {
            // Windows that refuse focus are passed over.
            if ((params(window).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Only one window gets the key; when no window takes focus, the key goes nowhere.
            return;
        }
    }

    /**
     * Prints the texts that the screen shows, window by window from the bottom up, with the view's id name; first a
     * toast that showed since the dump before.
     */
    private void dump() {
        // Only the latest toast is printed, however many have shown since the last dump.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            // Windows with a type from FIRST_SUB_WINDOW up are named popup and all others dialog,
            // unless the window is an activity's own, which the next line names by class.
            String kind = params(window).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "popup" : "dialog";
            for (Screen s : stack) if (s.activity().getWindow().peekDecorView() == window) kind = s.activity().getClass().getName();
            System.out.println("-- " + kind);
            List<View> all = new ArrayList<>();
            collect(window, all);
            for (View v : all) {
                // Only text views that are shown and have some part in sight are listed.
                if (!(v instanceof TextView) || !v.isShown() || !v.getGlobalVisibleRect(new Rect())) continue;
                CharSequence text = ((TextView) v).getText();
                // An empty field shows its hint in brackets instead.
                if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
                if (text.length() == 0) continue;
                String name = "";
                try {
                    if (v.getId() != View.NO_ID) name = " [" + v.getResources().getResourceEntryName(v.getId()) + "]";
                } catch (android.content.res.Resources.NotFoundException e) {
                    // an id made at run time, without a name
                }
                // Line breaks become spaces, so each view stays on one printed line.
                System.out.println("   " + text.toString().replace('\n', ' ') + name);
            }
        }
    }

    /** Draws the windows on screen from the bottom up, each at its place, dimming below those that ask for it. */
    private void save(String name) throws Exception {
        View decor = current.getWindow().getDecorView();
        // Before the first layout the window has no size, so 480 x 800 is used instead.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Paints white under everything, so parts that no window covers show white.
        canvas.drawColor(Color.WHITE);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams p = params(window);
            // The dim covers everything drawn so far, that is the windows below; a dimAmount of
            // 0.6 gives alpha 153.
            if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (p.dimAmount * 255), 0, 0, 0));
            }
            Rect at = frame(window);
            canvas.save();
            // Each window is drawn at its frame, and the canvas is moved back afterwards.
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        // For example, the third picture, taken after tap:btn_login on MainActivity, is
        // 03_MainActivity_tap_btn_login.png.
        File out = new File("target/screens/" + String.format("%02d", ++shot) + "_" + current.getClass().getSimpleName() + "_" + name + ".png");
        // Creates target/screens if it is missing.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality figure has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out);
    }
}
