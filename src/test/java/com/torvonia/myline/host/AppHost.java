package com.torvonia.myline.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests and the start command: starts the rail service stand-in and points the app at it
 * (railservice.url), launches activities as the system would, follows the activities they start, and reads
 * what the screen shows. As a test's rule, it pauses what the test left on the screen when the test ends.
 */
public final class AppHost extends ExternalResource {
    private static HttpServer server;
    private ActivityController<? extends Activity> controller;
    /** The activities below the current one that have not finished, oldest first. */
    private final List<ActivityController<? extends Activity>> below = new ArrayList<>();
    /** The activities launched so far, in order. */
    public final List<String> launched = new ArrayList<>();

    /**
     * Starts the stand-in once per JVM on a free port of 127.0.0.1, and creates Firebase's content provider, which
     * the system creates at process start and Robolectric does not.
     */
    public static void prepare() throws Exception {
        synchronized (AppHost.class) {
            if (server == null) {
                Path data = Path.of(System.getProperty("railservice.data", "stubs/railservice/railservice-data.txt"));
                server = (HttpServer) Class.forName("RailService").getMethod("start", int.class, Path.class).invoke(null, 0, data);
                System.setProperty("railservice.url", "http://127.0.0.1:" + server.getAddress().getPort());
            }
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.torvonia.myline.firebaseinitprovider");
    }

    /**
     * Points the app at a server that answers every request with body instead of the stand-in, until the returned
     * handle is closed (for answers the stand-in does not give).
     */
    public static AutoCloseable serve(String body) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        String url = System.getProperty("railservice.url");
        System.setProperty("railservice.url", "http://127.0.0.1:" + fixed.getAddress().getPort());
        return () -> {
            System.setProperty("railservice.url", url);
            fixed.stop(0);
        };
    }

    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        launched.add(type.getName());
        if (controller != null && !current().isFinishing()) below.add(controller);
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Pauses what the test leaves open, as the system pauses an app that leaves the screen, so that Next 5's minute
     * timer does not go on refreshing into the tests after it.
     */
    @Override
    protected void after() {
        if (controller == null) return;
        controller.pause();
        for (ActivityController<? extends Activity> left : below) left.pause();
    }

    public Activity current() {
        return controller.get();
    }

    /** Recreates the current activity from its saved state, as the system does on a rotation. */
    public Activity recreate() {
        controller.recreate();
        return current();
    }

    /**
     * Ends the current activity, which has finished, as the system does: it is destroyed, its result goes to the
     * activity below it (the one that started it), and that one is current again.
     */
    public Activity back() {
        Activity done = current();
        controller.pause().stop().destroy();
        controller = below.remove(below.size() - 1);
        shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        return current();
    }

    /**
     * Runs the main looper, with the app's background work, until what the screen shows has not changed for a
     * second or timeoutMillis have passed; an activity that the current one starts is launched in its place.
     */
    public String settle(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        String last = null;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (current().isFinishing()) controller.pause().stop().destroy();
                launch(next);
                stableSince = System.currentTimeMillis();
                continue;
            }
            String now = describe();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince >= 1000) {
                break;
            }
            Thread.sleep(50);
        }
        return last;
    }

    /** The visible views of the current activity and of a showing dialog: class, id name and text. */
    public String describe() {
        StringBuilder out = new StringBuilder(current().getClass().getName()).append('\n');
        describe(current().getWindow().getDecorView(), 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), 0, out);
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                id = "";
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id);
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** Draws the current activity's window into a PNG file. */
    public void writePng(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
