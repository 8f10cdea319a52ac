/*
 * Builds the home screen: a scrolling headline strip read from the session store, three news grids
 * filled from one network request, links that open the full list of each section, and two share
 * buttons. onCreateView starts the request through getData only when a network is connected.
 * ListModulesRecords fetches the JSON off the main thread. Back on the main thread, parseNews
 * appends each of the three sections to its own list, and each list is then wrapped in a new
 * adapter and bound to its grid. The lists and grids are fields shared between the fragment and
 * the inner task.
 */
package com.zalsavel.bosstv.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavel.bosstv.GridItem;
import com.zalsavel.bosstv.GridViewAdapter;
import com.zalsavel.bosstv.LoadMoreNews;
import com.zalsavel.bosstv.R;
import com.zalsavel.bosstv.Utils.Operations;
import com.zalsavel.bosstv.Utils.UserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    TextView latestnewsmore;
    private String categoryId;
    /**
     * gridarraylist, gridarraylist1 and gridarraylist2 hold the HomeNews, TopNews and FlashNews
     * entries. They are shown in gridView, gridView1 and gridView2 in that order.
     */
    private GridView gridView2;
    private List<GridItem> gridarraylist2;
    ProgressBar pbar;
    private GridView gridView1;
    private List<GridItem> gridarraylist1;

    UserSessionManager session;
    private GridView gridView;
    private List<GridItem> gridarraylist;
    GridViewAdapter adapter,adapter1,adapter2;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.content_main_home, null);

        // The lists are created anew on every onCreateView, so a recreated view starts empty until
        // its own request fills it.
        gridarraylist = new ArrayList<>();
        gridarraylist1 = new ArrayList<>();
        gridarraylist2 = new ArrayList<>();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments categoryId stays null, and string concatenation puts the literal text
            // "category=null" into the request URL.
            categoryId = bundle.getString("categoryid");
        }

        session = new UserSessionManager(getActivity());

        // The headline text is the MarqueeNews entry of the session's user details. It is read
        // once here and is not refreshed while the view lives.
        String marqueetext = session.getUserDetails().get("MarqueeNews");
        TextView tv = (TextView) v.findViewById(R.id.marqueeText);
        tv.setText(marqueetext);
        // A TextView marquee needs single-line text, horizontal scrolling and the selected state;
        // setSelected(true) below starts it without focus. A repeat limit of -1 makes it repeat
        // without end.
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setLines(1);
        tv.setMarqueeRepeatLimit(-1);
        tv.setHorizontalFadingEdgeEnabled(true);
        tv.setHorizontallyScrolling(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setSelected(true);
        // The marquee animation resource also runs on the whole view, on top of the built-in text
        // scrolling.
        Animation marquee = AnimationUtils.loadAnimation(getActivity(), R.anim.marquee);
        tv.startAnimation(marquee);

        pbar = (ProgressBar) v.findViewById(R.id.progressBar1);
        // With no connected network no request is made. The grids then get no adapter, and the
        // progress bar keeps whatever visibility the layout gives it.
        if (isNetworkAvailable()) {
            getData();
        }
        // The grids are looked up only after the task has started. This works because
        // onPostExecute is posted to the main thread and so cannot run before onCreateView
        // returns.
        gridView = (GridView) v.findViewById(R.id.gridView);
        gridView1 = (GridView) v.findViewById(R.id.gridView1);
        gridView2 = (GridView) v.findViewById(R.id.gridView2);


        latestnewsmore = (TextView) v.findViewById(R.id.latestnewsmore);
        latestnewsmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoadMoreNews.class);
                // "Title" names the JSON section to load and "HTitle" is the heading text. These
                // values match the section keys parsed in parseNews and in OneFragment.
                i.putExtra("Title", "LatestNews" );
                i.putExtra("HTitle", "Latest News" );
                startActivity(i);
            }
        });

        TextView flashnewsmore = (TextView) v.findViewById(R.id.flashnewsmore);
        flashnewsmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoadMoreNews.class);
                i.putExtra("Title", "FlashNews" );
                i.putExtra("HTitle", "Flash News" );
                startActivity(i);
            }
        });

        TextView topnewsmore = (TextView) v.findViewById(R.id.topnewsmore);
        topnewsmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoadMoreNews.class);
                i.putExtra("Title", "TopNews" );
                i.putExtra("HTitle", "Top News" );
                startActivity(i);
            }
        });

        // LinkMovementMethod makes the links in this text respond to taps.
        TextView siteLink = (TextView) v.findViewById(R.id.textView);
        siteLink.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView shareWhatsapp = (ImageView) v.findViewById(R.id.imageView);
        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String whatsAppMessage = "Thank you for visiting SAMPLE CHANNEL (Chennai leading Metropolotian Private Cable Television Network). Now SAMPLE CHANNEL is also Available in ANDROID APP! Now watch SAMPLE CHANNEL all Programes (24 Hours LIVE) in www.sample-channel.example";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
                sendIntent.setType("text/plain");
                // Bound to the WhatsApp package, so no chooser appears. If that app is absent,
                // a short message says so.
                sendIntent.setPackage("com.whatsapp");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ImageView shareFacebook = (ImageView) v.findViewById(R.id.imageView2);
        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the share button, this intent names no package, so the system picks the
                // handler for the web address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplechannelpage"));
                startActivity(browserIntent);
            }
        });

        return v;
    }

    public void getData() {

        // For example, with categoryId "5" the request is the base from Operations followed by
        // GetHomeNews.php?category=5.
        String url = new Operations().getCrmUrlOperation() + "GetHomeNews.php" + "?category=" + categoryId;

        // The bar is shown here and is hidden only in onPostExecute, after the grids are bound.
        pbar.setVisibility(View.VISIBLE);
        new ListModulesRecords().execute(url);
    }

    /**
     * This only checks that an active network reports itself connected; it does not test whether
     * the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Runs one GET of the URL in args[0] in the background and fills the three grids on the main
     * thread. An AsyncTask executes only once, so each request needs a new instance.
     */
    class ListModulesRecords extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HttpURLConnection urlConnection = null;

            // Starts as an empty object so that a non-200 status or any exception still returns
            // non-null. parseNews then finds no sections and all grids stay empty.
            JSONObject response = new JSONObject();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request and reads the status. Connection failures
                // throw here and land in the catch below.
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Only a 200 body is read and parsed. A body that is not a JSON object throws
                    // JSONException, which the catch below handles, so the empty object is
                    // returned.
                    String responseString = readStream(urlConnection.getInputStream());
                    response = new JSONObject(responseString);
                } else {
                    Log.v("CatalogClient", "Response code:" + responseCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection on both the success and the
                // failure path.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The fragment may have left its activity while the request ran; its views are gone then.
            if (!isAdded())
                return;
            parseNews(result);
            // New adapters are made over the same lists that parseNews has just filled.
            adapter = new GridViewAdapter(getActivity(), gridarraylist);
            gridView.setAdapter(adapter);
            adapter1 = new GridViewAdapter(getActivity(), gridarraylist1);
            gridView1.setAdapter(adapter1);
            adapter2 = new GridViewAdapter(getActivity(), gridarraylist2);
            gridView2.setAdapter(adapter2);
            pbar.setVisibility(View.GONE);

        }

        /**
         * Reads up to three arrays, HomeNews, TopNews and FlashNews, in that order, and appends
         * one GridItem per entry to the matching list. A JSONException from getJSONObject (an
         * entry that is not an object) ends parsing at that point with no log. Sections and
         * entries already appended stay in their lists.
         */
        public void parseNews(JSONObject result) {
            JSONArray Modules;

            try {

                // optJSONArray returns null for a missing key, and that section's loop is skipped,
                // so only its grid stays empty.
                Modules = result.optJSONArray("HomeNews");
                for (int i = 0; Modules != null && i < Modules.length(); i++) {
                    //create a GridItem from a single news entry
                    JSONObject jsonChildNode = Modules.getJSONObject(i);
                    // optString gives an empty string for a missing key, so absent fields become
                    // empty text rather than errors.
                    String title = jsonChildNode.optString("title");
                    String description = jsonChildNode.optString("description");
                    String adate = jsonChildNode.optString("adate");
                    String atime = jsonChildNode.optString("atime");
                    String newsid = jsonChildNode.optString("newsid");
                    String image = jsonChildNode.optString("imagepath");
                    // The server sends a relative image path, which is joined to the fixed site
                    // base. A missing imagepath leaves only the base.
                    String imagepath = "http://www.sample-channel.example/" + image;
                    GridItem map = new GridItem();
                    map.setNewsid(newsid);
                    map.setTitle(title);
                    map.setAdate(adate);
                    map.setAtime(atime);
                    map.setDescription(description);
                    map.setImage(imagepath);

                    gridarraylist.add(map);
                }
                // Same mapping as above. These entries go to gridarraylist1, which gridView1
                // shows.
                Modules = result.optJSONArray("TopNews");
                for (int i = 0; Modules != null && i < Modules.length(); i++) {
                    //create a GridItem from a single news entry
                    JSONObject jsonChildNode = Modules.getJSONObject(i);
                    String title = jsonChildNode.optString("title");
                    String description = jsonChildNode.optString("description");
                    String adate = jsonChildNode.optString("adate");
                    String atime = jsonChildNode.optString("atime");
                    String newsid = jsonChildNode.optString("newsid");
                    String image = jsonChildNode.optString("imagepath");
                    String imagepath = "http://www.sample-channel.example/" + image;
                    GridItem map = new GridItem();
                    map.setNewsid(newsid);
                    map.setTitle(title);
                    map.setAdate(adate);
                    map.setAtime(atime);
                    map.setDescription(description);
                    map.setImage(imagepath);

                    gridarraylist1.add(map);
                }
                // FlashNews entries go to gridarraylist2, which gridView2 shows.
                Modules = result.optJSONArray("FlashNews");
                for (int i = 0; Modules != null && i < Modules.length(); i++) {
                    //create a GridItem from a single news entry
                    JSONObject jsonChildNode = Modules.getJSONObject(i);
                    String title = jsonChildNode.optString("title");
                    String description = jsonChildNode.optString("description");
                    String adate = jsonChildNode.optString("adate");
                    String atime = jsonChildNode.optString("atime");
                    String newsid = jsonChildNode.optString("newsid");
                    String image = jsonChildNode.optString("imagepath");
                    String imagepath = "http://www.sample-channel.example/" + image;
                    GridItem map = new GridItem();
                    map.setNewsid(newsid);
                    map.setTitle(title);
                    map.setAdate(adate);
                    map.setAtime(atime);
                    map.setDescription(description);
                    map.setImage(imagepath);

                    gridarraylist2.add(map);
                }
            } catch (JSONException e) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return;
        }

        /**
         * Joins all lines without separators, because readLine strips line endings; JSON does not
         * depend on those breaks. If an IOException occurs mid-read, the text read so far is
         * returned, and the JSON parse in doInBackground may then reject it.
         */
        private String readStream(InputStream in) {
            BufferedReader reader = null;
            StringBuffer response = new StringBuffer();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return response.toString();
        }
    }
}
