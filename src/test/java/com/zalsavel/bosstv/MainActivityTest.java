package com.zalsavel.bosstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalsavel.bosstv.Utils.UserSessionManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the app, started through MainActivity against a server on 127.0.0.1 that answers
 * each script with the body set in {@link #answers} (404 for a script without one).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The fixed site that image paths are joined to; image URLs are checked against it, not
     * against the local server.
     */
    private static final String SITE = "http://www.sample-channel.example/";

    private HttpServer server;
    // Filled and read by the server's thread as well as the test's.
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash is the key into answers, so "/GetTopNews.php?x=1"
            // looks up "GetTopNews.php"; the query never takes part in the lookup.
            String script = exchange.getRequestURI().getPath().substring(1);
            // The recorded form keeps the query, for example "GetHomeNews.php?category=1", so
            // tests can check the parameters.
            requests.add(exchange.getRequestURI().toString().substring(1));
            String body = answers.get(script);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body (0 would mean chunked), so a
            // missing answer is a 404 with an empty body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Set after start, because only then is the bound port known; Operations reads it on every
        // call.
        System.setProperty("crm.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later code aims at the closed
        // port.
        System.clearProperty("crm.url");
        server.stop(0);
    }

    /** Waits until every AsyncTask queued so far has run, then delivers their results. */
    static void awaitLoads() throws InterruptedException {
        // The serial executor runs tasks one at a time in queue order, so this countdown runs only
        // after every task queued before it has finished its background work.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // A 20-second limit makes a stuck load fail the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so idling it delivers every result to its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() throws InterruptedException {
        // setup runs create, start and resume, so the pages' loads are already queued when
        // awaitLoads runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLoads();
        return activity;
    }

    /** The view of page 0 (home) or page 1 (latest news). */
    static View page(MainActivity activity, int index) {
        // Relies on the fragment manager listing home at index 0 and the latest-news page at index
        // 1.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    static List<String> titles(View page, int gridId) {
        GridView grid = (GridView) page.findViewById(gridId);
        List<String> titles = new ArrayList<>();
        // A grid with no adapter yields an empty list instead of throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            titles.add(((GridItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** A JSON member "key": [...] with one item per title. */
    private static String news(String key, String... titles) {
        List<String> items = new ArrayList<>();
        for (String title : titles) {
            // Each item has a title, date, time and an image path built from the title, so "h1"
            // gives images/h1.jpg; no newsid or description is sent.
            items.add("{\"title\":\"" + title + "\",\"adate\":\"2026-12-15\",\"atime\":\"10:00\",\"imagepath\":\"images/"
                    + title + ".jpg\"}");
        }
        // Returns a member rather than an object, so callers wrap one or more members in braces.
        return "\"" + key + "\":[" + String.join(",", items) + "]";
    }

    @Test
    public void homeFillsTheThreeGrids() throws Exception {
        // One answer carries all three sections, and the home page makes a single request for
        // them.
        answers.put("GetHomeNews.php", "{" + news("HomeNews", "h1", "h2") + "," + news("TopNews", "t1") + ","
                + news("FlashNews", "f1", "f2", "f3") + "}");
        View home = page(start(), 0);

        assertEquals("GetHomeNews.php?category=1", requests.get(0));
        assertEquals(Arrays.asList("h1", "h2"), titles(home, R.id.gridView));
        assertEquals(Arrays.asList("t1"), titles(home, R.id.gridView1));
        assertEquals(Arrays.asList("f1", "f2", "f3"), titles(home, R.id.gridView2));
        GridItem first = (GridItem) ((GridView) home.findViewById(R.id.gridView)).getAdapter().getItem(0);
        // The JSON path is joined to the fixed site, so it starts with SITE even though the server
        // is local.
        assertEquals(SITE + "images/h1.jpg", first.getImage());
        assertEquals("2026-12-15", first.getAdate());
        assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void moreLinksOpenTheirSection() throws Exception {
        MainActivity activity = start();
        View home = page(activity, 0);
        int[] links = {R.id.latestnewsmore, R.id.topnewsmore, R.id.flashnewsmore};
        // Each link must pass the section name as Title and its heading as HTitle, in the same
        // order as links.
        String[][] extras = {{"LatestNews", "Latest News"}, {"TopNews", "Top News"}, {"FlashNews", "Flash News"}};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            // Robolectric records started intents without launching them, so each click yields
            // exactly one intent to inspect.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoadMoreNews.class.getName(), started.getComponent().getClassName());
            assertEquals(extras[i][0], started.getStringExtra("Title"));
            assertEquals(extras[i][1], started.getStringExtra("HTitle"));
        }
    }

    @Test
    public void loadMoreNewsShowsTheWholeSection() throws Exception {
        answers.put("GetTopNews.php", "{" + news("TopNews", "t1", "t2", "t3", "t4", "t5") + "}");
        MainActivity activity = start();
        page(activity, 0).findViewById(R.id.topnewsmore).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();

        // The captured intent is used to build LoadMoreNews directly, so its extras reach onCreate
        // unchanged.
        LoadMoreNews more = Robolectric.buildActivity(LoadMoreNews.class, started).setup().get();
        awaitLoads();

        assertEquals("Top News", ((TextView) more.findViewById(R.id.heading)).getText().toString());
        GridView grid = (GridView) more.findViewById(R.id.gridView);
        // All five items of the array are shown.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("t5", ((GridItem) grid.getAdapter().getItem(4)).getTitle());
        assertEquals(View.GONE, more.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void latestTabLoadsTheNextPageAtTheEnd() throws Exception {
        String[] first = new String[10];
        String[] second = new String[10];
        for (int i = 0; i < 10; i++) {
            first[i] = "a" + i;
            second[i] = "b" + i;
        }
        answers.put("GetLatestNews.php", "{" + news("LatestNews", first) + "}");
        View latest = page(start(), 1);
        // The first page asks for page 1 with 10 items.
        assertTrue(requests.contains("GetLatestNews.php?category=1&page=1&num=10"));

        answers.put("GetLatestNews.php", "{" + news("LatestNews", second) + "}");
        GridView grid = (GridView) latest.findViewById(R.id.gridView);
        // The user scrolls to the last item and stops there, twice before the page arrives.
        stopAtTheEnd(grid);
        // A second idle event before the page arrives must not send another request. The 3 below
        // counts the home request and two latest-news requests.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitLoads();

        assertEquals(3, requests.size());
        // The test expects num to grow by 10 a page, so page 2 asks for num=20 and page 3 for
        // num=30.
        assertEquals("GetLatestNews.php?category=1&page=2&num=20", requests.get(requests.size() - 1));
        List<String> titles = titles(latest, R.id.gridView);
        // The second page is appended, not swapped in: a0 to a9, then b0 to b9, making 20 titles.
        assertEquals(20, titles.size());
        assertEquals("a0", titles.get(0));
        assertEquals("b0", titles.get(10));

        // A short page is the last one: stopping at its end asks for nothing more.
        answers.put("GetLatestNews.php", "{" + news("LatestNews", "c0", "c1") + "}");
        stopAtTheEnd(grid);
        awaitLoads();
        assertEquals("GetLatestNews.php?category=1&page=3&num=30", requests.get(requests.size() - 1));
        // 20 earlier titles plus the 2 of the short page give 22.
        assertEquals(22, titles(latest, R.id.gridView).size());
        stopAtTheEnd(grid);
        awaitLoads();
        // Still 4, for home and pages 1, 2 and 3: the short page ended the paging.
        assertEquals(4, requests.size());
    }

    private static void stopAtTheEnd(GridView grid) {
        // setSelection brings the last item into view, and idling lets layout run before the
        // listener checks which items are visible.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aLoadEndingAfterTheScreenIsGoneLeavesItsViews() throws Exception {
        answers.put("GetHomeNews.php", "{" + news("HomeNews", "h1") + "}");
        answers.put("GetLatestNews.php", "{" + news("LatestNews", "a0") + "}");
        // The loads wait behind this gate until the activity is destroyed.
        CountDownLatch gate = new CountDownLatch(1);
        // A task blocking the serial executor holds back every load queued after it until the gate
        // opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View[] pages = {page(controller.get(), 0), page(controller.get(), 1)};
        // The activity is torn down while its loads still wait in the queue.
        controller.pause().stop().destroy();
        gate.countDown();
        awaitLoads();

        for (View page : pages) {
            // Loads that finish after destroy set no adapter on the old views.
            assertNull(((GridView) page.findViewById(R.id.gridView)).getAdapter());
        }
    }

    @Test
    public void marqueeShowsTheSessionText() throws Exception {
        // Written under the session's file name and key before start, so both pages find it when
        // they are created.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSessionManager.PREFER_NAME, 0).edit()
                .putString("MarqueeNews", "Breaking: metro opens").commit();
        MainActivity activity = start();
        for (int i = 0; i < 2; i++) {
            TextView marquee = (TextView) page(activity, i).findViewById(R.id.marqueeText);
            assertEquals("Breaking: metro opens", marquee.getText().toString());
        }
    }

    @Test
    public void shareFacebookAndSiteLink() throws Exception {
        MainActivity activity = start();
        for (int i = 0; i < 2; i++) {
            View page = page(activity, i);
            page.findViewById(R.id.imageView).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("com.whatsapp", share.getPackage());
            // Only the start of the shared text is fixed; the rest is not checked.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Thank you for visiting SAMPLE CHANNEL"));

            page.findViewById(R.id.imageView2).performClick();
            Intent facebook = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, facebook.getAction());
            assertEquals("https://www.facebook.com/samplechannelpage", facebook.getDataString());

            TextView link = (TextView) page.findViewById(R.id.textView);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            assertTrue(link.getUrls().length > 0);
        }

        // Without WhatsApp on the device, sharing says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < 2; i++) {
            page(activity, i).findViewById(R.id.imageView).performClick();
        }
        // One toast per click on each page, so two clicks give two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRequestsNothing() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app behave as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();

        // Not even the home request goes out.
        assertTrue(requests.isEmpty());
        assertNull(((GridView) page(activity, 0).findViewById(R.id.gridView)).getAdapter());
        assertNull(((GridView) page(activity, 1).findViewById(R.id.gridView)).getAdapter());
    }

    @Test
    public void failedOrPartialAnswersLeaveGridsEmpty() throws Exception {
        // No answer is set: the server says 404.
        View home = page(start(), 0);
        // With a 404 for every script, all three home grids stay empty and the spinner is still
        // hidden.
        assertEquals(0, titles(home, R.id.gridView).size() + titles(home, R.id.gridView1).size()
                + titles(home, R.id.gridView2).size());
        assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());

        // A body lacking the HomeNews member leaves that grid empty even though another section is
        // present.
        answers.put("GetHomeNews.php", "{" + news("TopNews", "t1") + "}");
        // Builds a new activity; requests and answers carry over from the first start.
        home = page(start(), 0);
        assertEquals(0, titles(home, R.id.gridView).size());
    }
}
