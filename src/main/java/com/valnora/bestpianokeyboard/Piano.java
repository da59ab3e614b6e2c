/*
 * Runs a full-screen 88-key piano. Nine inflated octave layouts hold 52 white and 36 black key
 * views, which are scaled to the screen and scrolled sideways by arrows, rewinds and a mini piano.
 * Touches are hit-tested against on-screen rectangles, so several fingers can press notes that
 * play through the shared snd player. Key ids 0–51 are white and 52–87 black, and m_nLastClicked
 * tracks up to ten pressed keys, with slots 5–9 also serving playback. m_nCurrentState (idle,
 * recording, playing) gates the record, play, save and load controls: recording stores timed
 * RecordItem entries, playback replays them through m_PlayHandler while scrolling to follow the
 * notes, and tracks are saved through TracksTools or chosen in LoadTrack, reached after a Unity
 * Ads interstitial when one is ready. A separate MediaPlayer plays songs picked from MediaStore
 * audio, with a seek bar polled once a second.
 */
package com.valnora.bestpianokeyboard;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnora.Appx.AppxSplash.BaseActivity;
import com.valnora.Appx.AppxSplash.Const;
import com.valnora.Appx.AppxSplash.Constant;
import com.valnora.Appx.AppxSplash.MainActivity;
import com.valnora.bestpianokeyboard.Common.LockedScrollView;
import com.valnora.bestpianokeyboard.Common.PlaySound;
import com.valnora.bestpianokeyboard.filemanage.RecordItem;
import com.valnora.bestpianokeyboard.filemanage.TracksTools;
import com.valnora.bestpianokeyboard.options.Options;
import com.valnora.bestpianokeyboard.phonesongload.AudioAdapter;
import com.valnora.bestpianokeyboard.phonesongload.ModelAudio;
import com.valnora.bestpianokeyboard.tracks.LoadTrack;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class Piano extends BaseActivity implements View.OnTouchListener, PianoConst {

    private static final String TAG = "TEST_PLAY_GAMES";
    public static final int BANNER_WIDTH = 320, BANNER_HEIGHT = 50;
    /**
     * Set by the first back press that opens the rating pager; once true, later back presses go to
     * the default key handling.
     */
    private boolean shouldBeClosed;

    Dialog dial;
    /**
     * Songs read from MediaStore for the song dialog, in adapter order, so playAudio indexes it
     * with the clicked row position.
     */
    ArrayList<ModelAudio> audioArrayList;
    RecyclerView recyclerView;
    ImageView piano_load_songlist;
    /**
     * Null until the song list is first opened. Each opening releases the previous player and
     * makes a new one; onBackPressed sets it back to null, but only when a song is playing.
     */
    MediaPlayer mediaPlayer;
    private ViewPagerFragment viewPagerFragment;
    private FragmentTransaction fragmentTransaction;
    //context
    private Context m_Context;
    //data: 0 - idle, 1 - recording, 2 - playing
    public int m_nCurrentState;
    //scale
    private double keysWidthScalar;
    /**
     * Ratios from the unscaled key bitmaps, set in GetBitmapsSize: height over width for each key
     * colour, plus white width over black width in keysWidthScalar, so scaled keys keep their
     * proportions.
     */
    private double blackKeysHeightScalar, whiteKeysHeightScalar;
    private int whiteKeyHeight, whiteKeyWidth;
    /**
     * How many unscaled white keys fit across the device; SetScaledBitmaps scales key heights only
     * when more keys than this must fit.
     */
    private int nMaxKeysPerScreen;
    private int blackKeyHeight, blackKeyWidth;
    //list of subviews
    private View[] m_DeskItems;
    /**
     * White keys use indices 0–51 and black keys 0–35; elsewhere a black key's id is its index
     * plus 52, so ids 0–87 cover the keyboard.
     */
    private ImageView m_Buttons[], m_SmallButtons[];
    public LinearLayout m_Layout;
    private LockedScrollView m_svScroll;
    /**
     * The nine octave layouts: octave 0 holds A, H and one black key, octaves 1–7 hold seven white
     * and five black keys each, and octave 8 holds only C.
     */
    private RelativeLayout m_Octaves[];
    /**
     * Blink phase of the recorder indicator, flipped between 0 and 1 by blinkRecorder.
     */
    public int m_nTick;
    //subviews parameters
    private int m_nDeviceHeight;
    /**
     * Unscaled key bitmaps decoded in GetBitmapsSize; m_scaledButtons holds copies sized for the
     * current key count, in the order white up, white down, black up, black down.
     */
    private Bitmap m_scaledButtons[], bitmapButtonOff, bitmapButtonOn, bitmapSmallButtonOff, bitmapSmallButtonOn;
    /**
     * Width in pixels of one scaled white key; every arrow step, mini-piano mapping and playback
     * scroll is measured in it.
     */
    public int m_nWhiteKeyWidth;
    /**
     * Per key id 0–87, whether CalculateTouchArea found the key on screen; m_KeysArea holds a
     * rectangle only for visible keys, so LookForHit reads the flag before the rectangle.
     */
    private boolean[] m_KeysVisible;
    private Rect[] m_KeysArea;
    /**
     * Pressed key id per slot, -1 when empty. Touch code uses the pointer index as the slot, and
     * playback uses slots 5–9; there are ten slots in all.
     */
    private int[] m_nLastClicked;
    /**
     * White keys that fit across the screen at the current scale; 52 means the whole keyboard is
     * shown at once.
     */
    public int m_nVisibleKeysCount;
    /**
     * Scroll offset and key count saved when playback switches to the full keyboard and restored
     * when it ends.
     */
    private int m_nPianoPosition, m_nVisibleKeysCountOld;
    //data source
    public int m_nCurrentPlayPos;
    /**
     * Last m_nLastClicked slot used by playback; startPlaying advances it before each note.
     */
    public int nPlayerKey;
    public int m_nDeviceWidth;
    /**
     * elapsedRealtime at recording start; each RecordItem's time is the number of milliseconds
     * since it.
     */
    private long m_lRecStartTime;
    /**
     * Recorded time of the note just played; the next note is delayed by its own time minus this.
     */
    public long m_lCurrentPlayTime;
    /**
     * The one handler that carries startPlaying and changePianoPos, so stopPlay can remove both
     * from it in one place.
     */
    private final Handler m_PlayHandler = new Handler();
    /**
     * Song position in milliseconds, refreshed by the poll, on pause and after a seek.
     */
    double current_pos;
    /**
     * Key id handed to changePianoPos, which overwrites it with a white-key position before
     * scrolling.
     */
    protected int m_nChangePos;
    /**
     * Recorded or loaded notes in time order. Null means no track: play then goes to the load
     * screen and save shows a notice.
     */
    public Vector<RecordItem> m_vectRecords;
    private SharedPreferences preferences;
    private String m_sTrackName, m_sTrackDuration;
    SeekBar audio_seekBar;
    int audio_index = 0;
    TextView nowPlayingLabel;
    TextView elapsedTimeLabel;
    TextView totalTimeLabel;
    double total_duration;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Static note player shared by every instance of this activity; playSound and playMutedSound
     * go through it.
     */
    public static PlaySound snd;
    RelativeLayout.LayoutParams params1;
    /**
     * True between onStart and onStop; the pager fragment is only added or removed while it is
     * true.
     */
    private boolean canCommitFragments;
    public DrawerLayout drawerMenuLayout;
    private ListView drawerMenuList;
    Button button_play;
    int screenWidth, screenHeight;
    /**
     * Found by the same id as m_svScroll; InitScreen uses it to set the keyboard height and
     * forward its touches.
     */
    LockedScrollView klawisze;
    PowerManager.WakeLock wakeLock;
    PowerManager powerManager;

    /**
     * Order matters: InitBackground sets the content view and inflates the octaves,
     * InitPianoButtons reads keys out of those octaves, and InitConfiguration needs those key
     * views and their bitmaps. stopPlay then needs m_Layout to reach the timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //go full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_Context = this;
        Options.loadPreferences(m_Context);
        preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        m_nTick = 0;

        InitBackground();
        InitPianoButtons();
        InitConfiguration();
        // Puts the activity into idle state and hides the timer before anything else runs.
        stopPlay();
        Options.bConfigurationChanged = false;
        // Cleared so the first touch rebuilds the key rectangles from where layout actually placed
        // the keys.
        m_KeysArea = null;

        // When the flag is set, setTrack clears it before loading, so a chosen track is loaded and
        // played once even though onResume checks again.
        if (LoadTrack.bFileLoading)
            try {
                setTrack();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Without a ready ad LoadTrack opens at once; with one, the listener registered in
     * InitBackground opens LoadTrack when the ad finishes, so both paths end there.
     */
    private void UnityAdsShowInterstitial() {
        if (UnityAds.isReady(Constant.interstitialAdPlacement)) {
            UnityAds.show(this, Constant.interstitialAdPlacement);
        } else {
            UnityAdsPassIntent();
        }
    }
    private void UnityAdsPassIntent() {
        Intent intent = new Intent(Piano.this, LoadTrack.class);
        startActivity(intent);
    }

    @Override
    public int getContentViewID() {
        return R.layout.piano;
    }

    /**
     * Builds the side menu from leftMenuItemsArray at half the screen width and makes the settings
     * view toggle it. onResume calls this each time, so the listeners are set again on every
     * resume.
     */
    private void initDrawerMenu() {
        String[] leftMenuItemsArray = getResources().getStringArray(
                R.array.leftMenuItemsArray);
        drawerMenuList = findViewById(R.id.left_drawer);
        drawerMenuLayout = findViewById(R.id.drawer_layout);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerMenuList
                .getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels / 2;
        drawerMenuList.setLayoutParams(params);

        drawerMenuLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                // While sliding, the drawer is moved to the end of the layout's children and laid
                // out again, so it is drawn over the other content.
                drawerMenuLayout.bringChildToFront(arg0);
                drawerMenuLayout.requestLayout();
                drawerMenuLayout.invalidate();
            }

            @Override
            public void onDrawerOpened(View arg0) {
            }

            @Override
            public void onDrawerClosed(View arg0) {
            }
        });

        // Rows are handled by drawerMenuClickListener purely by position.
        drawerMenuList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, leftMenuItemsArray));
        drawerMenuList.setOnItemClickListener(drawerMenuClickListener);

        View drawerView = findViewById(R.id.piano_settings);

        drawerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showHideDrawerMenu();
            }
        });
    }

    public void showHideDrawerMenu() {
        if (isDrawerMenuOpen()) {
            closeDrawerMenu();
        } else {
            openDrawerMenu();
        }
    }

    private void openDrawerMenu() {
        drawerMenuLayout.openDrawer(drawerMenuList);
    }

    private boolean isDrawerMenuOpen() {
        return drawerMenuLayout.isDrawerOpen(drawerMenuList);
    }

    /**
     * Resets playback and touch rectangles, loads a pending track, then InitScreen redoes the
     * layout-dependent sizes; onConfigurationChanged also comes through here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Plays note 51 muted through snd; a NullPointerException on the way, such as snd not
            // yet set, is ignored.
            playMutedSound(51);
        } catch (NullPointerException ex) {

        }
        stopPlay();
        Options.bConfigurationChanged = false;
        m_KeysArea = null;
        if (LoadTrack.bFileLoading)
            try {
                setTrack();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }

        // InitScreen runs after setTrack, so a freshly loaded track starts playing before the
        // keyboard is resized and scrolled.
        InitScreen();
        initDrawerMenu();

    }

    /**
     * Gives the keyboard half the screen height and the mini piano 45% of the width and a sixth of
     * the height, wires the song player controls, and scrolls the keyboard once layout is done.
     */
    private void InitScreen() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        klawisze = findViewById(R.id.piano_scroll);
        piano_load_songlist = findViewById(R.id.piano_load_songlist);
        button_play = findViewById(R.id.button_play);
        // Toggles the song: pause stores the position and shows the play icon, start shows the
        // pause icon. With no player yet a toast is shown instead.
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    Toasty.info(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG, true).show();
                    return;
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    current_pos = mediaPlayer.getCurrentPosition();
                    button_play.setBackgroundResource(R.drawable.ic_baseline_play_arrow_24);
                } else {
                    mediaPlayer.start();
                    button_play.setBackgroundResource(R.drawable.ic_baseline_pause_24);
                }
            }

        });
        audio_seekBar = findViewById(R.id.audio_seekBar);
        audio_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Seeks only when the drag ends, using the progress directly as milliseconds, since
            // setAudioProgress sets the bar's maximum to the duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) {
                    Toasty.info(getApplicationContext(), R.string.empty_playlist, Toast.LENGTH_LONG, true).show();
                    return;
                }
                int media_pos = seekBar.getProgress();
                current_pos = media_pos;
                mediaPlayer.seekTo(media_pos);

            }

        });

        elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
        totalTimeLabel = findViewById(R.id.totalTimeLabel);
        nowPlayingLabel = findViewById(R.id.nowPlayingLabel);

        // Stops and releases any current player before setAudioDialogue makes a new one, so only
        // one MediaPlayer is held at a time.
        piano_load_songlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } else if (mediaPlayer != null)
                        mediaPlayer.release();
                    setAudioDialogue();
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
            }

        });

        params1 = (RelativeLayout.LayoutParams) klawisze.getLayoutParams();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) klawisze.getLayoutParams();
        // onTouchEvent adds this same half height to touch y when turning view coordinates into
        // screen coordinates.
        layoutParams.height = screenHeight / 2;
        klawisze.setLayoutParams(layoutParams);

        // Touches on the keyboard go to onTouchEvent, which hit-tests them itself; returning true
        // keeps the whole gesture here.
        klawisze.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return true;
            }
        });

        int[] minipianoShadowIds = {R.id.piano_minipiano_shadow_left, R.id.piano_minipiano_shadow_right};
        //set mini piano size
        ImageView view = findViewById(R.id.piano_minipiano);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rp.width = (int) (0.45f * screenWidth);
        rp.height = screenHeight / 6;
        view.setLayoutParams(rp);
        //set mini piano shadows height
        for (int i = 0; i < 2; i++) {
            view = findViewById(minipianoShadowIds[i]);
            rp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rp.height = (int) (screenHeight / 6f);
            view.setLayoutParams(rp);
        }

        SetMiniPiano();
        // Runs after layout so widths are known: scroll back to 0, then right by 23 white keys,
        // which puts key 23, labelled C4 in subtitleText, at the left edge.
        m_svScroll.post(new Runnable() {
            public void run() {
                m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
                m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
                SetMiniPiano();
            }
        });
    }

    /**
     * Builds the song dialog, makes a fresh MediaPlayer and fills the list before the dialog is
     * shown.
     */
    private void setAudioDialogue() {
        dial = new Dialog(this);
        dial.setContentView(R.layout.activity_loadsong);
        recyclerView = dial.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        audioArrayList = new ArrayList<>();
        mediaPlayer = new MediaPlayer();
        getAudioFiles();

        dial.show();
    }

    /**
     * Reads every row of external MediaStore audio into ModelAudio items: title, artist, duration
     * as text, and the DATA file path parsed as a Uri. A null or empty cursor leaves the list
     * empty, and the adapter is set either way.
     */
    public void getAudioFiles() {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String audioTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String audioArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String audioDuration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String audioUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                ModelAudio modelAudio = new ModelAudio();
                modelAudio.setaudioTitle(audioTitle);
                modelAudio.setaudioArtist(audioArtist);
                modelAudio.setaudioUri(Uri.parse(audioUri));
                modelAudio.setaudioDuration(audioDuration);
                audioArrayList.add(modelAudio);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        AudioAdapter audioAdapter = new AudioAdapter(this, audioArrayList);
        recyclerView.setAdapter(audioAdapter);

        // Choosing a row plays that song and closes the dialog.
        audioAdapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                playAudio(position);
                dial.dismiss();
            }
        });
    }

    /**
     * reset comes first so setDataSource is valid whatever state the player was in. A song that
     * fails to load gives the load error toast and no progress setup.
     */
    public void playAudio(int Index) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, audioArrayList.get(Index).getaudioUri());
            mediaPlayer.prepare();
            mediaPlayer.start();

            nowPlayingLabel.setText(audioArrayList.get(Index).getaudioTitle());
            // Reached only after start succeeded, so audio_index always names a song that began
            // playing.
            audio_index = Index;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(m_Context, R.string.msg_errorload, Toast.LENGTH_SHORT).show();
            return;
        }
        setAudioProgress();
    }

    /**
     * Sets the labels and seek bar range, then polls the position once a second. The poll stops
     * rescheduling once the player is released or gone.
     */
    public void setAudioProgress() {
        // Position and duration are milliseconds, the unit timerConversion and the seek bar both
        // use.
        current_pos = mediaPlayer.getCurrentPosition();
        total_duration = mediaPlayer.getDuration();

        totalTimeLabel.setText(timerConversion((long) total_duration));
        elapsedTimeLabel.setText(timerConversion((long) current_pos));

        audio_seekBar.setMax((int) total_duration);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    current_pos = mediaPlayer.getCurrentPosition();
                    elapsedTimeLabel.setText(timerConversion((long) current_pos));
                    audio_seekBar.setProgress((int) current_pos);
                    // Rescheduling sits inside the try, so the first exception from a released or
                    // missing player ends the poll.
                    handler.postDelayed(this, 1000);

                } catch (IllegalStateException | NullPointerException ed) {
                    ed.printStackTrace();
                }

            }
        }, 1000);
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour on. Example: 3725000 gives hrs 1,
     * mns 2, scs 5, so "01:02:05"; 65000 gives "01:05".
     */
    public String timerConversion(long value) {
        String audioTime = "";
        int dur = (int) value;
        int hrs = (dur / 3600000);
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        if (hrs > 0) {
            audioTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
        } else {
            audioTime = String.format("%02d:%02d", mns, scs);
        }
        return audioTime;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Only playback is stopped when the activity pauses; a recording keeps its state and start
     * time.
     */
    @Override
    public void onPause() {
        if (m_nCurrentState == 2) {
            try {
                stopPlay();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Shows the about layout in a focusable popup centred on the main layout; its OK button
     * dismisses it.
     */
    private void ShowAbout() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.about, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button btnOK = popupView.findViewById(R.id.buttonOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates and sets the piano layout, registers the ad listener and loads an interstitial,
     * tags the ten desk controls with the drawable that onTouch switches on, and fills the scroll
     * view with the nine octave layouts.
     */
    private void InitBackground() {
        int[] pianoStubs = {
                R.id.piano_banner, R.id.piano_play, R.id.piano_record, R.id.piano_save, R.id.piano_load,
                R.id.piano_minipiano_left1, R.id.piano_minipiano_left8,
                R.id.piano_minipiano_right1, R.id.piano_minipiano_right8, R.id.piano_minipiano
        };
        final int[] pianoBackgrounds = {
                R.drawable.ic_baseline_volume_up_24, R.drawable.ic_baseline_play_arrow_24, R.drawable.ic_rec2, R.drawable.ic_baseline_save_alt_24, R.drawable.ic_baseline_folder_open_24,
                R.drawable.arrow_left, R.drawable.rewind_left,
                R.drawable.arrow_right, R.drawable.rewind_right, R.drawable.minipiano2
        };

        int[] octavesStubs = new int[]{
                R.layout.piano_octave0, R.layout.piano_octave1, R.layout.piano_octave2,
                R.layout.piano_octave3, R.layout.piano_octave4, R.layout.piano_octave5,
                R.layout.piano_octave6, R.layout.piano_octave7, R.layout.piano_octave8
        };

        LayoutInflater vi = getLayoutInflater();
        View v = vi.inflate(R.layout.piano, null);

        setContentView(v);

        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // A finished ad, skipped or not, leads on to LoadTrack.
                UnityAdsPassIntent();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });

        UnityAds.load(Constant.interstitialAdPlacement);

        m_Layout = v.findViewById(R.id.mainLinearLayout);
        m_DeskItems = new View[10];

        // pianoStubs and pianoBackgrounds pair by index, so m_DeskItems[1] is the play control and
        // m_DeskItems[9] the mini piano. onTouch tests the tag, not the view id, and the tag
        // changes whenever a control swaps its icon.
        for (int i = 0, nPos = 0; i < 10; ++i, ++nPos) {
            m_DeskItems[nPos] = m_Layout.findViewById(pianoStubs[i]);
            m_DeskItems[nPos].setOnTouchListener(this);
            m_DeskItems[nPos].setTag(R.string.tag_id, pianoBackgrounds[nPos]);
        }

        TextView tvTrackName = m_Layout.findViewById(R.id.piano_trackname);
        if (tvTrackName != null)
            try {
                tvTrackName.setText(m_sTrackName);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }

        //init timer
        Chronometer chronometer = m_Layout.findViewById(R.id.piano_timer);
        if (chronometer != null)
            try {
                chronometer.setVisibility(View.INVISIBLE);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }

        //recorder
        View viewRecorder = m_Layout.findViewById(R.id.piano_recorder);
        if (viewRecorder != null)
            try {
                viewRecorder.setVisibility(View.INVISIBLE);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }

        // Scrolling is switched off on the view; its touches reach onTouchEvent through the
        // listener InitScreen sets, and this class moves it with scrollBy.
        m_svScroll = m_Layout.findViewById(R.id.piano_scroll);
        m_svScroll.setScrollingEnabled(false);
        // A LinearLayout is horizontal by default, so the octaves form one row from left to right.
        LinearLayout llTmp = new LinearLayout(this);
        llTmp.setGravity(Gravity.TOP);
        m_Octaves = new RelativeLayout[9];

        int nPos = 0;
        for (int i = 0; i < 9; ++i, ++nPos) {
            m_Octaves[nPos] = (RelativeLayout) getLayoutInflater().inflate(octavesStubs[i], null);
            llTmp.addView(m_Octaves[nPos]);
        }
        m_svScroll.addView(llTmp);
    }

    /**
     * Collects the key views in keyboard order and tags each with its released drawable and its
     * sound id, which equals its key id. Example: octave 1's C is white key 2, labelled C1, and
     * octave 1's first black key is sharps 1 with sound 53.
     */
    private void InitPianoButtons() {
        final String subtitleText[] = new String[]{
                "A0", "H0", "C1", "D1", "E1", "F1", "G1", "A1", "H1", "C2", "D2", "E2", "F2", "G2",
                "A2", "H2", "C3", "D3", "E3", "F3", "G3", "A3", "H3", "C4", "D4", "E4", "F4", "G4",
                "A4", "H4", "C5", "D5", "E5", "F5", "G5", "A5", "H5", "C6", "D6", "E6", "F6", "G6",
                "A6", "H6", "C7", "D7", "E7", "F7", "G7", "A7", "H7", "C8"
        };

        //m_Buttons - white buttons, m_SmallButtons - black
        m_Buttons = new ImageView[52];
        m_SmallButtons = new ImageView[36];

        //check if all buttons are there
        try {
            int nPos = 0;
            //set keys
            int KeysStubs[] = {R.id.piano_buttonA, R.id.piano_buttonH};
            int KeysText[] = {R.id.piano_buttonA_text, R.id.piano_buttonH_text};
            for (int i = 0; i < 2; i++, nPos++) {
                m_Buttons[nPos] = m_Octaves[0].findViewById(KeysStubs[i]);
                m_Buttons[nPos].setTag(R.string.tag_id, R.drawable.white_button_off);
                m_Buttons[nPos].setTag(R.string.tag_sound, nPos);
                TextView view = m_Octaves[0].findViewById(KeysText[i]);
                view.setText(subtitleText[nPos]);
            }

            m_SmallButtons[0] = m_Octaves[0].findViewById(R.id.piano_buttonAx);
            m_SmallButtons[0].setTag(R.string.tag_id, R.drawable.black_button);
            m_SmallButtons[0].setTag(R.string.tag_sound, 52);

            int[] octaveKeysStubs = new int[]{R.id.piano_buttonC, R.id.piano_buttonD, R.id.piano_buttonE,
                    R.id.piano_buttonF, R.id.piano_buttonG, R.id.piano_buttonA, R.id.piano_buttonH};
            int[] octaveSmallKeysStubs = new int[]{R.id.piano_buttonCx, R.id.piano_buttonDx,
                    R.id.piano_buttonFx, R.id.piano_buttonGx, R.id.piano_buttonAx};
            int[] octaveTextsStubs = new int[]{R.id.piano_buttonC_text, R.id.piano_buttonD_text,
                    R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text,
                    R.id.piano_buttonA_text, R.id.piano_buttonH_text};

            // sharps starts at 1 because slot 0 holds octave 0's single black key.
            int sharps = 1;
            // Octaves 1 to 7 add seven white and five black keys each, giving 2 + 49 + 1 = 52
            // white and 1 + 35 = 36 black keys in all.
            for (int i = 1; i < 8; ++i) {
                int tmp = 0;
                for (int j = 0; j < 7; ++j, ++nPos, ++tmp) {
                    m_Buttons[nPos] = m_Octaves[i].findViewById(octaveKeysStubs[j]);
                    m_Buttons[nPos].setTag(R.string.tag_id, R.drawable.white_button_off);
                    m_Buttons[nPos].setTag(R.string.tag_sound, nPos);

                    TextView view = m_Octaves[i].findViewById(octaveTextsStubs[tmp]);
                    view.setText(subtitleText[nPos]);
                }

                for (int j = 0; j < 5; ++j, ++sharps) {
                    m_SmallButtons[sharps] = m_Octaves[i].findViewById(octaveSmallKeysStubs[j]);
                    m_SmallButtons[sharps].setTag(R.string.tag_id, R.drawable.black_button);
                    m_SmallButtons[sharps].setTag(R.string.tag_sound, sharps + 52);
                }
            }

            // The last white key, C8, is the only key in octave 8.
            m_Buttons[nPos] = m_Octaves[8].findViewById(R.id.piano_buttonC);
            m_Buttons[nPos].setTag(R.string.tag_id, R.drawable.white_button_off);
            m_Buttons[nPos].setTag(R.string.tag_sound, nPos);

            TextView view = m_Octaves[8].findViewById(R.id.piano_buttonC_text);
            view.setText(subtitleText[nPos]);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets subtitles, reads the unscaled sizes, then scales bitmaps to the chosen key count, so
     * SetNewPianoSize has m_scaledButtons ready; the mini piano is refreshed now and again after
     * layout.
     */
    private void InitConfiguration() {
        SetKeySubtitles(Options.bOptionsSubtitles);
        GetBitmapsSize();
        SetScaledBitmaps(Options.nOptionsKeysCount);
        SetMiniPiano();
        SetNewPianoSize();
        m_svScroll.post(new Runnable() {
            public void run() {
                m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
                m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
                SetMiniPiano();
            }
        });
        m_nLastClicked = new int[10];
        for (int i = 0; i < m_nLastClicked.length; ++i)
            m_nLastClicked[i] = -1;
        // Playback increments before use, so its first note goes to slot 6 and the cycle runs 6,
        // 7, 8, 9, 5.
        nPlayerKey = 5;
    }

    /**
     * Menu toggles the drawer. Back closes an open drawer first; otherwise the first back press
     * opens the rating pager at page 0 and sets shouldBeClosed, and later presses go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showHideDrawerMenu();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (isDrawerMenuOpen()) {
                    closeDrawerMenu();
                    return true;
                }
                if (shouldBeClosed) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    if (!isViewPagerOpened()) {
                        openRating();
                        shouldBeClosed = true;
                        return true;
                    } else {
                        closeViewPagerFragment();
                        return true;
                    }
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the desk controls by their tag_id. A press mostly sets the same icon again, but record
     * switches to ic_rec1, volume opens its dialog and the mini piano follows the finger; the
     * action itself runs on release. A view without a tag is left unhandled.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        Object stub = view.getTag(R.string.tag_id);
        if (stub == null) return false;
        int tmp = (Integer) stub;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                switch (tmp) {
                    case R.drawable.arrow_left:
                        setItemResource(view, R.drawable.arrow_left);
                        break;
                    case R.drawable.arrow_right:
                        setItemResource(view, R.drawable.arrow_right);
                        break;
                    case R.drawable.ic_baseline_folder_open_24:
                        setItemResource(view, R.drawable.ic_baseline_folder_open_24);
                        break;
                    case R.drawable.ic_baseline_pause_24:
                        setItemResource(view, R.drawable.ic_baseline_pause_24);
                        break;
                    case R.drawable.ic_baseline_play_arrow_24:
                        setItemResource(view, R.drawable.ic_baseline_play_arrow_24);
                        break;
                    case R.drawable.ic_baseline_save_alt_24:
                        setItemResource(view, R.drawable.ic_baseline_save_alt_24);
                        break;
                    case R.drawable.ic_baseline_settings_24:
                        setItemResource(view, R.drawable.ic_baseline_settings_24);
                        break;
                    case R.drawable.ic_baseline_volume_up_24:
                        showVolumeDialog();
                        break;
                    case R.drawable.ic_rec2:
                        setItemResource(view, R.drawable.ic_rec1);
                        break;
                    case R.drawable.minipiano2:
                        onTouchMiniPiano(motionEvent);
                        break;
                    case R.drawable.rewind_left:
                        setItemResource(view, R.drawable.rewind_left);
                        break;
                    case R.drawable.rewind_right:
                        setItemResource(view, R.drawable.rewind_right);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release matches the tag the press left, so record acts only on ic_rec1, and play
                // and pause both go to setPlay.
                switch (tmp) {
                    case R.drawable.arrow_left:
                        setItemResource(view, R.drawable.arrow_left);
                        // Arrows move one white key and rewinds eight; SetMiniPiano then redraws
                        // the shadows and rebuilds the touch rectangles.
                        m_svScroll.scrollBy(-m_nWhiteKeyWidth, 0);
                        SetMiniPiano();
                        break;
                    case R.drawable.arrow_right:
                        setItemResource(view, R.drawable.arrow_right);
                        m_svScroll.scrollBy(m_nWhiteKeyWidth, 0);
                        SetMiniPiano();
                        break;
                    case R.drawable.ic_baseline_folder_open_24:
                        setItemResource(view, R.drawable.ic_baseline_folder_open_24);
                        setLoad();
                        break;
                    case R.drawable.ic_baseline_pause_24:
                        setItemResource(view, R.drawable.ic_baseline_pause_24);
                        setPlay();

                        break;
                    case R.drawable.ic_baseline_play_arrow_24:
                        setItemResource(view, R.drawable.ic_baseline_play_arrow_24);
                        setPlay();
                        break;
                    case R.drawable.ic_baseline_save_alt_24:
                        setItemResource(view, R.drawable.ic_baseline_save_alt_24);
                        setSave();
                        break;
                    case R.drawable.ic_baseline_settings_24:
                        setItemResource(view, R.drawable.ic_baseline_settings_24);
                        break;
                    case R.drawable.ic_rec1:
                        setItemResource(view, R.drawable.ic_rec2);
                        setRecord();
                        break;
                    case R.drawable.rewind_left:
                        setItemResource(view, R.drawable.rewind_left);
                        m_svScroll.scrollBy(-m_nWhiteKeyWidth * 8, 0);
                        SetMiniPiano();
                        break;
                    case R.drawable.rewind_right:
                        setItemResource(view, R.drawable.rewind_right);
                        m_svScroll.scrollBy(m_nWhiteKeyWidth * 8, 0);
                        SetMiniPiano();
                        break;
                }
            // With no break above, ACTION_UP also runs this case, which acts only for the mini
            // piano before returning true.
            case MotionEvent.ACTION_MOVE:
                if (tmp == R.drawable.minipiano2)
                    onTouchMiniPiano(motionEvent);
                break;
            // Other actions, such as cancel, are reported as unhandled.
            default:
                return false;
        }
        return true;
    }

    /**
     * Maps the seek bar straight onto the music stream: its maximum is the stream's maximum
     * volume, and each change sets that volume with no flags, so no system volume panel appears.
     */
    public void showVolumeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alert = View.inflate(this, R.layout.kb_volumedialog, findViewById(R.id.layout_seekbar));

        builder.setTitle(R.string.volume_control);
        builder.setView(alert);

        volumeSeekbar = alert.findViewById(R.id.media_seekBar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Maps a touch on the mini piano to a keyboard scroll position and centres it. Example: a 3744
     * px keyboard over a 486 px wide mini piano gives a scalar of about 7.7. A touch 100 px in maps to 770
     * px, and the view scrolls so that 770 sits mid-screen.
     */
    private void onTouchMiniPiano(MotionEvent motionEvent) {

        ImageView imageView = m_Layout.findViewById(R.id.piano_minipiano);
        LockedScrollView scrollView = m_Layout.findViewById(R.id.piano_scroll);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        int nTotalWidth = (int) (m_nWhiteKeyWidth * 52d);
        int imgWidth = imageView.getWidth();
        double scalar = nTotalWidth * 1.0 / imgWidth;

        int nIndex = motionEvent.getActionIndex();
        int pos = (int) motionEvent.getX(nIndex) - layoutParams.leftMargin;
        int nPos = (int) (pos * scalar);
        // scrollBy takes a distance, so the current scroll is subtracted to reach the absolute
        // target.
        scrollView.scrollBy(nPos - m_nDeviceWidth / 2 - scrollView.getScrollX(), 0);
        SetMiniPiano();
    }

    /**
     * Hit-tests touches against the on-screen key rectangles and presses, releases or slides keys
     * per pointer, using the pointer index as the m_nLastClicked slot.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nAction = event.getActionMasked();
        int nIndex = event.getActionIndex();
        int x = (int) event.getX(nIndex);
        // m_KeysArea holds screen coordinates, so y from the keyboard view is shifted by the half
        // screen height InitScreen gave that view; x is used as it is.
        int y = (int) event.getY(nIndex) + screenHeight / 2;

        // Rectangles are rebuilt here when onCreate or onResume has cleared them; SetMiniPiano
        // rebuilds them after every scroll.
        if (m_KeysArea == null) {
            try {
                CalculateTouchArea();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        }

        int nPointer, nHit;
        switch (nAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                nHit = LookForHit(x, y);
                // A touch outside every visible key is consumed with no effect.
                if (nHit <= -1)
                    return true;
                onTouchButtonsDown(nHit, nIndex, event);
                return true;

            // ACTION_UP means the last finger has left, so besides its own key every pressed key
            // is cleared.
            case MotionEvent.ACTION_UP:
                nHit = LookForHit(x, y);
                if (nHit <= -1)
                    return true;
                onTouchButtonsUp(nHit, event);
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                nHit = LookForHit(x, y);
                if (nHit <= -1)
                    return true;
                onTouchButtonsUp(nHit, nIndex, event);
                return true;

            case MotionEvent.ACTION_MOVE:
                nHit = LookForHit(x, y);
                int nPointerCount;
                if (nHit > -1) {
                    // Pointer 0 is handled first; the loop below then runs once, for the last
                    // pointer index only.
                    onTouchButtonsMove(nHit, 0, event);

                    nPointerCount = event.getPointerCount();
                    if (nPointerCount <= 1)
                        return true;

                    for (nPointer = nPointerCount; nPointer < nPointerCount + 1; ++nPointer) {
                        int nIndex2 = nPointer - 1;
                        nHit = LookForHit((int) event.getX(nIndex2), (int) event.getY(nIndex2) + screenHeight / 2);
                        if (nHit > -1)
                            onTouchButtonsMove(nHit, nIndex2, event);
                    }
                    return true;
                }

                // Pointer 0 is off every key, so the key it held, if any, is released.
                SetClick(-1, 0, false);
                nPointerCount = event.getPointerCount();
                if (nPointerCount <= 1)
                    return true;

                for (nPointer = nPointerCount; nPointer < nPointerCount + 1; ++nPointer) {
                    int nIndex2 = nPointer - 1;
                    nHit = LookForHit((int) event.getX(nIndex2), (int) event.getY(nIndex2) + screenHeight / 2);
                    if (nHit == -1)
                        SetClick(-1, nIndex2, false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A key is pressed only when its tag shows it released, so a second finger on a held key does
     * not sound it again.
     */
    private void onTouchButtonsDown(int nHit, int nIndex, MotionEvent event) {
        if (nHit < 52) {
            int tmp = (Integer) m_Buttons[nHit].getTag(R.string.tag_id);
            if (tmp != R.drawable.white_button_off)
                return;
        } else {
            int tmp = (Integer) m_SmallButtons[nHit - 52].getTag(R.string.tag_id);
            if (tmp != R.drawable.black_button)
                return;
        }
        SetClick(nHit, nIndex, true);
    }

    /**
     * Release for the last finger: free slot 0, then clear every pressed key.
     */
    private void onTouchButtonsUp(int nHit, MotionEvent event) {
        onTouchButtonsUp(nHit, 0, event);
        UnclickAll();
    }

    /**
     * Releases only when the slot holds a key and the touched key shows pressed; SetClick then
     * frees the touched key and empties the slot, whichever key the slot held.
     */
    private void onTouchButtonsUp(int nHit, int nIndex, MotionEvent event) {
        if (m_nLastClicked[nIndex] != -1) {
            if (nHit < 52)
                try {
                    int tmp = (Integer) m_Buttons[nHit].getTag(R.string.tag_id);
                    if (tmp == R.drawable.white_button)
                        SetClick(nHit, nIndex, false);
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
            else if (((Integer) m_SmallButtons[nHit - 52].getTag(R.string.tag_id)) == R.drawable.black_button_on)
                try {
                    SetClick(nHit, nIndex, false);
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Sliding onto a released key frees the pointer's previous key and presses the new one;
     * staying on a key already held does nothing.
     */
    private void onTouchButtonsMove(int nHit, int nIndex, MotionEvent event) {
        int tmp;
        if (nHit < 52)
            try {
                tmp = (Integer) m_Buttons[nHit].getTag(R.string.tag_id);
                if (tmp != R.drawable.white_button_off)
                    return;
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        else {
            tmp = (Integer) m_SmallButtons[nHit - 52].getTag(R.string.tag_id);
            if (tmp != R.drawable.black_button)
                return;
        }
        SetClick(-1, nIndex, false);
        SetClick(nHit, nIndex, true);
    }

    /**
     * While recording, the note is stored with its offset from recording start before it sounds; a
     * false return from snd is only logged.
     */
    private void playSound(int nNoteId) {
        if (m_nCurrentState == 1)
            try {
                m_vectRecords.add(new RecordItem(nNoteId, SystemClock.elapsedRealtime() - m_lRecStartTime));
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        if (!snd.playSound(this, nNoteId)) {
            try {
                Log.d("soundPlay error", "sound  not played");
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records exactly as playSound does, then plays the note through snd's muted path.
     */
    private void playMutedSound(int nNoteId) {
        if (m_nCurrentState == 1)
            try {
                m_vectRecords.add(new RecordItem(nNoteId, SystemClock.elapsedRealtime() - m_lRecStartTime));
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }

        snd.playMutedSound(this, nNoteId);
    }

    /**
     * In idle, no track leads to the interstitial and LoadTrack. A track starts only from position
     * 0: stopPlay resets, state becomes 2, the full keyboard and pause icon show, the grey timer
     * runs, and the first note and a scroll toward it are scheduled.
     */
    private void setPlay() {
        Handler handler;
        switch (m_nCurrentState) {
            case 0: // idle
                if (m_vectRecords == null) {
                    try {
                        UnityAdsShowInterstitial();
                        return;
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (m_nCurrentPlayPos != 0)
                        return;
                    try {
                        stopPlay();
                        m_nCurrentState = 2;

                        //turn full keyboard
                        TurnFullKeyboard(true);
                        ImageView iv = (ImageView) m_DeskItems[1];
                        iv.setImageResource(R.drawable.ic_baseline_pause_24);
                        m_DeskItems[1].setTag(R.string.tag_id, R.drawable.ic_baseline_pause_24);

                        //set timer
                        Chronometer chronometer = m_Layout.findViewById(R.id.piano_timer);
                        if (chronometer != null) {
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.setTextColor(Color.GRAY);
                            chronometer.setVisibility(View.VISIBLE);
                            chronometer.start();
                        }

                        //play
                        handler = m_PlayHandler;
                        // Record times count from recording start, so the first delay is simply
                        // the first note's own time.
                        handler.postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time);
                        m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).noteId;
                        handler.postDelayed(changePianoPos, 1);
                        return;
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                }
                // on failure, fall through to the warning
            case 1: // recording
                Toasty.warning(this, getString(R.string.msg_cannotduringrecord), Toast.LENGTH_LONG, true).show();
                break;
            // Pressing play during playback stops it.
            case 2: // playing
                stopPlay();
                break;
        }
    }

    /**
     * Idle starts a fresh recording with an empty name and note list, the start time taken now, a
     * red timer and a blinking indicator. Playing is stopped first and the idle case then runs;
     * recording is ended through stopRecord.
     */
    private void setRecord() {
        Handler handler;
        switch (m_nCurrentState) {
            case 0: // idle
                m_nCurrentState = 1;
                m_sTrackName = "";
                TextView tvTrackName = m_Layout.findViewById(R.id.piano_trackname);
                if (tvTrackName != null) {
                    try {
                        tvTrackName.setText(m_sTrackName);
                        tvTrackName.invalidate();
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                }
                m_vectRecords = new Vector<RecordItem>();
                m_lRecStartTime = SystemClock.elapsedRealtime();
                Chronometer chronometer = m_Layout.findViewById(R.id.piano_timer);
                if (chronometer != null) {
                    try {
                        chronometer.setTextColor(Color.RED);
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setBase(m_lRecStartTime);
                        chronometer.start();
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                }
                // The blink loop stops rescheduling once the state leaves 1.
                handler = new Handler();
                handler.postDelayed(blinkRecorder, 250);
                break;
            case 2: // playing
                stopPlay();
                setRecord();
                break;
            case 1: // recording
                stopRecord();
                // stopRecord has just set the new-track name, so it is empty only if that step
                // threw.
                if (m_sTrackName.length() > 0)
                    try {
                        Toast info = Toasty.info(getApplicationContext(), getString(R.string.tracksaved), Toast.LENGTH_SHORT, true);
                        info.show();
                        info = Toasty.info(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT, true);
                        info.show();
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                break;
        }
    }

    /**
     * Saving needs idle: recording or playing is stopped and setSave entered again, and in idle it
     * opens SaveDialog or reports that no track is loaded.
     */
    private void setSave() {
        switch (m_nCurrentState) {
            case 0: // idle
                if (m_vectRecords == null) {
                    try {
                        Toasty.info(Piano.this, getString(R.string.notrackloaded), Toast.LENGTH_SHORT, true).show();
                        return;
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                } else
                    try {
                        SaveDialog();
                        return;
                    } catch (NoSuchMethodError | Exception e) {
                        e.printStackTrace();
                    }
                // on failure, fall through to the recording case
            case 1: // recording
                stopRecord();
                setSave();
                break;
            case 2: // playing
                stopPlay();
                setSave();
                break;
        }
    }

    /**
     * Toggles the recorder indicator every 250 ms while recording; any other state or a missing
     * view ends the loop, and stopRecord hides the view.
     */
    public Runnable blinkRecorder = new Runnable() {
        public void run() {
            View viewRecorder = m_Layout.findViewById(R.id.piano_recorder);
            if (viewRecorder != null && m_nCurrentState == 1)
                if (m_nTick == 1) {
                    m_nTick = 0;
                    viewRecorder.setVisibility(View.INVISIBLE);
                } else {
                    m_nTick = 1;
                    viewRecorder.setVisibility(View.VISIBLE);
                }
            else
                return;
            Handler handler = new Handler();
            handler.postDelayed(blinkRecorder, 250);
        }
    };

    /**
     * Scrolls so the next note is in view. Black ids are turned into a white-key position: (id −
     * 52) × 1.44, truncated, so id 62 gives 10 × 1.44 = 14.4, position 14. Ids outside 0–88 are
     * ignored.
     */
    public Runnable changePianoPos = new Runnable() {
        public void run() {
            if ((m_nChangePos >= 0) && (m_nChangePos <= 88)) {
                if (m_nChangePos > 51) {
                    m_nChangePos -= 52;
                    double tmp = m_nChangePos;
                    tmp *= 1.44;
                    m_nChangePos = (int) tmp;
                }
                LockedScrollView scrollView = m_Layout.findViewById(R.id.piano_scroll);
                // Leftmost white key currently in view.
                int nKeyPos = scrollView.getScrollX() / m_nWhiteKeyWidth;
                // Scrolls only when the key is outside the open range nKeyPos to nKeyPos + visible
                // − 1 and the full keyboard is off. Example: width 72 and scroll 720 give nKeyPos
                // 10; with 10 visible, keys 11 to 18 stay put, while key 25 moves its left edge,
                // 1800 px, to mid-screen.
                if (
                        (!((m_nChangePos > nKeyPos) && (m_nChangePos < nKeyPos + m_nVisibleKeysCount - 1))) && (!Options.bShowFullKeyboard)
                        ) {
                    scrollView.scrollBy(m_nChangePos * m_nWhiteKeyWidth - m_nDeviceWidth / 2 - scrollView.getScrollX(), 0);
                    SetMiniPiano();
                }
            }
        }
    };

    public Runnable startPlaying = new Runnable() {
        /**
         * Plays the current recorded note and schedules the next one;
         * nPlayerKey cycles through the pointer slots 5 to 9.
         */
        public void run() {
            // stopPlay removes pending callbacks from m_PlayHandler; a state other than 2 also
            // stops here, so no further notes or rescheduling happen.
            if (m_nCurrentState != 2)
                return;
            m_lCurrentPlayTime = m_vectRecords.elementAt(m_nCurrentPlayPos).time;
            ++m_nCurrentPlayPos;
            boolean bContinue = false;
            int nNoteId;
            // While notes remain, the next run and a scroll toward the next note are scheduled
            // before this note sounds. The scroll lead depends on the gap: over 1000 ms gives 100
            // ms, over 100 ms gives 40, over 40 ms gives 20, else 1; a 500 ms gap scrolls after 40
            // ms.
            if (m_nCurrentPlayPos < m_vectRecords.size()) {
                Handler handler = m_PlayHandler;
                handler.postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);
                int nTime = (int) (m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);
                int nDelay = 1;
                if (nTime > 1000)
                    nDelay = 100;
                else if (nTime > 100)
                    nDelay = 40;
                else if (nTime > 40)
                    nDelay = 20;
                m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).noteId;
                handler.postDelayed(changePianoPos, nDelay);
                bContinue = true;
            }
            // The note just consumed; the -1 item stopRecord appends fails the range test, so it
            // sounds nothing.
            nNoteId = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).noteId;
            if (nNoteId > -1 && nNoteId < 88) {
                nPlayerKey++;
                // After slot 9 the cycle wraps to 5, and UnclickAll clears presses left from
                // earlier notes.
                if (nPlayerKey == 10) {
                    nPlayerKey = 5;
                    UnclickAll();
                }
                SetClick(nNoteId, nPlayerKey, true);
                final int nSlot = nPlayerKey;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The release runs 80 ms later and frees the slot this note was pressed
                        // in, even if later notes have advanced nPlayerKey by then.
                        SetClick(-1, nSlot, false);
                    }
                }, 80);
            }
            // After the last item nothing is scheduled, so playback ends here and the controls
            // return to idle.
            if (!bContinue)
                stopPlay();
        }
    };

    /**
     * Stops whatever is running, entering again each time, then in idle goes to LoadTrack by the
     * interstitial path.
     */
    private void setLoad() {
        switch (m_nCurrentState) {
            case 2: // playing
                stopPlay();
                setLoad();
                return;
            case 1: // recording
                stopRecord();
                setLoad();
                return;
            case 0: // idle
                try {
                    UnityAdsShowInterstitial();
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    /**
     * Cancels pending playback runs, rewinds position and time, resets and hides the timer,
     * restores the play icon only when leaving state 2, drops the full keyboard and sets idle. The
     * recorded notes are kept.
     */
    public void stopPlay() {
        m_PlayHandler.removeCallbacks(startPlaying);
        m_PlayHandler.removeCallbacks(changePianoPos);
        m_nCurrentPlayPos = 0;
        m_lCurrentPlayTime = 0;

        //clear timer

        Chronometer chronometer = m_Layout.findViewById(R.id.piano_timer);
        if (chronometer != null)
            try {
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setVisibility(View.INVISIBLE);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        if (m_nCurrentState == 2)
            try {
                setItemResource(m_DeskItems[1], R.drawable.ic_baseline_play_arrow_24);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        TurnFullKeyboard(false);
        m_nCurrentState = 0;
    }

    /**
     * Appends a -1 end item at the elapsed time and names the track after that length. Example:
     * 75000 ms gives lTime 75, lM 1 and lS 15, so "01:15".
     */
    private void stopRecord() {
        //add last record (should be turn off command) to vector
        RecordItem i = new RecordItem(-1, SystemClock.elapsedRealtime() - m_lRecStartTime);
        m_vectRecords.add(i);
        long lTime = i.time / 1000;
        long lM = lTime / 60;
        long lS = lTime % 60;
        m_sTrackDuration = (lM < 10 ? "0" + String.valueOf(lM) : String.valueOf(lM)) + ":" + (lS < 10 ? "0" + String.valueOf(lS) : String.valueOf(lS));
        //display message
        if (m_vectRecords.size() > 0) {
            try {
                m_sTrackName = getString(R.string.newtrack) + " (" + m_sTrackDuration + ")";
                TextView tvTrackName = m_Layout.findViewById(R.id.piano_trackname);
                if (tvTrackName != null) {
                    tvTrackName.setText(m_sTrackName);
                    tvTrackName.setVisibility(View.VISIBLE);
                }
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        }
        //turn off timer
        Chronometer chronometer = m_Layout.findViewById(R.id.piano_timer);
        if (chronometer != null)
            try {
                chronometer.setVisibility(View.INVISIBLE);
                chronometer.stop();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        View viewRecorder = m_Layout.findViewById(R.id.piano_recorder);
        if (viewRecorder != null)
            try {
                viewRecorder.setVisibility(View.INVISIBLE);
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
        // Resetting position and time here lets setPlay start the new recording from its first
        // note.
        m_nCurrentState = 0;
        m_lCurrentPlayTime = 0;
        m_nCurrentPlayPos = 0;
    }

    /**
     * Asks for a name, prefilled by GetCurrentTime and capped at 25 characters. Saving writes
     * name, duration and notes through TracksTools, toasts the result, then clears the track so
     * play and save see none; cancel changes nothing.
     */
    private void SaveDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.save_title));
        alert.setMessage(getString(R.string.save_message));

        // Set an EditText view to get user input
        final EditText editText = new EditText(this);
        editText.setText(GetCurrentTime());
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(25);
        editText.setFilters(FilterArray);
        alert.setView(editText);

        alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                m_sTrackName = editText.getText().toString();

                TracksTools tt = new TracksTools(m_Context);
                String msgInfo;
                boolean bRet = tt.SaveTrackToFile(m_sTrackName, m_sTrackDuration, m_vectRecords);
                msgInfo = bRet ? getString(R.string.msg_successsave) : getString(R.string.msg_errorsave);
                Toast.makeText(m_Context, msgInfo, Toast.LENGTH_SHORT).show();

                m_sTrackName = "";
                m_vectRecords = null;
                TextView tvTrackName = m_Layout.findViewById(R.id.piano_trackname);
                if (tvTrackName != null) {
                    tvTrackName.setText("");
                    tvTrackName.invalidate();
                }
                stopPlay();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), null);
        alert.create().show();
    }

    /**
     * Acts only when the full-keyboard option is on. Entering (true, fewer than 52 keys) saves
     * scroll and count, hides subtitles and shows all 52 keys from scroll 0; leaving (false at 52)
     * restores them. Entering again or leaving when not at 52 returns at once.
     */
    private void TurnFullKeyboard(boolean bFullKeyboard) {
        if (!(Options.bShowFullKeyboard))
            return;
        if ((m_nVisibleKeysCount == 52) || (!bFullKeyboard))
            if ((m_nVisibleKeysCount == 52) && (!bFullKeyboard))
                try {
                    if (Options.bOptionsSubtitles)
                        SetKeySubtitles(true);
                    SetScaledBitmaps(m_nVisibleKeysCountOld);
                    SetNewPianoSize();
                    // The saved scroll is restored after layout, once the keys have their restored
                    // widths.
                    m_svScroll.post(new Runnable() {
                        public void run() {
                            m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
                            m_svScroll.scrollBy(m_nPianoPosition, 0);
                            SetMiniPiano();
                        }
                    });
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
            else
                return;
        else
            try {
                // Saved before the scroll to 0 so the leaving path can put the view back.
                m_nPianoPosition = m_svScroll.getScrollX();
                m_nVisibleKeysCountOld = m_nVisibleKeysCount;
                if (Options.bOptionsSubtitles)
                    SetKeySubtitles(false);
                m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
                SetScaledBitmaps(52);
                SetNewPianoSize();
                SetMiniPiano();
            } catch (NoSuchMethodError | Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Shows or hides the note labels and their backing views octave by octave; octave 0 has only A
     * and H and octave 8 only C.
     */
    private void SetKeySubtitles(boolean bIsVisible) {
        final int visibility = (bIsVisible ? View.VISIBLE : View.INVISIBLE);
        int[] paramsOct0 = new int[]{R.id.piano_buttonA_sub, R.id.piano_buttonH_sub,
                R.id.piano_buttonA_text, R.id.piano_buttonH_text};
        for (int i = 0; i < paramsOct0.length; ++i)
            m_Octaves[0].findViewById(paramsOct0[i]).setVisibility(visibility);

        int[] paramsOct = new int[]{R.id.piano_buttonC_sub, R.id.piano_buttonD_sub, R.id.piano_buttonE_sub,
                R.id.piano_buttonF_sub, R.id.piano_buttonG_sub, R.id.piano_buttonA_sub, R.id.piano_buttonH_sub,
                R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text,
                R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
        for (int i = 1; i < 8; ++i)
            for (int j = 0; j < paramsOct.length; ++j)
                m_Octaves[i].findViewById(paramsOct[j]).setVisibility(visibility);

        int[] paramsOctC = new int[]{R.id.piano_buttonC_sub, R.id.piano_buttonC_text};
        for (int i = 0; i < paramsOctC.length; ++i)
            m_Octaves[8].findViewById(paramsOctC[i]).setVisibility(visibility);
    }


    /**
     * Reads the device size and the natural sizes of the first white and black key bitmaps,
     * derives the ratios, then decodes the four key bitmaps. Example: white 100×500 and black
     * 60×300 give keysWidthScalar about 1.67 and both height ratios 5; a 1080 px screen fits ten
     * unscaled white keys.
     */
    private void GetBitmapsSize() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_nDeviceHeight = dm.heightPixels;
        m_nDeviceWidth = dm.widthPixels;
        BitmapDrawable bd = ((BitmapDrawable) m_Buttons[0].getDrawable());
        Bitmap bitmap = bd.getBitmap();
        whiteKeyHeight = bitmap.getHeight();
        whiteKeyWidth = bitmap.getWidth();
        bd = ((BitmapDrawable) m_SmallButtons[0].getDrawable());
        bitmap = bd.getBitmap();
        blackKeyHeight = bitmap.getHeight();
        blackKeyWidth = bitmap.getWidth();
        keysWidthScalar = 1d * whiteKeyWidth / blackKeyWidth;
        whiteKeysHeightScalar = 1d * whiteKeyHeight / whiteKeyWidth;
        blackKeysHeightScalar = 1d * blackKeyHeight / blackKeyWidth;

        // Each decode repeats while the result is null; the counter is reset only when a loop
        // gives up, so a loop that succeeds passes its count on to the next one.
        int nCount = 0;
        while (bitmapButtonOff == null) {
            bitmapButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.white_button_off);
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        while (bitmapButtonOn == null) {
            bitmapButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.white_button);
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        while (bitmapSmallButtonOff == null) {
            bitmapSmallButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.black_button);
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        while (bitmapSmallButtonOn == null) {
            bitmapSmallButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.black_button_on);
            if (++nCount > 10)
                break;
        }
        nMaxKeysPerScreen = m_nDeviceWidth / whiteKeyWidth;
    }

    /**
     * Splits the screen width among nKeysCount white keys and derives the black width from
     * keysWidthScalar. Heights follow the key ratios only when more keys than fit naturally are
     * asked for; otherwise natural heights stay. Example: 1080 px and 52 keys give 20 px white and
     * about 12 px black keys, about 100 and 60 px tall with the ratios above.
     */
    private void SetScaledBitmaps(int nKeysCount) {
        int nWhiteWidth = m_nDeviceWidth / nKeysCount;
        int nBlackWidth = (int) (1d * nWhiteWidth / keysWidthScalar);
        int nWhiteHeight, nBlackHeight;
        if (nKeysCount > nMaxKeysPerScreen) {
            nWhiteHeight = (int) (1d * nWhiteWidth * whiteKeysHeightScalar);
            nBlackHeight = (int) (1d * nBlackWidth * blackKeysHeightScalar);
        } else {
            nWhiteHeight = whiteKeyHeight;
            nBlackHeight = blackKeyHeight;
        }

        m_scaledButtons = new Bitmap[4];
        int nCount = 0;
        Bitmap bTmp;

        Log.d("debug", bitmapButtonOff + "");
        while (true) {
            bTmp = Bitmap.createScaledBitmap(bitmapButtonOff, nWhiteWidth, nWhiteHeight, false);
            if (bTmp != null)
                break;
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        m_scaledButtons[0] = bTmp;
        while (true) {
            bTmp = Bitmap.createScaledBitmap(bitmapButtonOn, nWhiteWidth, nWhiteHeight, false);
            if (bTmp != null)
                break;
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        m_scaledButtons[1] = bTmp;
        while (true) {
            bTmp = Bitmap.createScaledBitmap(bitmapSmallButtonOff, nBlackWidth, nBlackHeight, true);
            if (bTmp != null)
                break;
            if (++nCount > 10) {
                nCount = 0;
                break;
            }
        }
        m_scaledButtons[2] = bTmp;
        while (true) {
            bTmp = Bitmap.createScaledBitmap(bitmapSmallButtonOn, nBlackWidth, nBlackHeight, true);
            if (bTmp != null)
                break;
            if (++nCount > 10)
                break;
        }
        m_scaledButtons[3] = bTmp;
        // Width and count are stored last; scrolling, the mini piano and playback scrolling all
        // read them.
        m_nWhiteKeyWidth = nWhiteWidth;
        m_nVisibleKeysCount = nKeysCount;
    }

    /**
     * Puts the released bitmap on every key and sets each white key's layout width to its bitmap
     * width, so the rows follow the new scale; black keys only get the new bitmap.
     */
    private void SetNewPianoSize() {
        int nWhiteWidth = m_scaledButtons[0].getWidth();
        int nHalf = m_scaledButtons[2].getWidth() / 2;
        for (int i = 0; i < 52; ++i) {
            m_Buttons[i].setAdjustViewBounds(false);
            m_Buttons[i].setImageBitmap(m_scaledButtons[0]);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_Buttons[i].getLayoutParams();
            layoutParams.width = ((BitmapDrawable) m_Buttons[i].getDrawable()).getBitmap().getWidth();
            m_Buttons[i].setLayoutParams(layoutParams);
        }
        for (int i = 0; i < 36; ++i) {
            m_SmallButtons[i].setImageBitmap(m_scaledButtons[2]);
        }
    }

    /**
     * Shades the parts of the mini piano outside the visible window. Example: total 3744 px over a
     * 486 px mini piano gives a scalar of about 7.7; at scroll 1656 on a 1080 px screen the left
     * shadow is 215 px and the right 486 − 355 = 131 px. With all 52 keys shown both widths are 0.
     */
    public void SetMiniPiano() {
        ImageView imageView = m_Layout.findViewById(R.id.piano_minipiano);
        int miniWidth = imageView.getWidth();
        int miniHeight = imageView.getHeight();

        int nTotalWidth = m_nWhiteKeyWidth * 52;
        double scalar = 1d * nTotalWidth * 1.0 / miniWidth;
        imageView = m_Layout.findViewById(R.id.piano_minipiano_shadow_left);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = miniHeight;
        if (m_nVisibleKeysCount == 52) {
            layoutParams.width = 0;
        } else {
            layoutParams.width = (int) (m_svScroll.getScrollX() / scalar);
        }
        imageView.setLayoutParams(layoutParams);

        imageView = m_Layout.findViewById(R.id.piano_minipiano_shadow_right);
        layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = miniHeight;
        if (m_nVisibleKeysCount == 52) {
            layoutParams.width = 0;
        } else {
            layoutParams.width = miniWidth - (int) ((m_svScroll.getScrollX() + m_nDeviceWidth) / scalar);
        }
        imageView.setLayoutParams(layoutParams);

        // Every scroll path ends here, so the touch rectangles follow the new scroll.
        CalculateTouchArea();
    }

    /**
     * Builds day-month-year hour:minute with two-digit day, month, hour and minute; HOUR is the
     * 12-hour value 0–11 with no AM/PM marker, so 14:07 shows as 02:07.
     */
    private String GetCurrentTime() {
        String jetzt;
        Calendar cal = Calendar.getInstance();

        if (cal.get(cal.DATE) < 10) jetzt = "0" + Integer.toString(cal.get(cal.DATE));
        else jetzt = "" + Integer.toString(cal.get(cal.DATE));
        if (cal.get(cal.MONTH) + 1 < 10) jetzt += "-" + "0" + Integer.toString(cal.get(cal.MONTH) + 1);
        else jetzt += "-" + Integer.toString(cal.get(cal.MONTH) + 1);
        jetzt += "-" + Integer.toString(cal.get(cal.YEAR)) + " ";
        if (cal.get(cal.HOUR) < 10) jetzt += "0" + Integer.toString(cal.get(cal.HOUR));
        else jetzt += Integer.toString(cal.get(cal.HOUR));
        if (cal.get(cal.MINUTE) < 10) jetzt += ":" + "0" + Integer.toString(cal.get(cal.MINUTE));
        else jetzt += ":" + Integer.toString(cal.get(cal.MINUTE));
        return jetzt;
    }

    /**
     * Clears the loading flag first, so a later resume does not load again. On success the loaded
     * notes and duration become current, the label shows name and duration, and setPlay starts the
     * track; a failed load only toasts the load error.
     */
    private void setTrack() {
        LoadTrack.bFileLoading = false;
        m_sTrackName = "";
        TracksTools tt = new TracksTools(this);
        String sName = "";
        if (tt.LoadTrack()) {
            m_vectRecords = tt.g_loadedTrackData;
            m_sTrackDuration = tt.g_loadedTrackDuration;
            sName = tt.g_loadedTrackName;
            if (m_sTrackDuration != null)
                sName += " (" + m_sTrackDuration + ")";
            TextView tvTrackName = m_Layout.findViewById(R.id.piano_trackname);
            if (tvTrackName != null)
                tvTrackName.setText(sName);
            setPlay();
        } else {
            sName = getString(R.string.msg_errorload);
            Toast.makeText(m_Context, sName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Icon and tag change together, so the next touch on the control is matched against the new
     * drawable.
     */
    private void setItemResource(View item, int nStub) {
        ImageView im = (ImageView) item;
        im.setImageResource(nStub);
        item.setTag(R.string.tag_id, nStub);
    }

    /**
     * Records the on-screen rectangle of each key whose top-left or bottom-right corner lies
     * inside the device rectangle; other keys, and keys with zero size, stay not visible and get
     * no rectangle.
     */
    private void CalculateTouchArea() {
        m_KeysArea = new Rect[88];
        m_KeysVisible = new boolean[88];
        Rect info = new Rect(0, 0, m_nDeviceWidth, m_nDeviceHeight);
        int[] nPos = new int[2];
        for (int i = 0; i < 52; ++i) {
            m_Buttons[i].getLocationOnScreen(nPos);
            int nWidth = m_Buttons[i].getWidth();
            int nHeight = m_Buttons[i].getHeight();
            if ((nWidth != 0) || (nHeight != 0))
                if (!(info.contains(nPos[0], nPos[1])) && (!info.contains(nPos[0] + nWidth, nPos[1] + nHeight)))
                    m_KeysVisible[i] = false;
                else {
                    m_KeysVisible[i] = true;
                    m_KeysArea[i] = new Rect();
                    m_KeysArea[i].left = nPos[0];
                    m_KeysArea[i].right = nPos[0] + nWidth;
                    m_KeysArea[i].top = nPos[1];
                    m_KeysArea[i].bottom = nPos[1] + nHeight;
                }
        }
        for (int i = 52; i < 88; ++i) {
            // Cleared so a failed location lookup cannot reuse the previous key's position.
            nPos[0] = 0;
            nPos[1] = 0;
            m_SmallButtons[i - 52].getLocationOnScreen(nPos);
            int nWidth = m_SmallButtons[i - 52].getWidth();
            int nHeight = m_SmallButtons[i - 52].getHeight();
            if ((nWidth != 0) || (nHeight != 0))
                if (!(info.contains(nPos[0], nPos[1])) && (!info.contains(nPos[0] + nWidth, nPos[1] + nHeight)))
                    m_KeysVisible[i] = false;
                else {
                    m_KeysVisible[i] = true;
                    m_KeysArea[i] = new Rect();
                    m_KeysArea[i].left = nPos[0];
                    m_KeysArea[i].right = nPos[0] + nWidth;
                    m_KeysArea[i].top = nPos[1];
                    m_KeysArea[i].bottom = nPos[1] + nHeight;
                }
        }
    }

    /**
     * Black keys (52–87) are tested before white keys, so where both rectangles hold the point the
     * black key wins; -1 means no visible key was hit.
     */
    private int LookForHit(int x, int y) {
        for (int i = 52; i < 88; ++i)
            if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
                return i;
        for (int i = 0; i < 52; ++i)
            if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
                return i;
        return -1;
    }

    /**
     * Press (bType true) stores nKeyId in slot nIndex, shows the down bitmap and tag, then plays
     * the key's sound id. Release frees nKeyId, or with -1 the slot's key, and shows the up
     * bitmap; an empty slot with -1 is left alone.
     */
    public void SetClick(int nKeyId, int nIndex, boolean bType) {
        if (bType) {
            m_nLastClicked[nIndex] = nKeyId;
            if (nKeyId < 52) {
                m_Buttons[nKeyId].setImageBitmap(m_scaledButtons[1]);
                m_Buttons[nKeyId].setTag(R.string.tag_id, R.drawable.white_button);
                nKeyId = (Integer) m_Buttons[nKeyId].getTag(R.string.tag_sound);
            } else {
                m_SmallButtons[nKeyId - 52].setImageBitmap(m_scaledButtons[3]);
                m_SmallButtons[nKeyId - 52].setTag(R.string.tag_id, R.drawable.black_button_on);
                nKeyId = (Integer) m_SmallButtons[nKeyId - 52].getTag(R.string.tag_sound);
            }
            playSound(nKeyId);
        } else {
            if (nKeyId == -1) {
                nKeyId = m_nLastClicked[nIndex];
                if (nKeyId == -1)
                    return;
            }
            m_nLastClicked[nIndex] = -1;
            if (nKeyId < 52) {
                m_Buttons[nKeyId].setImageBitmap(m_scaledButtons[0]);
                m_Buttons[nKeyId].setTag(R.string.tag_id, R.drawable.white_button_off);
            } else {
                m_SmallButtons[nKeyId - 52].setImageBitmap(m_scaledButtons[2]);
                m_SmallButtons[nKeyId - 52].setTag(R.string.tag_id, R.drawable.black_button);
            }
        }
    }

    /**
     * Resets every key that shows pressed straight away, and after 80 ms releases whatever the
     * slots still hold; the slots themselves are emptied only by that delayed pass.
     */
    public void UnclickAll() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < m_nLastClicked.length; ++i)
                    if (m_nLastClicked[i] != -1)
                        SetClick(-1, i, false);
            }
        }, 80);


        for (int i = 0; i < 52; ++i)
            if (((Integer) m_Buttons[i].getTag(R.string.tag_id)) == R.drawable.white_button) {
                m_Buttons[i].setImageBitmap(m_scaledButtons[0]);
                m_Buttons[i].setTag(R.string.tag_id, R.drawable.white_button_off);
            }
        for (int i = 52; i < 88; ++i)
            if (((Integer) m_SmallButtons[i - 52].getTag(R.string.tag_id)) == R.drawable.black_button_on) {
                m_SmallButtons[i - 52].setImageBitmap(m_scaledButtons[2]);
                m_SmallButtons[i - 52].setTag(R.string.tag_id, R.drawable.black_button);
            }
    }

    /**
     * Runs onResume again so sizes and scroll follow the new screen metrics.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim screen wake lock is taken for at most two minutes on each start; onStop releases
        // it if it is still held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire(2 * 60000L);
        canCommitFragments = true;
    }

    @Override
    public void onStop() {
        // The timed lock may have run out already, and releasing it again would throw.
        if (wakeLock.isHeld())
            wakeLock.release();
        canCommitFragments = false;
        super.onStop();
    }

    /**
     * Replaces the placeholder with a new ViewPagerFragment only while fragments may be committed;
     * any exception is dropped.
     */
    private void openViewPager() {
        try {
            if (canCommitFragments) {
                viewPagerFragment = new ViewPagerFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragments_placeholder, viewPagerFragment).commit();
            }
        } catch (Exception ex) {
        }
    }

    private boolean isViewPagerOpened() {
        return viewPagerFragment != null;
    }

    /**
     * The pager's page is set to 0 before the fragment is created.
     */
    private void openRating() {
        ViewPagerFragment.setCurrentItem(0);
        openViewPager();
    }

    /**
     * Opens Const.account_string as a VIEW intent; with no app to handle it a toast is shown.
     */
    public void moreapp() {

        try {
            String account = Const.account_string;
            Uri uri1 = Uri.parse(account);
            Intent inte_publisher = new Intent(Intent.ACTION_VIEW, uri1);
            try {
                startActivity(inte_publisher);
            } catch (ActivityNotFoundException exe) {
                Toast.makeText(getApplicationContext(),
                        " unable to find market app", Toast.LENGTH_LONG)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens Const.package_name as a VIEW intent; with no app to handle it a toast is shown.
     */
    private void openRateUs() {
        String packageName = Const.package_name;
        Uri uri = Uri.parse(packageName);
        Intent inten = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(inten);
        } catch (ActivityNotFoundException exe) {
            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * viewPagerFragment is cleared only together with the commit, so isViewPagerOpened stays true
     * while no transaction may be committed.
     */
    private void closeViewPagerFragment() {
        if (viewPagerFragment != null && canCommitFragments) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(viewPagerFragment);
            fragmentTransaction.commit();
            viewPagerFragment = null;
        }
    }

    private void closeDrawerMenu() {
        drawerMenuLayout.closeDrawer(drawerMenuList);
    }

    /**
     * Position 0 opens the rate link, 1 the Options activity, 2 the about popup, and any other row
     * only closes the drawer, which every case does.
     */
    private final AdapterView.OnItemClickListener drawerMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            switch (position) {
                case 0:
                    openRateUs();
                    closeDrawerMenu();
                    break;
                case 1: {
                    Intent optionIntent = new Intent(Piano.this, Options.class);
                    startActivity(optionIntent);
                    closeDrawerMenu();
                }
                break;
                case 2: {
                    ShowAbout();
                    closeDrawerMenu();
                }
                break;
                default: {
                    closeDrawerMenu();
                }
            }
        }


    };
    /**
     * Always opens MainActivity. A song that is playing is stopped and released first, and the
     * play button then asks for the song list again.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
        startActivity(intent);
    }
}
