package com.evdavo.paranormal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NewsEntity;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.service.nowplaying.NowPlayingService;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Shared setup of the app tests: the host, the server, and a few ways to act as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /**
     * Replaced by setUp before each test; tearDown reads its activities list and services map to
     * end what the test started.
     */
    protected Host host;
    /**
     * Captured when JUnit creates the test instance, which happens once per test, so tearDown can
     * restore whatever default divert replaced.
     */
    private final ProxySelector proxySelector = ProxySelector.getDefault();
    /**
     * Stays null unless divert was given a body; tearDown stops it with no delay before the next
     * test.
     */
    private HttpServer standIn;

    @BeforeClass
    public static void server() throws Exception {
        Host.ensureServer();
    }

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxySelector);
        if (standIn != null) {
            standIn.stop(0);
        }
        // Walks from the last entry to the first so newer screens are destroyed before the ones
        // beneath them; remove(i) also empties the list as it goes.
        for (int i = host.activities.size() - 1; i >= 0; i--) {
            host.activities.remove(i).destroy();
        }
        // The map itself is not cleared here, because the next setUp replaces the whole host
        // anyway.
        for (ServiceController<?> service : host.services.values()) {
            service.destroy();
        }
        // ExoPlayer caches decoder lookups statically, so clearing them stops one test's codec
        // setup from carrying over to the next.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /**
     * Routes the app's HTTP through 127.0.0.1: to a closed port when body is null (the server is
     * down), else to a stand-in that answers every request with the body.
     */
    protected void divert(String body) throws Exception {
        // Used as is only when body is null, which gives a connection that fails.
        int port = 9;
        if (body != null) {
            // Port 0 lets the system pick a free port, which is read back once the server has
            // started.
            standIn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            standIn.createContext("/", exchange -> {
                // The length is the UTF-8 byte count, not the character count; "é", for example,
                // is one char but two bytes.
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            standIn.start();
            port = standIn.getAddress().getPort();
        }
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", port)));
    }

    /** Makes the shared now-playing cache stale, so the next fetch asks the server. */
    protected static void expire(NowPlayingService service) throws Exception {
        // Reaches a private field by name, so renaming lastUpdated in NowPlayingService makes this
        // throw NoSuchFieldException.
        final Field lastUpdated = NowPlayingService.class.getDeclaredField("lastUpdated");
        lastUpdated.setAccessible(true);
        lastUpdated.set(service, null);
    }

    protected Activity launcher() throws Exception {
        // Asks the package manager for the launcher intent, so the test follows the manifest
        // instead of naming an activity class.
        final Intent intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        return host.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected boolean shows(String text) {
        // Returns false once 10000 ms pass without throwing, so each caller must assert on the
        // result.
        return host.runUntil(() -> host.screenText().contains(text), 10000);
    }

    protected boolean topIs(Class<?> activityClass) {
        return host.runUntil(() -> activityClass.isInstance(host.top()), 10000);
    }

    /**
     * Builds data that holds exactly the given IDs and saves it through the app's own repository,
     * ready for the screens to read.
     */
    protected void saveFavourites(Integer... programIDs) {
        final FavoriteProgramsData data = new FavoriteProgramsData();
        data.getProgramIDs().addAll(Arrays.asList(programIDs));
        new ApplicationRepository(host.app).saveFavoritePrograms(data);
    }

    protected MenuItem menu(int id) {
        // Returns null when the top screen's toolbar menu has no item with this id.
        return ((Toolbar) host.top().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The shown dialog's message, or null when none shows. */
    protected String dialogMessage() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was shown and then dismissed also gives null, because isShowing is checked
        // as well as existence.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Taps the row that shows the named program or headline; long says a long press. */
    protected void tap(AdapterView<?> list, String name, boolean longPress) {
        // Matches rows on their adapter item rather than on view text; an item that is neither a
        // Program nor a NewsEntity throws ClassCastException.
        for (int i = 0; i < list.getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (name.equals(item instanceof Program ? ((Program) item).getName() : ((NewsEntity) item).getHeadline())) {
                // getChildAt counts only the rows on screen, so the first visible position is
                // subtracted; a row scrolled out of view gives a null view.
                final View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (longPress) {
                    // Calls the long-click listener directly and passes the position as the row id
                    // as well.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                } else {
                    list.performItemClick(row, i, i);
                }
                return;
            }
        }
        // Reached only when no row's name matches exactly.
        throw new AssertionError(name + " not listed");
    }

    /** Ends a pull-to-refresh: the listener the swipe gesture calls once its animation is over. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private listener field by name and calls onRefresh directly, which skips the
        // gesture and its animation.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
