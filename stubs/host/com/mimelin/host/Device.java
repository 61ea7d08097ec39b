package com.mimelin.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.mimelin.sdk.activity.TestActivity;
import com.mimelin.sdk.service.SDKService;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Android device: starts the launcher activity under Robolectric and does the
 * host's part and no more. It starts the activities that the app starts (a finished one uncovers
 * the one below and its result is delivered), keeps the main looper running, and lets a user act
 * on the screen with commands, one a line, from a script file (the first argument) or standard
 * input:
 * <pre>
 *   click &lt;view id name&gt; (or popup: the popup window)   type &lt;view id name&gt; &lt;text&gt;      back
 *   show                           wait &lt;seconds&gt;                 shot &lt;file.png&gt;
 *   launch (taps the launcher icon: starts it again, in the same process, as a device does)
 *   plugin-updated (the loading program has installed a new version of the SDK)
 * </pre>
 * It starts the stand-in server (StandInServer) and points the SDK's hosts at it. It prints the
 * app's log lines under the tag "test", and the server prints each request and its reply.
 */
public class Device {

    private static final String SCRIPT_PROPERTY = "mimelin.host.script";

    /** The commands have all run (the app did not end the process itself). */
    private static volatile boolean done;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty(SCRIPT_PROPERTY, args[0]);
        }
        // the launcher ends its process itself (System.exit) when it finishes
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!done) {
                System.out.println("device: the app's process has ended");
            }
        }));
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("device: " + failure.getTrace());
        }
        done = true;
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Points the SDK's hosts at the stand-in server, and makes the Robolectric host behave as this
     * device does: unbinding does not report the service as disconnected, and the partner apps are
     * not installed, so their services can't be bound. The tests start from here too.
     */
    public static void prepare(StandInServer server) {
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        // its SAX parser is the JVM's: the platform's own needs the native Expat library
        System.setProperty("javax.xml.parsers.SAXParserFactory",
                "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        SdkConfig.init();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setUnbindServiceCallsOnServiceDisconnected(false);
        app.declareActionUnbindable(InterflowConstants.ACTION_INTERFLOW_SERVICE);
    }

    /**
     * The device's web view. Robolectric's web view provider is blank; this one takes its frame, the
     * focus and the keys as a real web view does, so that a page's own Back handling is reached.
     */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            return reflector(ViewGroupReflector.class, real).requestFocus(direction, previouslyFocusedRect);
        }

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            return reflector(ViewGroupReflector.class, real).dispatchKeyEvent(event);
        }
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(ViewGroup.class)
    interface ViewGroupReflector {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        boolean dispatchKeyEvent(KeyEvent event);
    }

    /** One run of the app; a test only because Robolectric starts its sandbox for a test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp", shadows = DeviceWebView.class)  // a common phone's screen
    public static class Session {

        /** The page each web view shows (print is static). */
        private static final Map<WebView, String> PAGES = new HashMap<>();

        /** The started activities, the launcher first. */
        private final List<Screen> stack = new ArrayList<>();
        private StandInServer server;
        private Toast lastToast;

        private static class Screen {
            ActivityController<? extends Activity> controller;
            int requestCode;
            boolean stopped;

            Activity activity() {
                return controller.get();
            }
        }

        @Test
        public void run() throws Exception {
            ShadowLog.stream = logLines();
            server = new StandInServer(System.out);
            prepare(server);
            // its shared storage is mounted
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            System.out.println("device: starting " + TestActivity.class.getName() + " against " + server.url());
            open(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class), -1);
            settle(2);
            show();

            String script = System.getProperty(SCRIPT_PROPERTY);
            InputStream in = script != null ? new FileInputStream(script) : System.in;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (IllegalArgumentException e) {
                    System.out.println("device: " + e.getMessage());
                }
            }
            server.close();
        }

        private void command(String line) throws Exception {
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "click":
                    click(arg(words, 1).equals("popup") ? popupView() : find(words[1]));
                    settle(1.5);
                    break;
                case "type":
                    View view = find(arg(words, 1));
                    if (!(view instanceof TextView)) {
                        throw new IllegalArgumentException(words[1] + " takes no text");
                    }
                    view.requestFocus();
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                    settle(0.3);
                    break;
                case "back":
                    back();
                    settle(1.5);
                    break;
                case "show":
                    show();
                    break;
                case "wait":
                    settle(Double.parseDouble(arg(words, 1)));
                    break;
                case "launch":
                    // Always pushes a new TestActivity above whatever screens remain. On a device,
                    // tapping the icon while the app's task still exists brings that task forward
                    // without making a new instance.
                    open(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class), -1);
                    settle(2);
                    break;
                case "shot":
                    shot(arg(words, 1));
                    break;
                case "plugin-updated":
                    // what the program that loads the SDK does once it has installed a new version of it
                    startService(new Intent(RuntimeEnvironment.getApplication(), SDKService.class).putExtra("action", 19));
                    settle(1.5);
                    break;
                default:
                    throw new IllegalArgumentException("commands: click <id>, type <id> <text>, back, show, wait <seconds>, shot <file.png>, launch, plugin-updated");
            }
        }

        private static String arg(String[] words, int index) {
            if (words.length <= index) {
                throw new IllegalArgumentException(words[0] + ": missing argument");
            }
            return words[index];
        }

        // ---- the host's part: activities, looper, results ----

        private void open(Intent intent, int requestCode) {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = null;
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("device: start " + component.getShortClassName()
                        + (intent.hasExtra("type") ? " type " + intent.getExtras().get("type") : ""));
                try {
                    type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException | ClassCastException e) {
                    // not an activity of the app: no app here handles it
                }
            }
            // Only activities of this app are started here. An intent for a browser or another app
            // is dropped, and one started for a result gets RESULT_CANCELED at once. A device
            // would start the app that handles the intent, or throw ActivityNotFoundException when
            // none does.
            if (type == null) {
                System.out.println("device: no app here handles " + intent);
                if (!stack.isEmpty() && requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
                return;
            }
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            Screen screen = new Screen();
            screen.requestCode = requestCode;
            // Intent flags and launch modes are not read, so every start adds a new screen.
            // singleTop, singleTask or FLAG_ACTIVITY_CLEAR_TOP never reuse or clear screens here
            // as they do on a device.
            screen.controller = Robolectric.buildActivity(type, intent);
            stack.add(screen);
            screen.controller.setup();
            System.out.println("device: started " + type.getSimpleName());
            if (below != null && !translucent(screen.activity())) {
                below.controller.stop();
                below.stopped = true;
            }
        }

        private static boolean translucent(Activity activity) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            boolean translucent = a.getBoolean(0, false);
            a.recycle();
            return translucent;
        }

        private void closeFinished() {
            // Only the top screen is checked. An activity that finishes while covered stays in the
            // stack, still created, until the screens above it are gone, whereas a device destroys
            // it at once.
            while (!stack.isEmpty() && top().isFinishing()) {
                Screen done = stack.remove(stack.size() - 1);
                ShadowActivity shadow = shadowOf(done.activity());
                done.controller.pause();
                System.out.println("device: finished " + done.activity().getClass().getSimpleName());
                if (!stack.isEmpty()) {
                    Screen below = stack.get(stack.size() - 1);
                    if (below.stopped) {
                        below.controller.restart();
                        below.stopped = false;
                    }
                    if (done.requestCode >= 0) {
                        shadowOf(below.activity()).callOnActivityResult(done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    below.controller.resume();
                }
                done.controller.stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("device: the app has no screen left (launch starts it again)");
                }
            }
        }

        /** The app's services that run, by class name. */
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private int serviceStarts;
        private final Set<Integer> notified = new HashSet<>();

        /** Runs a service that the app started: created once, then each start is delivered to it. */
        private void startService(Intent intent) {
            ComponentName component = intent.getComponent();
            // Stop requests are never read, so a service the app stops stays created in this map,
            // and its next start reaches the same instance without onCreate. On a device,
            // stopService or stopSelf destroys it.
            ServiceController<? extends Service> service = component == null ? null : services.get(component.getClassName());
            if (service == null) {
                try {
                    if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        throw new ClassNotFoundException(String.valueOf(intent));
                    }
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException | ClassCastException e) {
                    System.out.println("device: no app here runs the service " + intent);
                    return;
                }
                services.put(component.getClassName(), service);
                System.out.println("device: service " + component.getShortClassName() + " created");
            }
            // The start id counts the starts of all services together. On Android each service
            // numbers its own starts, which is what stopSelf(startId) compares against.
            service.withIntent(intent).startCommand(0, ++serviceStarts);
        }

        /** Prints each notification that the app posts, once. */
        private void notifications() {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                if (notified.add(posted.getId())) {
                    Notification n = posted.getNotification();
                    System.out.println("device: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                }
            }
        }

        /** Lets the app run for about this many seconds: the main looper, replies, started activities. */
        private void settle(double seconds) {
            long end = System.currentTimeMillis() + (long) (seconds * 1000);
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                if (!stack.isEmpty()) {
                    for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                        open(next.intent, next.requestCode);
                    }
                }
                closeFinished();
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    startService(next);
                }
                notifications();
                browse();
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            } while (System.currentTimeMillis() < end && !stack.isEmpty());
        }

        /** Prints the launcher's log lines (tag "test") and the SDK's info lines (GameLog) as they come. */
        private static PrintStream logLines() {
            return new PrintStream(new ByteArrayOutputStream()) {
                @Override
                public void println(String line) {
                    if (line.startsWith("I/test: ") || line.startsWith("I/GameLog: ")) {
                        System.out.println("log " + line.substring(2));
                    }
                }
            };
        }

        private Activity top() {
            return stack.get(stack.size() - 1).activity();
        }

        // ---- the web view's part: a plain renderer ----

        /** The last URL each web view was handed. */
        private final Map<WebView, String> loaded = new HashMap<>();

        /**
         * Loads what the shown web views were last handed, as the device's browser would: the page
         * comes over HTTP, redirects go through the app's shouldOverrideUrlLoading, the app hears
         * onPageStarted and onPageFinished, and a "javascript:window.object.method(...)" call hands
         * the page's HTML to the app's JavaScript interface. Scripts in pages are not run.
         */
        private void browse() {
            List<WebView> views = new ArrayList<>();
            // Only visible web views inside the shown windows load anything here. A device's web
            // view loads a URL as soon as it is handed one, whether it is shown or not.
            for (View window : windows()) {
                collect(window, views);
            }
            for (WebView view : views) {
                String url = shadowOf(view).getLastLoadedUrl();
                // A URL equal to the last one loaded is skipped, so handing the same URL again
                // loads nothing here, where a device's web view would load it again.
                if (url == null || url.equals(loaded.get(view))) {
                    continue;
                }
                loaded.put(view, url);
                Matcher call = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\(").matcher(url);
                if (call.find()) {
                    script(view, call.group(1), call.group(2));
                } else if (url.startsWith("http")) {
                    load(view, url);
                }
            }
        }

        private static void collect(View view, List<WebView> views) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof WebView) {
                views.add((WebView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }

        private void load(WebView view, String url) {
            WebViewClient client = shadowOf(view).getWebViewClient();
            try {
                for (int hop = 0; hop < 5; hop++) {
                    if (client != null) {
                        client.onPageStarted(view, url, null);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    String location = connection.getHeaderField("Location");
                    if (connection.getResponseCode() / 100 == 3 && location != null) {
                        url = new URL(new URL(url), location).toString();
                        if (client != null && client.shouldOverrideUrlLoading(view, url)) {
                            return;
                        }
                        continue;
                    }
                    // A 4xx or 5xx reply is shown and finished like any other page, and
                    // onReceivedHttpError, which a device's web view calls for it, is never
                    // called.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String page = in == null ? "" : new String(readAll(in), "UTF-8");
                    PAGES.put(view, page);
                    System.out.println("device: web page " + url + " (" + connection.getResponseCode() + ")");
                    if (client != null) {
                        client.onPageFinished(view, url);
                    }
                    WebChromeClient chrome = shadowOf(view).getWebChromeClient();
                    if (chrome != null) {
                        chrome.onProgressChanged(view, 100);
                    }
                    Matcher refresh = Pattern.compile("(?i)http-equiv=\"refresh\" content=\"\\d+;\\s*url=([^\"]+)\"").matcher(page);
                    if (!refresh.find()) {
                        return;
                    }
                    url = new URL(new URL(url), refresh.group(1)).toString();
                    if (client != null && client.shouldOverrideUrlLoading(view, url)) {
                        return;
                    }
                }
            } catch (IOException e) {
                System.out.println("device: web page " + url + " not loaded: " + e);
                if (client != null) {
                    client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
                }
            }
        }

        private void script(WebView view, String object, String method) {
            Object target = shadowOf(view).getJavascriptInterface(object);
            if (target == null) {
                return;
            }
            String html = PAGES.containsKey(view) ? PAGES.get(view) : "";
            Matcher body = Pattern.compile("(?s)<body[^>]*>(.*)</body>").matcher(html);
            try {
                // Any public method of the object that takes one String is called, whether or not
                // it carries @JavascriptInterface, and it gets the page body instead of the
                // script's own arguments. A device's web view runs the script in the page and
                // exposes only annotated methods.
                target.getClass().getMethod(method, String.class).invoke(target, body.find() ? body.group(1) : html);
            } catch (ReflectiveOperationException e) {
                System.out.println("device: script " + object + "." + method + " failed: " + e);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }

        // ---- the user's part ----

        /** The uppermost dialog that shows over the top screen. */
        private Dialog dialog() {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog dialog = dialogs.get(i);
                if (dialog.isShowing() && !stack.isEmpty() && owner(dialog.getContext()) == top()) {
                    return dialog;
                }
            }
            return null;
        }

        private static Activity owner(Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context instanceof Activity ? (Activity) context : null;
        }

        /** The popup that shows over the top screen (it belongs to the screen it was made for). */
        private PopupWindow popup() {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && !stack.isEmpty()
                    && owner(popup.getContentView().getContext()) == top() ? popup : null;
        }

        /** The windows a user sees, the uppermost first. */
        private List<View> windows() {
            List<View> windows = new ArrayList<>();
            if (popup() != null) {
                windows.add(popup().getContentView());
            }
            if (dialog() != null) {
                windows.add(dialog().getWindow().getDecorView());
            }
            if (!stack.isEmpty()) {
                windows.add(top().getWindow().getDecorView());
            }
            return windows;
        }

        /** The popup's view, which a user can touch while no dialog shows. */
        private View popupView() {
            if (popup() == null || dialog() != null) {
                throw new IllegalArgumentException("no popup to touch on the screen");
            }
            return popup().getContentView();
        }

        /** The windows a user can touch: a dialog is modal, so only it while it shows. */
        private List<View> touchable() {
            Dialog dialog = dialog();
            return dialog != null ? Collections.singletonList(dialog.getWindow().getDecorView()) : windows();
        }

        /** The shown view with that id name; "name#n" is the n-th of them (lists repeat ids). */
        private View find(String idName) {
            int nth = 1;
            if (idName.contains("#")) {
                nth = Integer.parseInt(idName.substring(idName.indexOf('#') + 1));
                idName = idName.substring(0, idName.indexOf('#'));
            }
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            if (id == 0) {
                id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
            }
            if (id == 0) {
                throw new IllegalArgumentException("no view id named " + idName);
            }
            List<View> found = new ArrayList<>();
            for (View window : touchable()) {
                shown(window, id, found);
            }
            if (found.size() < nth) {
                throw new IllegalArgumentException("no view " + idName + (nth > 1 ? "#" + nth : "") + " on the screen");
            }
            return found.get(nth - 1);
        }

        private static void shown(View view, int id, List<View> found) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view.getId() == id) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown(group.getChildAt(i), id, found);
                }
            }
        }

        /**
         * A tap at the middle of the view: a clickable view with a click listener is clicked; any
         * other gets the finger down and up through its window, as the screen would deliver them
         * (a list row goes to its list). A disabled view takes no tap.
         */
        private static void click(View view) {
            if (!view.isEnabled()) {
                System.out.println("device: the view is disabled");
                return;
            }
            if (view.hasOnClickListeners() && view.isClickable()) {
                // A clickable view with a listener is clicked directly, which bypasses touch
                // listeners, onTouchEvent and any parent's touch interception that a real tap
                // passes through.
                view.performClick();
                return;
            }
            View root = view.getRootView();
            int[] at = new int[2];
            int[] rootAt = new int[2];
            view.getLocationInWindow(at);
            root.getLocationInWindow(rootAt);
            float x = at[0] - rootAt[0] + view.getWidth() / 2f;
            float y = at[1] - rootAt[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /**
         * The Back key goes to the focused window: the dialog that shows, else the top screen, and
         * there to its focused view.
         */
        private void back() {
            Window.Callback window = dialog() != null ? dialog() : stack.isEmpty() ? null : top();
            if (popup() != null && popup().isFocusable()) {
                popup().dismiss();
            } else if (window != null) {
                long now = SystemClock.uptimeMillis();
                window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            }
        }

        private void show() {
            if (stack.isEmpty()) {
                return;
            }
            System.out.println("screen: " + top().getClass().getSimpleName());
            print(top().getWindow().getDecorView(), "  ");
            if (dialog() != null) {
                System.out.println("dialog: " + dialog().getClass().getSimpleName());
                print(dialog().getWindow().getDecorView(), "  ");
            }
            if (popup() != null) {
                System.out.println("popup:");
                print(popup().getContentView(), "  ");
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                if (toast.getView() != null) {
                    System.out.println("toast:");
                    print(toast.getView(), "  ");
                } else {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }

        /** Each visible view that has an id name or a text: its id name, type, text and hint. */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String name = "";
            if (view.getId() > 0) {
                try {
                    // the app's ids: the platform's window frame is no part of the screen
                    if (view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
                        name = view.getResources().getResourceEntryName(view.getId());
                    }
                } catch (Resources.NotFoundException e) {
                    // an id without a name: printed as "-"
                }
            }
            String text = "";
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = textView.getText().toString();
                if (view instanceof EditText && text.isEmpty() && textView.getHint() != null) {
                    text = "(" + textView.getHint() + ")";
                }
            }
            if (view instanceof WebView && PAGES.containsKey(view)) {
                text = PAGES.get(view).replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            }
            if (!name.isEmpty() || !text.isEmpty()) {
                System.out.println(indent + (name.isEmpty() ? "-" : name) + " " + view.getClass().getSimpleName()
                        + (text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\"")
                        + (view.isEnabled() ? "" : " (disabled)"));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
            }
        }

        private void shot(String file) throws Exception {
            View screen = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            Dialog dialog = dialog();
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                // Only the screen and one dialog are drawn, so popups and toasts are missing from
                // the picture. The dialog is centred at its own size, whatever its window's
                // gravity or dim.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("device: wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }
}
