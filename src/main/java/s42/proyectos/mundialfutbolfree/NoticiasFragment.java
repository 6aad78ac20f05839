/*
 * Loads a news feed from the URL given by URLs.getNoticiasTumblr and lists its posts in a
 * RecyclerView through NoticiasAdapter. Fetching starts when the view is created and again on each
 * swipe-to-refresh; the result arrives in callback. There the JavaScript wrapper is stripped, the
 * posts are parsed into ListItem rows with ad rows mixed in, and the adapter is replaced only if
 * at least one row was built.
 */
package s42.proyectos.mundialfutbolfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import s42.proyectos.mundialfutbolfree.adapters.NoticiasAdapter;
import s42.proyectos.mundialfutbolfree.conexion.ConexionHTTP;
import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.Analytics;
import s42.proyectos.mundialfutbolfree.lib.ListItem;
import s42.proyectos.mundialfutbolfree.lib.URLs;

public class NoticiasFragment extends Fragment implements DataCallback{
    private String g_url;
    /**
     * Rebuilt from scratch on each usable response.
     */
    private ArrayList<ListItem> arr;
    private int select_tab = 0;
    /**
     * Static, so it holds the pager from the most recently created view of any instance.
     */
    public static ViewPager viewPager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView lst;
    ProgressBar pb;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.noticias_fragment, null);
        Analytics.LogEvent(getActivity(), "NoticiasFragment");

        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        lst = (RecyclerView) v.findViewById(R.id.lst);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getBaseContext());
        lst.setLayoutManager(llm);

        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // Loading starts as soon as the view exists, unlike views that show preloaded data.
        callUrl();

        return v;
    }


    private void refreshContent(){
        // The swipe spinner stops at once; the progress bar shows loading instead.
        mSwipeRefreshLayout.setRefreshing(false);
        callUrl();
    }
    private void callUrl () {
        try {
            pb.setVisibility(View.VISIBLE);
            ConexionHTTP.getWebData(getActivity(), URLs.getNoticiasTumblr(), this);
        }
        catch (IOException e) {
            pb.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void callback(String data) {
        // The response can arrive after the fragment is detached; without this check getActivity
        // and the views could be used with no host.
        if (isAdded()) {
            pb.setVisibility(View.GONE);
            if (data != null && !data.equals("") && data.indexOf("Exception") < 0) {
                // The feed arrives as a JavaScript assignment; removing the prefix and the final
                // two characters leaves the JSON object, e.g. `var tumblr_api_read =
                // {"posts":[]};` plus a newline becomes ` {"posts":[]}`.
                data = data.replace("var tumblr_api_read =", "");
                data = data.substring(0, data.length() - 2);
                arr = new ArrayList<>();
                try {
                    // Wrapped under "jsondata" so the object can be fetched back by name.
                    JSONObject jsondata = new JSONObject("{\"jsondata\":" + data + "}");
                    JSONObject jsonpost = jsondata.getJSONObject("jsondata");
                    JSONArray jsondato = jsonpost.getJSONArray("posts");

                    // A post that cannot be read (no text, a bad timestamp) is skipped, and the
                    // loop goes on with the next one.
                    for(int j=0;j<jsondato.length();j++)
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject c = jsondato.getJSONObject(j);
                        String cuerpo = c.getString("regular-body");
                        String img="";
                        String descripcion="";
                        // Captures the src of the first img tag with single or double quotes, e.g.
                        // <img class="a" src='x.jpg'> gives x.jpg; with no match img stays empty.
                        Pattern imgFinder = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                        Matcher regexMatcher = imgFinder.matcher(cuerpo);
                        if ( regexMatcher.find()) {
                            img = regexMatcher.group(1);
                        }

                        map.put("title", c.getString("regular-title"));
                        // The description is always stored empty; the full HTML goes under
                        // "content".
                        map.put("description", descripcion);
                        map.put("content", cuerpo);
                        map.put("link_url", c.getString("url"));
                        // The timestamp is in seconds, so it is scaled to milliseconds, e.g.
                        // "1500000000" becomes 1500000000000; it is formatted in the device's
                        // default time zone with a trailing space.
                        Date d = new Date(Long.parseLong(c.getString("unix-timestamp"))*1000);
                        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy ");
                        String date = dateFormat.format(d);
                        map.put("date_published", date);
                        map.put("img", img);
                        map.put("type", "0");

                        // an ad row before every 8 news items
                        if(j % 8 == 0){
                            arr.add(new ListItem("AddView"));
                        }
                        arr.add(new ListItem(map));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                catch (Exception e) {}

                // With no rows the adapter is not replaced, so a feed that parses to nothing keeps
                // the old list.
                if (arr.size() > 0) {
                    try {
                        NoticiasAdapter mAdapter = new NoticiasAdapter(getActivity(), arr);
                        lst.setAdapter(mAdapter);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
