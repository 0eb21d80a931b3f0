package com.zaldavio.dev;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import webservice.LeagueServer;

/**
 * Runs the app in Robolectric against the web service stand-in, started on the address that
 * R.string.webserviceurl names, loading its data file afresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LeagueServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 8080 must match the address in R.string.webserviceurl.
        server = LeagueServer.start(8080, new File("stubs/webservice/data.json"));
        // Picasso takes its context from PicassoProvider, which Robolectric does not create on its
        // own.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        // Stops whichever server holds port 8080 at the moment.
        if (bare != null) {
            bare.stop(0);
            bare = null;
        } else {
            server.stop();
        }
    }

    private HttpServer bare;

    /** Puts in the web service's place a server that answers every request with {@code status} and no body. */
    protected void answerWithoutBody(int status) throws Exception {
        // The port must be freed before the bare server can bind it.
        server.stop();
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        bare.createContext("/", exchange -> {
            // The request body is read in full before answering, so the client's upload completes.
            exchange.getRequestBody().readAllBytes();
            // Closing each connection keeps the next request from reusing it.
            exchange.getResponseHeaders().set("Connection", "close");
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        bare.start();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Holds the web service's answers while {@code open} shows a screen, then rotates the screen
     * and pauses and resumes it before they come; returns the activity that is on screen after.
     */
    protected MainActivity rotateAndPauseWhileLoading(Step open) throws Exception {
        // Holding the server's monitor keeps its answers back until this block ends, so the
        // rotation and pause happen mid-load.
        synchronized (server) {
            open.run();
            controller.recreate();
            controller.pause().resume();
            idle();
        }
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo the web service serves, 320 px wide, at an address no earlier test has cached. */
    protected static String freshPhoto() {
        // The nanoTime query makes every URL new, so Picasso cannot answer from its cache.
        return "http://127.0.0.1:8080/imagenes/anuncio_1.png?" + System.nanoTime();
    }

    protected static boolean showsThePhoto(View row, int image) {
        Drawable shown = ((ImageView) row.findViewById(image)).getDrawable();
        // A drawable of another width, or none at all, counts as not showing the photo.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
    }

    /**
     * Gives row {@code withPhoto} a photo under {@code key} and binds it to a view, then, before
     * the photo comes, binds row {@code without} to the same view, as a scrolling list reuses its
     * rows; returns that view once the photo came.
     */
    @SuppressWarnings("unchecked")
    protected View rebindBeforeThePhotoComes(ListView list, int withPhoto, String key, int without, int image) throws Exception {
        ((Map<String, String>) list.getAdapter().getItem(withPhoto)).put(key, freshPhoto());
        View view;
        View sentinel;
        synchronized (server) {
            // The row built for withPhoto is passed back as convertView for without, the way a
            // recycling list reuses it.
            view = list.getAdapter().getView(without, list.getAdapter().getView(withPhoto, null, list), list);
            // The sentinel asks for the same photo in its own view, so its arrival shows that the
            // load finished, whatever the reused view shows.
            sentinel = list.getAdapter().getView(withPhoto, null, list);
        }
        // Picasso hands its finished loads to the main thread after a short delay.
        waitUntil(() -> {
            // Each pass advances the main looper's clock by 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return showsThePhoto(sentinel, image);
        });
        return view;
    }

    /** A user's step that may wait for the screen. */
    protected interface Step {
        void run() throws Exception;
    }

    /** Lets the background tasks and the main looper run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries 20 ms apart, about 10 s of sleeping, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The page of that type in the pager on screen, without selecting its tab. */
    protected static <T extends Fragment> T pageOf(MainActivity activity, Class<T> type) {
        // Only the pages the pager has already built are here.
        for (Fragment page : current(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type + " not there");
    }

    /** Taps a drawer entry. */
    protected static void drawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action as a tap would.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** The list view of the fragment on screen, once its adapter holds at least one row. */
    protected static ListView loadedList(final MainActivity activity) throws Exception {
        waitUntil(() -> {
            View root = current(activity).getView();
            // The root is null until the fragment's view has been created.
            ListView list = root == null ? null : root.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return current(activity).getView().findViewById(R.id.listView);
    }

    /** The text of one view in every row of a list. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the first row whose view {@code id} shows {@code text}. */
    protected static void tap(ListView list, int id, String text) {
        // The first matching row wins when texts repeat.
        int i = column(list, id).indexOf(text);
        if (i < 0) {
            fail(text + " not in " + column(list, id));
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }
}
