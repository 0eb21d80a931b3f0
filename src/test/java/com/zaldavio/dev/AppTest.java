package com.zaldavio.dev;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.LeagueServer;

/**
 * Runs the app in Robolectric against the web service stand-in, started on the address that
 * R.string.webserviceurl names, loading its data file afresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LeagueServer server;

    @Before
    public void startServer() throws Exception {
        server = LeagueServer.start(8080, new File("stubs/webservice/data.json"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background tasks and the main looper run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Taps a drawer entry. */
    protected static void drawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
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
            ListView list = root == null ? null : root.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return current(activity).getView().findViewById(R.id.listView);
    }

    /** The text of one view in every row of a list. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the first row whose view {@code id} shows {@code text}. */
    protected static void tap(ListView list, int id, String text) {
        int i = column(list, id).indexOf(text);
        if (i < 0) {
            fail(text + " not in " + column(list, id));
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }
}
