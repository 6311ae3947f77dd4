/*
 * Drives the app's screens the way a user would, keeping a stack of Robolectric activity
 * controllers with the request code and start intent of each. start() opens the first screen.
 * steps() turns each step string into a back press, a wait, a text entry, a spinner pick or a
 * click, and then calls settle(). settle() pumps the main looper and, until two seconds pass with
 * nothing happening, opens screens the app started, pops finished ones and hands their results
 * back, and delivers service commands. Clicks try a showing popup menu, then the toolbar or
 * options menu, then a view found under root(). Views match by resource entry name or by trimmed
 * text ignoring case.
 */
package music.f2bcutter.mp3editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user would under Robolectric, for the README start and the tests: opens
 * screens the app starts, hands results back, answers permission dialogs with "allow", and waits
 * until the app is quiet. A step is "Text or id" (a click: open dialog or popup menu first, then
 * the options menu, then the screen; "name@n" clicks the n-th such view), "Row text>id" (a view in
 * the list row showing the text), "type:id=text", "pick:id=n", "back" or "wait:seconds".
 */
public class Driver {
    /**
     * The three lists stay parallel, so index i of each belongs to the same screen: open() appends
     * to all three and settle() removes the last entry of all three together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    /** What the app handed to other apps (share, settings screens...), in order. */
    public final List<Intent> handedOut = new ArrayList<>();

    /** Opens the launcher screen, or the given screen, and waits. */
    public Driver start(Intent intent) throws Exception {
        if (intent == null) {
            Application app = RuntimeEnvironment.getApplication();
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // A request code of -1 marks a screen not started for a result, so settle() hands nothing
        // back when it finishes.
        open(intent, -1);
        settle();
        return this;
    }

    /** Does each step in turn, waiting after each. */
    public Driver steps(String... steps) throws Exception {
        for (String step : steps) {
            act(step);
            settle();
        }
        return this;
    }

    private void act(String step) throws Exception {
        Activity activity = top();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // "wait:1.5" gives 1500 ms of real time; each turn moves the looper's clock on 50 ms
            // and also sleeps 50 ms, so timers on the main looper fire and background threads get
            // real time to run.
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(step.substring(5)) * 1000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } else if (step.startsWith("type:") || step.startsWith("pick:")) {
            // The split keeps at most two parts, so a further "=" stays in the text:
            // "type:filename=a=b" types "a=b". A step with no "=" fails on parts[1].
            String[] parts = step.substring(5).split("=", 2);
            View view = find(root(), parts[0]);
            if (view == null) throw new IllegalArgumentException("no field " + parts[0]);
            // The found view must be an EditText or an AdapterView; any other view makes the cast
            // throw.
            if (step.startsWith("type:")) ((EditText) view).setText(parts[1]);
            else ((AdapterView<?>) view).setSelection(Integer.parseInt(parts[1]));
        } else if (!clickMenu(step)) {
            // Only a name followed by "@" and digits counts: "style_image@2" gives at = 11 and
            // searches for the second match. Any other "@" stays part of the name.
            int at = step.matches(".+@\\d+") ? step.lastIndexOf('@') : -1;
            View view = at < 0 ? find(step) : nth(root(), step.substring(0, at), new int[]{Integer.parseInt(step.substring(at + 1))});
            if (view == null) throw new IllegalArgumentException("nothing to click named " + step);
            // If any ancestor sits directly in an AbsListView, the tap goes through
            // performItemClick, so the list's item click listener runs rather than the view's own
            // click.
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AbsListView) { // a list row: the list hands on the tap
                    android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        }
    }

    /** A popup menu's or the options menu's item, by title or id name. */
    private boolean clickMenu(String name) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = item(popup.getMenu(), name);
            if (item != null) {
                // The popup is dismissed before its listener runs, as when an item is tapped.
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return true; // clicked, whatever the listener answers
            }
        }
        // an AppCompat screen's options menu lives in its toolbar (fragments' items included)
        Menu bar = toolbarMenu(top().getWindow().getDecorView());
        MenuItem barItem = bar == null ? null : item(bar, name);
        // Whatever performIdentifierAction answers, a matching toolbar item counts as clicked, so
        // no view search follows.
        if (barItem != null) return bar.performIdentifierAction(barItem.getItemId(), 0) || true;
        // Reached only when no toolbar item matched. A null menu, a missing item or a false answer
        // from onMenuItemSelected returns false, and act() then searches views with the same name.
        Menu menu = shadowOf(top()).getOptionsMenu();
        MenuItem item = menu == null ? null : item(menu, name);
        // as Android hands a picked item on: the screen first, then its fragments
        return item != null && top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
    }

    /**
     * Searches depth-first and returns the first Toolbar's menu; later toolbars are never looked
     * at.
     */
    private Menu toolbarMenu(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) return ((androidx.appcompat.widget.Toolbar) view).getMenu();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = toolbarMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) return menu;
        }
        return null;
    }

    /**
     * An item matches when it is visible and its title equals the name ignoring case, or its id's
     * entry name equals it exactly. A submenu is searched even when its parent item is hidden, and
     * its match is returned.
     */
    private MenuItem item(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (name.equalsIgnoreCase(String.valueOf(item.getTitle())) || name.equals(idName(item.getItemId())))) {
                return item;
            }
            if (item.hasSubMenu() && item(item.getSubMenu(), name) != null) return item(item.getSubMenu(), name);
        }
        return null;
    }

    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog wins over the screen beneath it, so finds and clicks reach the dialog
        // first.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The shown view named by id or text, or null. */
    public View find(String name) {
        // "Low Hum>moreButton" finds the text, climbs to the child held directly by an AdapterView
        // or RecyclerView, and looks for the id only inside that row. With no list above it, the
        // climb reaches the topmost view and the whole tree is searched.
        if (!name.contains(">")) return find(root(), name);
        String[] parts = name.split(">", 2);
        View row = find(root(), parts[0]);
        while (row != null && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView
                || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row == null ? null : find(row, parts[1]);
    }

    private View find(View view, String name) {
        // A hidden view hides its whole subtree. The search is depth-first with the parent checked
        // before its children, so the first match in child order wins.
        if (!view.isShown()) return null;
        if (name.equals(idName(view.getId()))) return view;
        if (view instanceof TextView && name.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** For "name@n" steps: the n-th shown view (from 1, in screen order) named by id or text. */
    private View nth(View view, String name, int[] left) {
        if (!view.isShown()) return null;
        boolean named = name.equals(idName(view.getId()))
                || view instanceof TextView && name.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim());
        // The shared counter drops only on a match: with {2}, the first match leaves 1 and the
        // second returns. A matching parent counts before any matches inside it.
        if (named && --left[0] == 0) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = nth(((ViewGroup) view).getChildAt(i), name, left);
            if (found != null) return found;
        }
        return null;
    }

    private String idName(int id) {
        try {
            // The resource lookup throws for ids with no entry, such as ids made at runtime; those
            // ids and NO_ID get no name.
            return id == View.NO_ID ? "" : top().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The top screen is made again from its saved state, as after a configuration change, and waits. */
    public Driver recreate() throws Exception {
        stack.get(stack.size() - 1).recreate();
        settle();
        return this;
    }

    public Activity top() {
        // The stack must not be empty, so start() has to run before steps, find, show or until.
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) throws Exception {
        // A permission request is answered at once and never pushed as a screen.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(intent, requestCode);
            return;
        }
        // An intent with no component is meant for another app, so it is recorded and no screen is
        // opened.
        if (intent.getComponent() == null) {
            handedOut.add(intent);
            System.out.println("(the app hands " + intent + " to another app)");
            return;
        }
        // The screen underneath is paused and stopped as on a device; settle() restarts it when
        // the new screen finishes.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new screen through creation to resumed and visible before it becomes
        // the top.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        startIntents.add(intent);
    }

    /** The user allows what the system's permission dialog asks, and the answer goes back as Android sends it. */
    private void allow(Intent request, int requestCode) throws Exception {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A request found by the looper pass comes with -1, so the code is taken from the top
        // screen's last permission request.
        if (requestCode < 0) requestCode = shadowOf(top()).getLastRequestedPermission().requestCode;
        shadowOf(top().getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        // Activity routes a result whose who-string is "@android:requestPermissions:" to
        // onRequestPermissionsResult, which dispatchActivityResult reaches only by reflection.
        dispatch.invoke(top(), "@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer, "start");
    }

    /** Runs the app until it has been quiet for two seconds: new screens, results. */
    /** Runs the app until the condition holds (false after the given seconds). */
    public boolean until(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        // The condition is checked before each settle(), and each settle() takes at least two
        // seconds, so a 5-second limit can run to about 7 seconds before false is returned.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle();
        }
        return true;
    }

    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        // quietSince moves forward each time something happens, so the loop ends only after two
        // seconds in a row with nothing to do.
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = false;
            ShadowActivity shadow = shadowOf(top());
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            Intent plain = shadowOf(top().getApplication()).getNextStartedActivity();
            // At most one screen event is handled per turn: starts for a result, then plain
            // starts, then a finished screen.
            if (next != null) {
                open(next.intent, next.requestCode);
                busy = true;
            } else if (plain != null) {
                open(plain, -1);
                busy = true;
            } else if (top().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int code = requestCodes.remove(requestCodes.size() - 1);
                Intent started = startIntents.remove(startIntents.size() - 1);
                // The shadow is taken before destroy() so the result code and intent stay
                // readable.
                ShadowActivity result = shadowOf(done.get());
                done.pause().stop().destroy();
                if (code >= 0) shadowOf(top()).receiveResult(started, result.getResultCode(), result.getResultIntent());
                // The screen brought back goes through restart, start and resume, as after
                // returning from another screen.
                stack.get(stack.size() - 1).restart().start().resume();
                busy = true;
            }
            busy |= deliverServiceCommands();
            if (busy) quietSince = System.currentTimeMillis();
            // The real sleep gives background threads time to post their work between looper
            // passes.
            Thread.sleep(50);
        }
    }

    /**
     * Holds how many entries of the started-services list have been handled, so each intent is
     * delivered once; an intent with no running service is skipped but still counted.
     */
    private int servicesStarted;

    /**
     * As Android does, a command for a running service (one bound for real: robolectric.bindRealServices)
     * reaches its onStartCommand, e.g. the sleep timer's alarm. Robolectric only records it.
     */
    private boolean deliverServiceCommands() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        boolean delivered = false;
        for (; servicesStarted < started.size(); servicesStarted++) {
            Intent intent = started.get(servicesStarted);
            // Robolectric keeps services bound for real in a private map keyed by component; it is
            // read by reflection, and a missing record means the service is not running.
            Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Object record = ((java.util.Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(intent.getComponent());
            Service service = record == null ? null : ReflectionHelpers.getField(record, "service");
            if (service != null) {
                // The start id is the intent's position in the started list counting from 1, so
                // each delivered command gets a new id.
                service.onStartCommand(intent, 0, servicesStarted + 1);
                delivered = true;
            }
        }
        return delivered;
    }

    /** Prints the screen's texts and buttons and saves its picture. */
    public void show() throws Exception {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + " : " + activity.getTitle());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        View root = root();
        print(root, "");
        // Both sizes are raised to at least 1 because createBitmap rejects a zero width or height,
        // as a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument makes no difference.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + shot.getAbsolutePath());
    }

    /**
     * Prints flat, with the same indent at every depth: an EditText as {id: text}, a clickable
     * text as [text], a clickable ImageView with an id as [#id]. TextViews with no text are left
     * out.
     */
    private void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = idName(view.getId());
        if (view instanceof EditText) {
            System.out.println(indent + "{" + id + ": " + ((EditText) view).getText() + "}");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().trim();
            System.out.println(indent + (clickable(view) ? "[" + text + "]" : text));
        } else if (view instanceof ImageView && view.isClickable() && !id.isEmpty()) {
            System.out.println(indent + "[#" + id + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private boolean clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return true;
            // Climbing stops at a list, so text in a row counts as a button only if it, or a view
            // between it and the list, is clickable itself.
            if (v instanceof AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView) return false;
        }
        return false;
    }
}
