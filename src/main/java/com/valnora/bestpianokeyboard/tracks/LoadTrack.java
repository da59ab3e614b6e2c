/*
 * Lists the saved tracks and lets the user pick one to load. SetListView fills a ListView from
 * TracksTools, sets up the toolbar, and starts loading an interstitial ad. Tapping a row stores
 * the chosen file in the public static fields bFileLoading and fTrack, then calls
 * ShowInterstitial. Whether the ad is shown, fails to show or was never ready, control ends in
 * PassIntent, which finishes this activity. Code elsewhere can then read the static fields.
 */
package com.valnora.bestpianokeyboard.tracks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnora.Appx.AppxSplash.Const;
import com.valnora.bestpianokeyboard.R;
import com.valnora.bestpianokeyboard.filemanage.TracksTools;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class LoadTrack extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    Context                     m_Context;
    /**
     * Track list read once in SetListView; row positions in the ListView index straight into this
     * vector.
     */
    Vector<LoadTrackItem>       m_Tracks;
    ListView                    m_ListView;

    /**
     * Set to true on every row tap and never reset here; being static, it keeps its value across
     * instances of this activity.
     */
    public static boolean       bFileLoading = false;
    /**
     * File of the most recently tapped track; being static, it holds its value after this activity
     * finishes.
     */
    public static File          fTrack;


    IronSource ironSource;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept so PassIntent can cast it back to Activity and finish this screen.
        m_Context = this;

        SetListView();
    }

    private void SetListView()
    {
        setContentView(R.layout.listview_main);

        // load the saved tracks into the list
        TracksTools tt = new TracksTools(m_Context);
        m_Tracks = tt.LoadTracksList();

        // The adapter takes an array, so the vector is copied in iteration order. Array index i
        // and m_Tracks.elementAt(i) are therefore the same item, which onItemClick relies on.
        LoadTrackItem[] data = new LoadTrackItem[m_Tracks.size()];
        int index = 0;
        for(LoadTrackItem track: m_Tracks)
            data[index++] = track;

        LoadTrackArray adapter = new LoadTrackArray(m_Context, R.layout.loadtrack_item, data);
        m_ListView = findViewById(R.id.listview_list);
        // This activity handles row taps through its own onItemClick.
        m_ListView.setOnItemClickListener(LoadTrack.this);
        m_ListView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle( R.string.app_name);
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.app_name);
        setSupportActionBar(toolbar);

        // Clears the action bar's built-in title so the app name is shown only by the custom
        // toolbar_title view.
        getSupportActionBar().setTitle(null);
        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /**      Load interstitial ad   **/
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);

        //Set the Interstitial Listener:
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() { }
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) { }

            @Override
            public void onInterstitialAdOpened() { }
            //Invoked when the ad is closed; leave the screen
            @Override
            public void onInterstitialAdClosed() { PassIntent(); }
            //Invoked when the ad cannot be shown; leave the screen
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) { PassIntent(); }
            @Override
            public void onInterstitialAdClicked() { }
            @Override
            public void onInterstitialAdShowSucceeded() { }
        });
        //Call the loadInterstitial function:
        IronSource.loadInterstitial();
    }

    /**
     * Either path ends in PassIntent: directly when no ad is loaded, or from
     * onInterstitialAdClosed once the shown ad is dismissed (onInterstitialAdShowFailed if it
     * cannot be shown).
     */
    private void ShowInterstitial()
    {
        // If the ad has not finished loading since SetListView, the screen closes at once instead
        // of waiting.
        if(IronSource.isInterstitialReady())
            IronSource.showInterstitial("LoadTrack");
        else
            PassIntent();
    }

    /**
     * Only finishes the activity; the chosen track is handed on through the static fields, not
     * through an Intent.
     */
    private void PassIntent()
    {
        ((Activity)m_Context).finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up behaves like Back; any exception is printed and the event still counts as handled.
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == R.id.share_app) {
            // The shared text is the two constants joined with nothing between them.
            String share_url_link = Const.share_string + Const.package_name;
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, share_url_link);
            startActivity(share);
        } else if (item.getItemId() == R.id.moreapp) {
            Uri uri = Uri.parse(Const.account_string);
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            // Without an app that can view the URI, startActivity throws, and a toast reports it
            // instead of crashing.
            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.rate_us) {
            Uri uri = Uri.parse(Const.package_name);
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
        // Every branch except home ends here, so those items return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        bFileLoading = true;

        // Position maps to m_Tracks through the same-order copy made in SetListView.
        fTrack = new File(m_Tracks.elementAt(position).path);
        ShowInterstitial();
    }
}
