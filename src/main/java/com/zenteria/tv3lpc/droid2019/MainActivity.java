/*
 * Lists the channels read from the raw channels.json resource and starts VideoPlayer for the
 * tapped one, passing it that channel's stream list and name as extras. loadChannels fills the
 * channels map in file order before the list is built. A JSON error is only logged, so the list
 * comes out empty or stops at the bad entry instead of crashing. A long press hands the channel's
 * first stream to XMTV Player through XmtvLauncher, or shows its not-installed dialog. The Update
 * menu item calls ApkDownloader. A ChTitle extra on the launching intent opens that channel when
 * the activity is first created.
 */
package com.zenteria.tv3lpc.droid2019;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenteria.tv3lpc.droid2019.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {

    public static String initAdUnit = "ca-app-pub-3940256099942544/1033173712";
    public static String xmtvPlayerUrl = "https://downloads.example/xmtvplayer/xmtvplayer.apk";

    /**
     * Item id that onOptionsItemSelected checks to tell the Update item from inherited items.
     */
    private static final int MENU_UPDATE = 1;

    // channel name -> its streams, from res/raw/channels.json
    final Map<String, ArrayList<VideoItem>> channels = new LinkedHashMap<>();

    private void loadChannels() throws JSONException {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token. An empty resource makes next() throw NoSuchElementException,
        // which is not a JSONException and so is not caught in onCreate.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.channels), "UTF-8").useDelimiter("\\A");
        JSONArray array = new JSONArray(scanner.next());
        for (int i = 0; i < array.length(); i++) {
            JSONObject channel = array.getJSONObject(i);
            JSONArray streams = channel.getJSONArray("streams");
            ArrayList<VideoItem> items = new ArrayList<>();
            for (int j = 0; j < streams.length(); j++) {
                JSONObject stream = streams.getJSONObject(j);
                // optString with a null fallback gives null when a stream has no userAgent key,
                // which VideoItem keeps as "no agent".
                items.add(new VideoItem(stream.getString("url"), stream.optString("userAgent", null)));
            }
            // A repeated name replaces the earlier stream list but keeps its first place in the
            // LinkedHashMap, so the list still shows that name once.
            channels.put(channel.getString("name"), items);
        }
    }

    private void openChannel(String name) {
        ArrayList<VideoItem> streams = channels.get(name);
        // An unknown name does nothing, for example a notification's ChTitle that is not in the
        // data file.
        if (streams == null) return;
        Intent intent = new Intent(this, VideoPlayer.class);
        // The whole ArrayList of Serializable VideoItems goes as one Serializable extra.
        intent.putExtra("data", streams);
        intent.putExtra("ChTitle", name);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            loadChannels();
        } catch (JSONException e) {
            Log.e("MainActivity", e.toString());
        }

        // Copied from the key set in insertion order, so row i is the i-th channel of the file;
        // both click handlers index into this list by position.
        final List<String> names = new ArrayList<>(channels.keySet());
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChannel(names.get(position));
            }
        });

        // a long press: XMTV Player
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                if (XmtvLauncher.isXmtvInstalled(MainActivity.this)) {
                    // channels.get(name) is never null here because names come from its keys, but
                    // get(0) throws if that channel's streams array is empty.
                    XmtvLauncher.launchXmtvPlayer(MainActivity.this, name, channels.get(name).get(0).getUrl());
                } else {
                    XmtvLauncher.showXmtvNotFoundDialog(MainActivity.this);
                }
                // Returning true marks the long press as handled, so no ordinary item click
                // follows it.
                return true;
            }
        });
        setContentView(listView);

        // open the channel that a notification names
        String channelTitle = getIntent().getStringExtra("ChTitle");
        // The savedInstanceState check keeps a recreated activity, for example after rotation,
        // from opening the player a second time.
        if (channelTitle != null && savedInstanceState == null) openChannel(channelTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, "Update");
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_UPDATE) {
            ApkDownloader.startUpdate(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
