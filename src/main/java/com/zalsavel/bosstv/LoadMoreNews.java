/*
 * Shows every item of one news section in a grid. onCreate reads the section name and the heading
 * from the intent, builds the script URL on the server base, shows the spinner and starts
 * ListModulesRecords. Its background step downloads the body and parses it into GridItem objects.
 * onPostExecute then runs on the main thread, sets a new adapter and hides the spinner. Title must
 * be set before the task starts, because the parser uses it as the JSON key.
 */
package com.zalsavel.bosstv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavel.bosstv.Utils.Operations;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The whole of one home section. The extra "Title" names the section (LatestNews, TopNews or
 * FlashNews), which is both the script Get&lt;Title&gt;.php and the JSON key of its items; "HTitle"
 * is the heading shown.
 */
public class LoadMoreNews extends Activity {
    /**
     * Set once in onCreate and read on the background thread as the JSON key, so it must not
     * change while a load runs.
     */
    private String Title;
    ProgressBar pbar;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_more);
        Title = getIntent().getStringExtra("Title");
        TextView heading = (TextView) findViewById(R.id.heading);
        heading.setText(getIntent().getStringExtra("HTitle"));
        pbar = (ProgressBar) findViewById(R.id.progressBar1);
        gridView = (GridView) findViewById(R.id.gridView);

        // For the Title "TopNews" this gives base + "GetTopNews.php"; the base already ends in
        // "/".
        String url = new Operations().getCrmUrlOperation() + "Get" + Title + ".php";
        pbar.setVisibility(View.VISIBLE);
        new ListModulesRecords().execute(url);
    }

    /**
     * Fetches and parses off the main thread; the grid is filled on the main thread.
     */
    class ListModulesRecords extends AsyncTask<String, String, List<GridItem>> {

        @Override
        protected List<GridItem> doInBackground(String... args) {
            HttpURLConnection urlConnection = null;
            // A failed request or a body without the section leaves the grid empty; a bad item
            // ends the parsing, keeping the items before it.
            List<GridItem> items = new ArrayList<>();
            try {
                urlConnection = (HttpURLConnection) new URL(args[0]).openConnection();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The "\A" delimiter matches only at the start of input, so next() returns the
                    // whole body as one token. An empty body gives "", which the JSONObject
                    // constructor rejects, and the catch leaves the list empty.
                    Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    // getJSONArray throws when the section key is absent, so a body without that
                    // section yields an empty grid rather than a crash.
                    JSONArray Modules = new JSONObject(scanner.hasNext() ? scanner.next() : "").getJSONArray(Title);
                    for (int i = 0; i < Modules.length(); i++) {
                        JSONObject node = Modules.getJSONObject(i);
                        GridItem map = new GridItem();
                        map.setNewsid(node.optString("newsid"));
                        map.setTitle(node.optString("title"));
                        map.setAdate(node.optString("adate"));
                        map.setAtime(node.optString("atime"));
                        map.setDescription(node.optString("description"));
                        // The image path is appended to a fixed site address, not to the crm.url
                        // base, so images come from that site even when requests go to another
                        // server.
                        map.setImage("http://www.sample-channel.example/" + node.optString("imagepath"));
                        items.add(map);
                    }
                } else {
                    Log.v("CatalogClient", "Response code:" + responseCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // disconnect runs on every path, including after an exception or a non-200 code.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<GridItem> items) {
            // A fresh adapter replaces any earlier one, and the spinner is hidden whether the list
            // is empty or full.
            gridView.setAdapter(new GridViewAdapter(LoadMoreNews.this, items));
            pbar.setVisibility(View.GONE);
        }
    }
}
