/*
 * Settings screen listing two options, key count and subtitles. Their values live in static fields
 * that other classes read, such as TextViewEx, and in a private preferences file. Picking an entry
 * opens a dialog, which stores the choice in the static field, commits it, sets
 * bConfigurationChanged, and then shows an interstitial ad if one is ready, starting Piano when
 * the ad finishes or at once if none is ready. loadPreferences fills the static fields from the
 * same file and applies any saved language; until it runs, the fields hold their defaults. The
 * screen also hosts a banner and menu actions to share the app, rate it or see more apps.
 */
package com.valnora.bestpianokeyboard.options;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnora.Appx.AppxSplash.Const;
import com.valnora.Appx.AppxSplash.Constant;
import com.valnora.bestpianokeyboard.Piano;
import com.valnora.bestpianokeyboard.R;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Locale;

public class Options extends AppCompatActivity implements AdapterView.OnItemClickListener{

	public final static String LANGUAGE = "choose_lang";
	public static final String KEYS_COUNT = "keysCount";
	public static final String SUBTITLES = "sub";
	public static final Boolean DEFAULT_SUB = false;
	/**
	 * Set to true whenever either setting is chosen here; nothing in this class clears it.
	 */
	public static boolean bConfigurationChanged = false;
	public static boolean bOptionsSubtitles = DEFAULT_SUB;
	public static boolean bShowFullKeyboard = false;

	/**
	 * When set from the dialog it ranges from 8 to 21. The default of 12 matches the one used in
	 * loadPreferences.
	 */
	public static int nOptionsKeysCount = 12;

    private static final String PREFERENCES_NAME =	"myPreferences";
	/**
	 * Assigned in onCreate. The dialog handlers that write through it run on later clicks, after
	 * it has been set.
	 */
	public static SharedPreferences preferences ;

	private Context	m_Context;
	private ListView m_ListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		m_Context = this;
		SetListView();
		
		preferences = getSharedPreferences (PREFERENCES_NAME, MODE_PRIVATE);
		
	}

	


	private void SetListView()
	{
		// The labels are built from the current static values, and the order of the items array
		// must match the positions handled in onItemClick.
		setContentView(R.layout.opation_main);

		// List View Initialization

		String sOptionsKeysCount = getString(R.string.options_keyscount_text) + " " + String.valueOf(nOptionsKeysCount);
		
		int resSubtitles = (bOptionsSubtitles) ? R.string.enabled : R.string.disabled;
		
		OptionsItem[] items = new OptionsItem[] {

				new OptionsItem(getString(R.string.options_keyscount), sOptionsKeysCount),
				new OptionsItem(getString(R.string.options_subtitles), getString(resSubtitles)),
		
		};

		OptionsArray myAdapter = new OptionsArray(this, R.layout.options_item, items);

		m_ListView = findViewById(R.id.listview_list);
		m_ListView.setOnItemClickListener(this);
		m_ListView.setAdapter(myAdapter);

		Toolbar toolbar =  findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
		toolbar_title.setText(R.string.app_name);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);




		/************Unity Ads**************/

		UnityAds.setListener(new IUnityAdsListener() {


			// Any finish state leads on to the Piano screen.
			@Override
			public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

				UnityAdsPassIntent();

			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

			}

			@Override
			public void onUnityAdsReady(String s) {

			}

			@Override
			public void onUnityAdsStart(String s) {

			}
		});

		// Loaded here so that UnityAdsShowInterstitial can find the ad ready after a setting
		// changes.
		UnityAds.load(Constant.interstitialAdPlacement);

		/****************IronSource Banner Ads*****************/

		IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);

		FrameLayout frameLayout =
				findViewById(R.id.bannerContainer);

		IronSourceBannerLayout banner =
				IronSource.createBanner(this, ISBannerSize.SMART);

		// Added at index 0, so within the frame the banner is drawn beneath any other children.
		frameLayout.addView(banner, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		banner.setBannerListener(new BannerListener() {
			@Override
			public void onBannerAdLoaded() {
				// The banner is shown only once an ad has loaded; a failed load leaves it as it
				// is.
				banner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onBannerAdLoadFailed(IronSourceError ironSourceError) {

			}


			@Override
			public void onBannerAdClicked() {

			}

			@Override
			public void onBannerAdScreenPresented() {

			}

			@Override
			public void onBannerAdScreenDismissed() {

			}

			@Override
			public void onBannerAdLeftApplication() {

			}
		});

		IronSource.loadBanner(banner, "Options");

		/****************IronSource Banner Close*****************/




	}

	/************Unity Ads Show interstitial**************/

	private void UnityAdsShowInterstitial()
	{

		// If no ad is loaded, Piano starts without waiting. If the ad errors after showing, no
		// callback here starts Piano.
		if (UnityAds.isReady(Constant.interstitialAdPlacement)){

			UnityAds.show(this, Constant.interstitialAdPlacement);
		}
		else
		{


		    UnityAdsPassIntent();
		}

	}

	/************Unity Ad Close*****************/


	/************Unity Ads Pass Intent to Piano**************/

	private void UnityAdsPassIntent()
	{

		// Starts Piano without finishing this screen.
		Intent intent = new Intent(m_Context, Piano.class);
		m_Context.startActivity(intent);

	}

	/************Unity Ad Staff Close*****************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		  // The home id comes from the up arrow enabled in SetListView.
		  if (item.getItemId() == android.R.id.home){

				try {
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}

			return true;
		  }

		 else if (item.getItemId() == R.id.share_app) {

		        String shareData =  Const.share_string+Const.package_name;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareData);
				startActivity(intent);
		    }
		 else if ( item.getItemId() == R.id.moreapp)
		 {
		        Uri uri = Uri.parse(Const.account_string);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		        try {
		            startActivity(intent);
		        } catch(ActivityNotFoundException e) {
		            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();

		        }
		    }


		 else if (item.getItemId() == R.id.rate_us)
		 {
		        Uri uri = Uri.parse(Const.package_name);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        try {
		            startActivity(intent);
		        } catch(ActivityNotFoundException e) {
		            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();

		        }
		    }

		// Handled items other than home still fall through to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public  void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Position 0 is the key-count row and position 1 is the subtitles row, as built in
		// SetListView.
		if(v == null) return;
		switch(position)
        {
            case 0: SetKeysCount(); break;
            case 1: SetSubtitles(); break;
        }
    }

	/**
	 * Sets the default Locale and pushes a fresh Configuration carrying only that locale into the
	 * context's resources, so strings fetched afterwards come from that language.
	 */
	private static void setLocale(Locale locale, Context context) {

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		Resources resources = context.getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
	


	

	private void SetKeysCount()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(getString(R.string.options_alertkeys_title));
		String[] aOptionsKeysCount = new String[]{"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21"};
		builder.setItems(aOptionsKeysCount, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int item)
				{ 
					// The dialog index maps directly to the count: index 0 gives 8 keys and index
					// 13 gives 21.
					nOptionsKeysCount = item + 8;
					bConfigurationChanged = true;
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(KEYS_COUNT, nOptionsKeysCount);
					// commit writes synchronously, so the value is saved before the ad or the
					// Piano screen opens.
					editor.commit();
					
					RestartActivity();
				}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	private void SetSubtitles()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(getString(R.string.options_subtitles));
		builder.setItems(new String[]{getString(R.string.enabled), getString(R.string.disabled)}, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int item) {
				
				// Index 0 is the Enabled label and 1 is Disabled, matching the array above; any
				// other index leaves everything unchanged.
				switch(item)
				{
				case 0:
					bOptionsSubtitles = true;
					break;
				case 1:
					bOptionsSubtitles = false;
					break;
				default:
					return;
				}
				
				bConfigurationChanged = true;
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(SUBTITLES, bOptionsSubtitles);
				editor.commit();
				
				RestartActivity();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	

	private void RestartActivity()
	{
			// Does not recreate this screen; it hands off to the interstitial, which leads on to
			// Piano.
			UnityAdsShowInterstitial();

	}
	


    private void ShowApp()
	{
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(Const.account_string)));
	}


	/**
	 * Fills the static settings from the preferences file and switches the app locale if a saved
	 * language differs from the current locale string.
	 */
	public static void loadPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences (PREFERENCES_NAME, MODE_PRIVATE);
		
		Locale locale = Locale.getDefault();
		// Defaults to the current locale string, so with no saved language the locale, region
		// included, is kept.
		String lang = preferences.getString(LANGUAGE, locale.toString());
		if(locale.toString().equals(lang) == false)
		{
			// new Locale treats the whole saved string as the language code. For example, a saved
			// "fr" on an en_US device differs and switches to French.
			setLocale(new Locale(lang), context);
		}
		
		// The fallbacks match the static field initializers, so a fresh install keeps 12 keys and
		// subtitles off.
		nOptionsKeysCount = preferences.getInt(KEYS_COUNT, 12);
        bOptionsSubtitles = preferences.getBoolean(SUBTITLES, DEFAULT_SUB);

    }




}
