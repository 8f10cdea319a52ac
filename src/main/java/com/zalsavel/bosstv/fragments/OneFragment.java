/*
 * Shows the latest news for one category as a single grid that loads more pages as the user
 * scrolls to its end, with the same headline strip and share buttons as the home screen. getData
 * makes the first request. Each ListModulesRecords run fetches JSON in the background and appends
 * the LatestNews entries to gridarraylist. It then rebinds the grid with a new adapter and
 * installs a scroll listener that starts the next run. currentPage and views are shared by the
 * fragment, the task and that listener, and they decide both the request parameters and when a
 * further page may be requested.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavel.bosstv.GridItem;
import com.zalsavel.bosstv.GridViewAdapter;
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

public class OneFragment extends Fragment {
	private String categoryId;
	ProgressBar pbar;

	UserSessionManager session;
	private GridView gridView;
	private List<GridItem> gridarraylist;
	GridViewAdapter adapter;
	/**
	 * currentPage and views are sent as page and num. Both grow on every scroll-triggered load,
	 * and step back when that load fails.
	 */
	private int currentPage = 1;
	private int views = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = inflater.inflate(R.layout.content_main, null);

		pbar = (ProgressBar) v.findViewById(R.id.progressBar1);
		// The list lives across pages: each load appends to it, so the grid keeps every earlier
		// page.
		gridarraylist = new ArrayList<>();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			categoryId = bundle.getString("categoryid");
		}

		session = new UserSessionManager(getActivity());

		// The headline strip is set up as on the home screen, from the MarqueeNews session entry.
		String marqueetext = session.getUserDetails().get("MarqueeNews");
		TextView tv = (TextView) v.findViewById(R.id.marqueeText);
		tv.setText(marqueetext);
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
		Animation marquee = AnimationUtils.loadAnimation(getActivity(), R.anim.marquee);
		tv.startAnimation(marquee);

		// Page 1 is requested only when connected. The scroll listener is installed only in
		// onPostExecute, so with no network no later page is requested either.
		if (isNetworkAvailable()) {
			getData();
		}
		gridView = (GridView) v.findViewById(R.id.gridView);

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
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplechannelpage"));
				startActivity(browserIntent);
			}
		});

		return v;
	}



	public void getData() {

		// The first call uses the field defaults. For example, with category 5 the base is
		// followed by GetLatestNews.php?category=5&page=1&num=10.
		String url = new Operations().getCrmUrlOperation() + "GetLatestNews.php" + "?category=" + categoryId+"&page="+currentPage+"&num="+views;

		pbar.setVisibility(View.VISIBLE);
		new ListModulesRecords().execute(url, categoryId);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}


	/**
	 * One run per page; the scroll listener creates a new instance for each further page.
	 */
	class ListModulesRecords extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			HttpURLConnection urlConnection = null;

			// A non-200 status or any exception yields an empty object. parseNews then adds
			// nothing, and the grid is rebuilt with the items it already had.
			JSONObject response = new JSONObject();

			try {
				URL url = new URL(args[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				int responseCode = urlConnection.getResponseCode();

				// A non-200 status only logs the code and leaves the empty object, which the
				// step-back check in onPostExecute treats as a failed load.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String responseString = readStream(urlConnection.getInputStream());
					response = new JSONObject(responseString);
				} else {
					Log.v("CatalogClient", "Response code:" + responseCode);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(urlConnection != null)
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
			// Rebuilding the adapter over the whole list resets the scroll position.
			// setSelection(views - 10) then jumps to the first item of the newest page: position 0
			// after page 1, and 10 after a successful page 2 (views 20).
			adapter = new GridViewAdapter(getActivity(), gridarraylist);
			gridView.setAdapter(adapter);
			gridView.setSelection(views - 10);
			// A failed load added no page: step back, so that the next stop at the end asks for it again.
			if (!result.has("LatestNews") && currentPage > 1) {
				// Only the key's presence is tested. An empty LatestNews array keeps the counters,
				// and since the list then stays short of views, scrolling starts no more loads.
				currentPage--;
				views = views - 10;
			}
			pbar.setVisibility(View.GONE);
			// A new listener replaces the previous one after every load, and each listener reads
			// the shared counters when it fires.
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					int threshold = 1;
					int count = gridView.getCount();

					// load the next page once scrolling stops at the end of the list
					if (scrollState == SCROLL_STATE_IDLE) {
						// With threshold 1 this fires once the last item is visible, e.g. with 20
						// items when position 19 is shown. The list holds views items only once a full
						// page is in: while a load runs views is already ahead of it, and after a page
						// of fewer than 10 items (the server's last) it stays behind.
						if (count >= views && gridView.getLastVisiblePosition() >= count - threshold) {
							// num grows with the page. After page 1 this asks for page=2&num=20,
							// and after page 2 for page=3&num=30.
							currentPage++;
							views = views+10;
							String url = new Operations().getCrmUrlOperation() + "GetLatestNews.php" + "?category=" + categoryId+"&page="+currentPage+"&num="+views;
							new ListModulesRecords().execute(url, categoryId);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

		}

		/**
		 * Appends one GridItem per LatestNews entry. A missing key leaves Modules null, so the
		 * length call throws; the general catch prints the trace and nothing is added. A
		 * JSONException from an entry that is not an object stops the loop with no log, and
		 * entries already appended stay.
		 */
		public void parseNews(JSONObject result) {
			JSONArray Modules;

			try {

				Modules = result.optJSONArray("LatestNews");
				for (int i = 0; i < Modules.length(); i++) {
					//create a GridItem from a single news entry
					JSONObject jsonChildNode = Modules.getJSONObject(i);
					String title = jsonChildNode.optString("title");
					String description = jsonChildNode.optString("description");
					String adate = jsonChildNode.optString("adate");
					String atime = jsonChildNode.optString("atime");
					String newsid = jsonChildNode.optString("newsid");
					String image = jsonChildNode.optString("imagepath");
					// The relative image path from the server is joined to the fixed site base,
					// just as on the home screen.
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

			} catch (JSONException e) {
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return;
		}

		/**
		 * Joins lines without separators, since readLine strips the endings. After an IOException
		 * it returns the text read so far.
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
