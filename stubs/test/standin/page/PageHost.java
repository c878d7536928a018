// Test-scope host: runs the app under Robolectric the way a device and its user would, for the start and the
// tests. It launches the manifest's launcher, follows the app's own screens as they are started (and hands a
// finished screen's result to the one that asked for it), plays the page's part (bridge calls, made on a
// "JavaBridge" thread as a WebView does) and the user's (dialog buttons, back key, time passing), plays the
// phone's download manager, and keeps the main looper and the app's own threads moving until all is quiet.
// Everything the app does that a person would see is logged, in order: calls into the page, pages loaded,
// screens, outside apps started, dialogs and toasts, and what the stand-in servers received.
package standin.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evdetra.task.TaskDispatcher;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.LoopbackServer;

import static org.robolectric.Shadows.shadowOf;

public final class PageHost {
    static volatile Object bridge;
    /** Every object a page's WebView registered for its script, with that WebView: {WebView, object}. */
    static final List<Object[]> bridges = new CopyOnWriteArrayList<>();
    /** The WebView that holds the page with the bridge. */
    static volatile android.webkit.WebView page;
    private int lastRequest = -1;
    private static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The screens that finished in onCreate: they go from created to destroyed. */
    private final java.util.Set<Activity> unstarted = new java.util.HashSet<>();
    private final Map<Integer, Intent> requests = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The last outside app the app started (the partner app in front until the user returns). */
    public Intent lastOutside;
    private final HandlerThread javaBridge = new HandlerThread("JavaBridge");
    /** The declared return type of the last bridge method called (void.class for none). */
    public Class<?> lastReturnType;
    private Dialog lastDialog;
    private Activity lastFront;
    /** How many of the toasts shown are logged. */
    private int shownToasts;

    /** The remote hosts the app names: every http:// and https:// request goes to this loopback server. */
    public final LoopbackServer server;

    public PageHost() {
        log.clear();
        bridge = null;
        page = null;
        bridges.clear();
        try {
            server = LoopbackServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        javaBridge.start();
        if (!(TaskDispatcher.instance.executor instanceof CountingExecutor)) {
            TaskDispatcher.instance.executor = new CountingExecutor(TaskDispatcher.instance.executor);
        }
        // FileProvider keeps its roots in a static cache, and every run has its own storage dirs
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private static final AtomicInteger busyWorkers = new AtomicInteger();

    /** The app's worker pool, counting the tasks not yet finished so that settle() knows when all is quiet. */
    private static final class CountingExecutor implements Executor {
        private final Executor pool;

        CountingExecutor(Executor pool) {
            this.pool = pool;
        }

        @Override
        public void execute(Runnable task) {
            busyWorkers.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    busyWorkers.decrementAndGet();
                }
            });
        }
    }

    /** The app started from its launcher by a user who agreed to its terms before (no consent screen), for tests. */
    public static PageHost launchAgreed() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        com.evdetra.core.prefs.PrefsUtil.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        PageHost host = new PageHost();
        host.launch();
        return host;
    }

    /** Closes every screen still open and stops the JavaBridge thread. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        javaBridge.quit();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            server.stop();
        } catch (java.io.IOException ignored) {
            // already closed
        }
    }

    static void log(String line) {
        log.add(line);
    }

    /** A stand-in server's request, logged as "server> METHOD url body" (a binary body by its size, a long one cut). */
    public static void logRequest(String method, String url, byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        if (text.codePoints().anyMatch(c -> c < 0x20 && c != '\n' && c != '\r' && c != '\t' || c == 0xFFFD)) {
            text = "(" + body.length + " bytes)";
        } else if (text.length() > 300) {
            text = text.substring(0, 300) + "... (" + body.length + " bytes)";
        }
        log(("server> " + method + " " + url + (body.length == 0 ? "" : " " + text)).replaceAll("\\s*[\\r\\n]+\\s*", " "));
    }

    /** The log so far; the start prints it as it grows, tests read it. */
    public static List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Starts the app from its launcher, as a tap on its icon does. */
    public void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent);
        settle();
    }

    /** The screen in front, or null when the app has no screen left. */
    public Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /** The page's call android.name(args...): made on the JavaBridge thread; returns what the method returned. */
    public Object call(String name, Object... args) throws Exception {
        Object target = bridgeInFront();
        if (target == null) throw new IllegalStateException("no page has the bridge");
        Method method = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterTypes().length == args.length) {
                method = m;
            }
        }
        if (method == null) throw new NoSuchMethodException(name + " with " + args.length + " arguments");
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = convert(args[i], types[i]);
        final Method chosen = method;
        lastReturnType = method.getReturnType();
        final Object[] result = new Object[3];
        Thread bridgeThread = javaBridge;
        new Handler(javaBridge.getLooper()).post(() -> {
            try {
                result[0] = chosen.invoke(target, values);
            } catch (Throwable e) {
                result[1] = e;
            }
            synchronized (result) {
                result[2] = Boolean.TRUE;
                result.notifyAll();
            }
        });
        long end = System.currentTimeMillis() + 20000;
        synchronized (result) {
            while (bridgeThread.isAlive() && result[2] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                result.wait(10);
            }
        }
        settle();
        if (result[2] == null) throw new IllegalStateException(name + " did not return");
        if (result[1] != null) throw new Exception(name + " failed", (Throwable) result[1]);
        return result[0];
    }

    /** The page in front: the bridge of the front screen's WebView, else the app's "android". */
    private Object bridgeInFront() {
        Activity front = current();
        for (int i = bridges.size() - 1; i >= 0; i--) {
            if (activityOf(((WebView) bridges.get(i)[0]).getContext()) == front) return bridges.get(i)[1];
        }
        return bridge;
    }

    /** The activity a context (a view's, a dialog's) belongs to, or the context itself when it has none. */
    private static Context activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == org.json.JSONObject.NULL) return null;
        if (type == String.class) return String.valueOf(value);
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == boolean.class || type == Boolean.class) return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        return value;
    }

    /** A call written as the page writes it: name("text", 1, true) (the "android." prefix may stay). */
    public Object call(String line) throws Exception {
        String text = line.trim();
        if (text.startsWith("android.")) text = text.substring("android.".length());
        int open = text.indexOf('(');
        if (open < 0 || !text.endsWith(")")) throw new IllegalArgumentException("not a call: " + line);
        JSONArray array = new JSONArray("[" + text.substring(open + 1, text.length() - 1) + "]");
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) args[i] = array.isNull(i) ? null : array.get(i);
        return call(text.substring(0, open).trim(), args);
    }

    /** Presses a button of the dialog in front: AlertDialog.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). */
    public void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which) : null;
        if (button == null) throw new IllegalStateException("no dialog is shown");
        button.performClick();
        settle();
    }

    /** The back key on the dialog or screen in front. */
    public void back() {
        Dialog dialog = dialogInFront();
        if (dialog != null) {
            dialog.onBackPressed();
            settle();
            return;
        }
        Activity activity = current();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The page goes to this url itself, as when the user follows a link in it. */
    public void go(String url) {
        if (page == null) throw new IllegalStateException("no page is shown");
        ((PageShadow) org.robolectric.shadow.api.Shadow.extract(page)).follow(url);
        settle();
    }

    /**
     * Clicks the view with this id name (or, for a view without an id, with this text, or the link with this
     * text) on the dialog in front, else on the screen in front.
     */
    public void click(String idName) {
        View view = frontView(idName);
        android.text.style.ClickableSpan link = view instanceof TextView ? linkOf((TextView) view, idName) : null;
        if (link != null) {
            link.onClick(view);
        } else {
            view.performClick();
        }
        settle();
    }

    /** Draws a stroke across the view with this id name, by touch events (down, moves, up), as a finger does. */
    public void draw(String idName) {
        View view = frontView(idName);
        long start = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 20 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(start, start + 16 * i, action,
                    w * (0.1f + 0.04f * i), h * (0.3f + 0.02f * i), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The dialog shown over the screen in front, or null. */
    private Dialog dialogInFront() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return activityOf(dialog.getContext()) == current() ? dialog : null;
    }

    /** The view with this id name (or text, or link text) on the dialog in front, else on the screen in front. */
    private View frontView(String idName) {
        Dialog dialog = dialogInFront();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), idName);
        if (view == null) view = find(current().getWindow().getDecorView(), idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id != 0 ? root.findViewById(id) : withText(root, idName);
    }

    /** The link (a ClickableSpan) of the view that covers exactly this text, or null. */
    private static android.text.style.ClickableSpan linkOf(TextView view, String text) {
        if (!(view.getText() instanceof android.text.Spanned)) return null;
        android.text.Spanned spanned = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan link : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) return link;
        }
        return null;
    }

    /** What the user reads in the view with this id name on the screen in front, logged as "text> ...". */
    public void read(String idName) {
        Activity activity = current();
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (!(view instanceof TextView)) throw new IllegalArgumentException("no text view " + idName);
        log("text> " + ((TextView) view).getText());
    }

    /** Types this text into the first text field of the dialog or screen in front. */
    public void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View front = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        android.widget.EditText field = firstField(front);
        if (field == null) throw new IllegalStateException("no text field is shown");
        field.setText(text);
        settle();
    }

    private static android.widget.EditText firstField(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = firstField(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText()) || linkOf((TextView) view, text) != null)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The request still open under this code (what the app asked an outside app for), or null. */
    public Intent request(int requestCode) {
        return requests.get(requestCode);
    }

    /** The user answers the permission request of the screen in front: grants or denies all it asks for. */
    public void answerPermissions(boolean grant) {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || requests.remove(request.requestCode) == null) throw new IllegalStateException("no permission request is open");
        String[] names = request.requestedPermissions;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // the platform's own way in, which also lets the screen ask again later
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** The user comes back to the app from the outside app in front: the screen in front is stopped and resumed. */
    public void returnToApp() {
        Activity activity = current();
        for (ActivityController<? extends Activity> c : screens) if (c.get() == activity) c.pause().stop().restart().start().resume();
        settle();
    }

    /** The user picks row n (from 0) of the first list on the screen in front. */
    public void clickItem(int n) {
        AdapterView<?> list = findList(current().getWindow().getDecorView());
        if (list == null || n >= list.getCount()) throw new IllegalArgumentException("no row " + n);
        list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
        settle();
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The code of the last request the app made for a result. */
    public int lastRequest() {
        return lastRequest;
    }

    /** The page's file input: the app's file chooser opens; the files it hands back are logged as "files> [uris]". */
    public void upload(final String accept, final boolean capture) {
        android.webkit.WebChromeClient client = shadowOf(page).getWebChromeClient();
        client.onShowFileChooser(page, uris -> log("files> " + java.util.Arrays.toString(uris)),
                new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[]{accept};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return capture;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return new Intent(Intent.ACTION_GET_CONTENT).setType(accept);
                    }
                });
        settle();
    }

    /**
     * Lets this much time pass: the clock moves from one looper's next task to the next (the main one's and the app's
     * own threads'), and at each the app's threads finish what that moment started before the clock moves on.
     */
    public void waitFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        settle(REAL_WORK);
        for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
            long next = end;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper == Looper.getMainLooper() || !looper.getThread().isAlive()) continue;
                long due = shadowOf(looper).getNextScheduledTaskTime().toMillis();
                if (due > now) next = Math.min(next, due);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next - now));
            settle(REAL_WORK);
        }
    }

    /** An outside app's answer to the request the app made with this code. */
    public void result(int requestCode, int resultCode, Intent data) {
        Intent request = requests.remove(requestCode);
        if (request == null) throw new IllegalStateException("no request " + requestCode + " is open");
        shadowOf(current()).receiveResult(request, resultCode, data);
        settle();
    }

    /** Runs the main looper and waits for the app's worker threads until nothing is left to do. */
    public void settle() {
        settle(QUIET);
    }

    /** How long (ms) the app's threads stay quiet before settle() believes them: a poller's sleep, a woken thread's turn. */
    private static final long QUIET = 10, REAL_WORK = 40;

    /**
     * Runs the main looper, follows the app's screens, services and downloads, and waits until the app's own threads
     * have been quiet for this long.
     */
    public void settle(long quietMillis) {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = -1;
        while (System.currentTimeMillis() < end) {
            // the app's own threads first, as on a phone they run while the main thread draws the next frame
            for (long busy = System.currentTimeMillis() + 1000; busyThread() != null && System.currentTimeMillis() < busy; ) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow() | fetchDownloads();
            watchDialogsAndToasts();
            if (moved || busyWorkers.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() || busyThread() != null) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return;
            }
            if (!moved) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        System.err.println("settle: still busy after 15 s: " + busyThread());
    }

    /**
     * A thread of the app with work in hand, or null: a looper thread with a message due or running, or another thread
     * running code (not sleeping, waiting, or waiting in a socket's native call), or one waiting for a HandlerThread's
     * looper.
     */
    private static Thread busyThread() {
        Thread self = Thread.currentThread();
        Map<Thread, Looper> loopers = new HashMap<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) loopers.put(looper.getThread(), looper);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == self || !thread.isAlive()) continue;
            Looper looper = loopers.get(thread);
            if (looper != null) {
                if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) return thread;
                continue;
            }
            Thread.State state = thread.getState();
            StackTraceElement[] stack = thread.getStackTrace();
            if (stack.length == 0) continue;
            if (state == Thread.State.RUNNABLE && !stack[0].isNativeMethod() || state == Thread.State.BLOCKED) return thread;
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("android.os.HandlerThread") && frame.getMethodName().equals("getLooper")) return thread;
            }
        }
        return null;
    }

    /**
     * The phone's download manager: fetches each download queued with it from the loopback server into the request's
     * destination, marks it successful (failed on an error answer) and sends DOWNLOAD_COMPLETE; returns whether any was.
     */
    private static boolean fetchDownloads() {
        Map<Long, DownloadManager.Request> queued = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        boolean moved = false;
        for (Map.Entry<Long, DownloadManager.Request> entry : new ArrayList<>(queued.entrySet())) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(entry.getValue());
            if (request.getStatus() != 0 && request.getStatus() != DownloadManager.STATUS_PENDING) continue;
            moved = true;
            int status = DownloadManager.STATUS_FAILED;
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(request.getUri().toString()).openConnection();
                if (connection.getResponseCode() / 100 == 2) {
                    java.io.File file = new java.io.File(request.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    try (java.io.InputStream in = connection.getInputStream()) {
                        java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    request.setTotalSize(file.length());
                    request.setBytesSoFar(file.length());
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
            } catch (java.io.IOException e) {
                // no answer: the download fails
            }
            request.setStatus(status);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.getKey()));
        }
        return moved;
    }

    /** Opens the app's own screens that were started, and notes the outside ones; returns whether any was. */
    private boolean follow() {
        boolean moved = false;
        for (ShadowActivity.IntentForResult started : drainStarted()) {
            moved = true;
            Intent intent = started.intent;
            if (started.requestCode >= 0) {
                requests.put(started.requestCode, intent);
                lastRequest = started.requestCode;
            }
            if (isOwnScreen(intent)) {
                ActivityController<? extends Activity> running = runningSingle(intent);
                if (running != null) {
                    running.newIntent(intent);
                } else {
                    open(intent);
                }
            } else {
                lastOutside = intent;
                log("start> " + describe(intent) + (started.requestCode > 0 ? " for result " + started.requestCode : ""));
            }
        }
        moved |= followServices();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                moved = true;
                handBackResult(activity);
                (unstarted.remove(activity) ? controller : controller.pause().stop()).destroy();
                screens.remove(controller);
                Activity under = current();
                for (ActivityController<? extends Activity> c : screens) if (c.get() == under) c.resume();
            }
        }
        Activity front = current();
        if (front != lastFront) {
            lastFront = front;
            log("screen> " + (front == null ? "none" : front.getClass().getSimpleName()));
        }
        return moved;
    }

    /** Runs the app's services as the system does: started, started again, stopped, or stopped by themselves. */
    @SuppressWarnings("unchecked")
    private boolean followServices() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            moved = true;
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null || !info.serviceInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) continue;
            String name = info.serviceInfo.name;
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
                log("service> " + name.substring(name.lastIndexOf('.') + 1) + " started");
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            moved |= stopService(intent.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) moved |= stopService(entry.getKey());
        }
        return moved;
    }

    private boolean stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller == null) return false;
        controller.destroy();
        log("service> " + name.substring(name.lastIndexOf('.') + 1) + " stopped");
        return true;
    }

    /** The open screen a singleTask (or singleTop, in front) screen's start goes to; the screens above it close. */
    private ActivityController<? extends Activity> runningSingle(Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (activity.isFinishing() || !activity.getClass().getName().equals(intent.getComponent().getClassName())) continue;
            boolean top = activity == current();
            if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || top && mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                for (int j = i + 1; j < screens.size(); j++) screens.get(j).get().finish();
                return screens.get(i);
            }
        }
        return null;
    }

    /** The activities started since the last look, oldest first (Robolectric keeps every start, newest last). */
    private List<ShadowActivity.IntentForResult> drainStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        if (screens.isEmpty()) return started;
        ShadowActivity any = shadowOf(screens.get(0).get());
        for (ShadowActivity.IntentForResult next; (next = any.getNextStartedActivityForResult()) != null; ) started.add(0, next);
        return started;
    }

    private void handBackResult(Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        Intent request = finished.getIntent();
        for (Map.Entry<Integer, Intent> entry : new ArrayList<>(requests.entrySet())) {
            if (entry.getValue() == request || entry.getValue().filterEquals(request)) {
                requests.remove(entry.getKey());
                Activity caller = null;
                for (ActivityController<? extends Activity> c : screens) if (c.get() != finished) caller = c.get();
                if (caller != null) shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                return;
            }
        }
    }

    private static boolean isOwnScreen(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component == null) return false;
        }
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
            if (!info.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) return false;
            intent.setComponent(component);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser " + (inner == null ? "" : describe(inner));
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getComponent() != null) text.append(' ').append(intent.getComponent().flattenToShortString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                if (key.startsWith("_")) continue; // an SDK's own fields
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.add(controller);
            lastFront = controller.get();
            log("screen> " + type.getSimpleName());
            for (ActivityController<? extends Activity> c : screens) if (c != controller && !c.get().isFinishing()) c.pause();
            controller.create();
            // a screen that finished itself in onCreate is never started or resumed, as on a phone
            if (controller.get().isFinishing()) {
                unstarted.add(controller.get());
            } else {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void watchDialogsAndToasts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            String title = dialog instanceof android.app.AlertDialog ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle())
                    : text(dialog, androidx.appcompat.R.id.alertTitle);
            String message = dialog instanceof android.app.ProgressDialog ? String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage())
                    : text(dialog, android.R.id.message);
            if (title.isEmpty() && message.isEmpty()) title = dialog.getClass().getSimpleName(); // a dialog of its own layout
            log("dialog> " + title + " | " + message);
        }
        // every toast shown gets its line, the same text twice too (a toast of its own view has no text)
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            String text = ReflectionHelpers.getField(Shadow.extract(toasts.get(shownToasts)), "text");
            if (text != null) log("toast> " + text);
        }
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
