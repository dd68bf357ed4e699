/*
 * Runs the app's main screen: a tab fragment in the content area and a sliding player panel whose
 * collapsed bar and expanded view show the same playback state. Playback runs in
 * RadioPlayerService. This activity picks the station from the shared Constant list and sends the
 * service action intents such as PLAY, TOGGLE_PLAYPAUSE, NEXT, PREVIOUS and STOP. Public methods
 * like changePlayPause, changeText, changeSongName and setBuffer refresh the views from that
 * state. Constant holds the shared station list, position, radio_type, is_playing, metadata,
 * is_app_open and player, so the order of writes there decides what the views show. A seek-bar
 * tick and a sleep-timer countdown repeat every second on main-thread handlers and are cleared in
 * onDestroy.
 */
package com.solrivik.radiotuner.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.kobakei.ratethisapp.RateThisApp;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.solrivik.radiotuner.Ads;
import com.solrivik.radiotuner.GDPR;
import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.fragments.FragmentRadio;
import com.solrivik.radiotuner.fragments.FragmentTabLayout;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.services.RadioPlayerService;
import com.solrivik.radiotuner.utils.AppBarLayoutBehavior;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.DatabaseHandler;
import com.solrivik.radiotuner.utils.SleepTimeReceiver;
import com.solrivik.radiotuner.utils.Tools;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Keeps every player view as a package-private field. initComponent binds these fields, and the
 * listeners and public refresh methods read them, so initComponent must run before any of those
 * methods.
 */
public class MainActivity extends AppCompatActivity {

    RoundedImageView img_player;
    TextView txt_name, txt_song, txt_radio_expand, txt_song_expand, txt_radio_music_song;
    ImageButton img_previous, img_next, img_play, img_volume, img_collapse, img_share, img_timer, img_previous_expand, img_next_expand;
    ProgressBar progressBar, progressBarCollapse;
    RelativeLayout lyt_seek_bar;
    ImageView img_radio;
    AppCompatImageView img_music_background;
    FloatingActionButton fab_play_expand;
    DatabaseHandler databaseHandler;
    LinearLayout lyt_player_expand, lyt_play_collapse, lyt_collapse_color;
    SeekBar seek_bar_song;
    TextView txt_duration, txt_total_duration;
    RelativeLayout lyt_expand, lyt_collapse;
    FragmentManager fragmentManager;
    /**
     * Time in ms of the last interstitial. Starting at 0 means the first play always passes the
     * 60-second gap check in clickPlay.
     */
    long lastShow = 0;
    EqualizerView equalizerView;
    ImageButton alarmImageButton;
    /**
     * The slide listener sets this to true when the panel reaches fully open and to false when it
     * returns to fully shut. The mid-slide branch reads it to decide which layout to show again.
     */
    Boolean isExpand = false;

    /**
     * Holds the sleep-timer state (on flag, end time, alarm id) and the theme colours that the
     * volume popup and the time picker read.
     */
    final Preference prefs = new Preference();
    /**
     * Drives only the sleep-timer countdown text. removeCallbacksAndMessages(null) on it cancels
     * every pending countdown tick.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept separate from handler, so clearing the countdown never drops the seek-bar tick, and the
     * other way round.
     */
    private final Handler seekHandler = new Handler(Looper.getMainLooper());
    SlidingUpPanelLayout slidingUpPanelLayout;
    View lyt_music_screen;
    Tools tools;
    String version;
    final Ads ads = new Ads();
    /**
     * The one-second seek-bar tick. seekBarUpdate posts this same instance again, so
     * removeCallbacks(run) cancels the whole chain.
     */
    private final Runnable run = () -> {
        try {
            seekBarUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    private static final String SELECTED_TAG = "selected_index";
    /**
     * Request code given to the update manager. onActivityResult matches it to detect a cancelled
     * update.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    /**
     * Static, so it is shared across activity instances. It is reset on every create and written
     * to the state bundle on save.
     */
    private static int sSelectedIndex;
    @SuppressLint("VisibleForTests")
    private InAppUpdateManager inAppUpdateManager;


    /**
     * Builds the screen in a fixed order: consent, rating and update checks, then the app bar
     * behaviour, shared flags and helpers, the tab fragment, initComponent and ads. A station
     * passed in the launching intent is handled last, after its views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String publisherID = getString(R.string.admob_app_id);

        // Runs the consent check with the app's ad publisher id before the ads below are set up.
        GDPR gdpr = new GDPR(this);
        gdpr.withContextAndActivty(this)
                .withPublisherIds(publisherID)
                .check();

        // A yes in the rating prompt hands over to ratingDialog for the in-app review. No and
        // cancel do nothing.
        RateThisApp.Config config = new RateThisApp.Config(3, 3);
        RateThisApp.init(config);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                ratingDialog();
            }

            @Override
            public void onNoClicked() {

            }

            @Override
            public void onCancelClicked() {

            }
        });
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        // IMMEDIATE mode with resumeUpdates asks for a blocking update flow. Its result comes back
        // to onActivityResult under REQ_CODE_VERSION_UPDATE.
        inAppUpdateManager =
                InAppUpdateManager.Builder(this, REQ_CODE_VERSION_UPDATE)
                        .resumeUpdates(true)
                        .mode(Constants.UpdateMode.IMMEDIATE);
        inAppUpdateManager.checkForAppUpdate();

        hideKeyboard();

        // The layout must place the app bar directly inside a CoordinatorLayout, or the cast of
        // its layout params throws ClassCastException.
        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        coordinatorLayoutParams.setBehavior(new AppBarLayoutBehavior());

        // Marks the activity as live so seekBarUpdate will touch the views. onDestroy resets the
        // flag.
        Constant.is_app_open = true;
        databaseHandler = new DatabaseHandler(this);
        prefs.setCheckSleepTime();

        tools = new Tools(this);

        sSelectedIndex = COLLAPSING_TOOLBAR;

        // A recreated activity gets its tab screen back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new FragmentTabLayout(), COLLAPSING_TOOLBAR_FRAGMENT_TAG)
                    .commit();
        }

        initComponent();

        FrameLayout adContainerView = findViewById(R.id.adView);
        ads.BannerAd(this, adContainerView);
        ads.Interstitialload(this);

        // A launch intent carrying pos plays that station at once with radio_type true. This comes
        // after initComponent so the views it affects already exist.
        if (getIntent().hasExtra("pos")) {
            clickPlay(getIntent().getIntExtra("pos", 0), true);
        }

        // The success and failure listeners are tied to this activity, so they are dropped if the
        // activity stops before the lookup finishes.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        pendingDynamicLinkData.getLink();
                    }

                })
                .addOnFailureListener(this, e -> {

                });

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
    }

    /**
     * Asks the review API for a ReviewInfo and launches the review flow only when that request
     * succeeds. The toast shows whenever the flow completes, whatever its outcome. A failed
     * request opens the store listing instead.
     */
    public void ratingDialog() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Toast.makeText(MainActivity.this, R.string.review_complete, Toast.LENGTH_SHORT).show();

                });
            }
        }).addOnFailureListener(e -> {  //if In-App Review fails then open the store listing instead
            showRateAppFallbackDialog();
        });
    }

    //open the store listing of the app
    private void showRateAppFallbackDialog() {
        // Builds the listing URI from this package's own name, so it always matches the installed
        // application id.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
    }

    private void showRateSS() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + this.getPackageName())));

    }

    /**
     * Binds every view by id, sets the offline placeholder text and syncs with any running player
     * through setIfPlaying. It then wires all listeners and asks for permissions. Every later view
     * update relies on these fields being set.
     */
    public void initComponent() {
        fragmentManager = getSupportFragmentManager();
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);

        img_music_background = findViewById(R.id.img_music_background);
        alarmImageButton = findViewById(R.id.navigation_alarm);
        equalizerView = findViewById(R.id.equalizer_view);

        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);
        seek_bar_song = findViewById(R.id.seek_bar_song);

        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);

        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);

        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);

        img_play = findViewById(R.id.img_player_play);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);

        txt_name = findViewById(R.id.txt_radio_name);
        txt_song = findViewById(R.id.txt_metadata);
        fab_play_expand = findViewById(R.id.fab_play);
        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);

        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);

        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);

        txt_total_duration = findViewById(R.id.txt_total_duration);

        lyt_player_expand = findViewById(R.id.lyt_player_expand);
        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);

        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);

        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);
        lyt_expand = findViewById(R.id.ll_expand);
        // The expanded view starts fully transparent. The slide listener fades it in as the panel
        // opens.
        lyt_expand.setAlpha(0);

        // When offline at start, both name labels show the app name and the seek row is hidden.
        // The play buttons later read that app-name label as "no station chosen".
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }

        alarmImageButton.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, AlarmActivity.class)));

        // Runs before the listeners are set, so the icons and text match a player that is already
        // running when this activity is recreated.
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns the dropped percentage back into a player position.
                // Tools.getSeekFromPercentage scales it against the current item's duration from
                // Tools.calculateTime. Any exception is printed and the seek is skipped.
                int currentProgress = seekBar.getProgress();
                try {
                    Constant.simpleExoPlayer.seekTo(Tools.getSeekFromPercentage(currentProgress, Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the collapsed bar opens the panel fully, and the slide listener then runs the
        // cross-fade.
        lyt_collapse.setOnClickListener(v -> {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        });

        lyt_expand.setOnClickListener(v -> {
        });

        // Only the collapsed bar starts a drag, so touches inside the expanded view don't move the
        // panel.
        slidingUpPanelLayout.setDragView(lyt_collapse);
        slidingUpPanelLayout.setShadowHeight(0);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);
                } else if (slideOffset > 0 && slideOffset < 1) {
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                    }
                    lyt_collapse.setAlpha(1 - slideOffset);
                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        // The checks run in order: no network, then no station chosen (the name label still equals
        // the app name). Otherwise clickPlay runs on the current position and type, which toggles
        // if that station is already loaded.
        img_play.setOnClickListener(v -> {
            if (!tools.isNetworkAvailable()) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            } else if (txt_name.getText().equals(getString(R.string.app_name))) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
            } else {
                clickPlay(Constant.position, Constant.radio_type);
            }
        });

        // Same checks and result as the collapsed play button, for the expanded view's button.
        fab_play_expand.setOnClickListener(v -> {
            if (!tools.isNetworkAvailable()) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            } else if (txt_name.getText().equals(getString(R.string.app_name))) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
            } else {
                clickPlay(Constant.position, Constant.radio_type);
            }
        });
        img_next.setOnClickListener(v -> togglePlayPosition(true));

        img_next_expand.setOnClickListener(v -> togglePlayPosition(true));

        img_previous.setOnClickListener(v -> togglePlayPosition(false));

        img_previous_expand.setOnClickListener(v -> togglePlayPosition(false));

        // An active sleep timer opens the countdown with a stop option. Otherwise the picker for a
        // new timer opens.
        img_timer.setOnClickListener(v -> {
            if (prefs.getIsSleepTimeOn()) {
                openTimeDialog();
            } else {
                openTimeSelectDialog();
            }
        });

        // Shares a plain-text message with the current station's name and a store link built from
        // this package name. Does nothing when the list is empty.
        img_share.setOnClickListener(v -> {
            if (Constant.item_radio.size() > 0) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_radio_text) + " - " + Constant.item_radio.get(Constant.position).getRadio_name() + "\n" + getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(intent);
            }
        });

        // Closes the panel. onBackPressed does the same while the panel is open.
        img_collapse.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        img_volume.setOnClickListener(v -> changeVolume());

        // Asked last, after all views and listeners are ready.
        checkPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_VERSION_UPDATE:
                if (resultCode == RESULT_CANCELED) { // ask again when the update was cancelled
                    inAppUpdateManager.checkForAppUpdate();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAG, sSelectedIndex);
    }

    /**
     * Does nothing on an empty list. With no service instance yet, it creates one and loads it
     * with the station at Constant.position before sending NEXT or PREVIOUS.
     */
    private void togglePlayPosition(Boolean isNext) {
        if (Constant.item_radio.size() > 0) {
            if (RadioPlayerService.getInstance() == null) {
                RadioPlayerService.createInstance().initialize(MainActivity.this, Constant.item_radio.get(Constant.position));
            }

            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);

            if (isNext) {
                intent.setAction("com.solrivik.radiotuner.action.NEXT");
            } else {
                intent.setAction("com.solrivik.radiotuner.action.PREVIOUS");
            }

            startService(intent);

        }
    }

    /**
     * Shows the collapsed player bar, which the slide listener removes while the panel is fully
     * open.
     */
    public void displayradioplayer() {
        lyt_collapse.setVisibility(View.VISIBLE);
    }

    /**
     * Stores position and radio_type in Constant first, even when the list is empty, then picks an
     * action. If the service is playing a station with the same radio id, it sends
     * TOGGLE_PLAYPAUSE. A different station, no station playing or no service instance
     * reinitialises with the chosen item and sends PLAY. An empty list sends STOP.
     */
    public void clickPlay(int position, Boolean radio_type) {

        Constant.radio_type = radio_type;
        Constant.position = position;

        if (Constant.item_radio.size() > 0) {
            ItemRadio item_radio = Constant.item_radio.get(Constant.position);

            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
            if (RadioPlayerService.getInstance() != null) {
                if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                    if (item_radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                        intent.setAction("com.solrivik.radiotuner.action.TOGGLE_PLAYPAUSE");
                    } else {
                        RadioPlayerService.getInstance().initialize(MainActivity.this, item_radio);
                        intent.setAction("com.solrivik.radiotuner.action.PLAY");
                    }
                } else {
                    RadioPlayerService.getInstance().initialize(MainActivity.this, item_radio);
                    intent.setAction("com.solrivik.radiotuner.action.PLAY");
                }
            } else {
                RadioPlayerService.createInstance().initialize(MainActivity.this, item_radio);
                intent.setAction("com.solrivik.radiotuner.action.PLAY");
            }

            startService(intent);

            // show interstitial ad
            if (System.currentTimeMillis() - lastShow > (60 * 1000)) {
                ads.showInd(MainActivity.this);
                lastShow = System.currentTimeMillis();
            }
        } else {
            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
            intent.setAction("com.solrivik.radiotuner.action.STOP");
            startService(intent);
        }
    }

    /**
     * Writes Constant.is_playing before changeText runs, because changeText reads it to choose
     * between song text and the category name. While playing, the text comes from the service's
     * station, and nothing changes if it has none. When stopped, the text comes from the list
     * entry at Constant.position if the list isn't empty. Icons and equalizer follow the flag.
     */
    public void changePlayPause(Boolean isPlay) {
        Constant.is_playing = isPlay;
        if (isPlay) {
            // Callers may pass true only while a service instance exists, because getInstance() is
            // dereferenced here without a check.
            ItemRadio item_radio = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (item_radio != null) {
                changeText(item_radio);
                img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                equalizerView.animateBars();
            }
        } else {
            if (Constant.item_radio.size() > 0) {
                changeText(Constant.item_radio.get(Constant.position));
            }
            img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));

            equalizerView.stopBars();
        }
    }

    /**
     * Has two layouts by Constant.radio_type. True shows metadata and the timer button, hides the
     * seek row and refreshes the radio list. False shows the item's duration and the seek row and
     * hides the timer. Names are set next, and while not playing the category name replaces the
     * song text. Artwork loads only when the image string isn't empty; otherwise the views keep
     * their earlier images.
     */
    public void changeText(final ItemRadio item_radio) {

        if (Constant.radio_type) {
            changeSongName(Constant.metadata);
            txt_song_expand.setVisibility(View.VISIBLE);
            img_timer.setVisibility(View.VISIBLE);
            lyt_seek_bar.setVisibility(View.GONE);

            // adapterRadio is static and may not exist yet, hence the null check. Notifying it
            // lets the list redraw after a station change.
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }

        } else {
            txt_total_duration.setText(item_radio.getDuration());
            txt_radio_music_song.setText("");
            txt_song.setText("");
            txt_song_expand.setText(item_radio.getRadio_name());
            txt_song_expand.setVisibility(View.INVISIBLE);
            img_timer.setVisibility(View.GONE);
            lyt_seek_bar.setVisibility(View.VISIBLE);
        }

        txt_name.setText(item_radio.getRadio_name());
        txt_radio_expand.setText(item_radio.getRadio_name());

        if (!Constant.is_playing) {
            txt_song.setText(item_radio.getCategory_name());
            txt_song_expand.setText(item_radio.getCategory_name());
        }

        final Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(8).oval(false).build();

        if (!item_radio.getRadio_image().equals("")) {
            // Loads the same image three ways: blurred for the full-screen background, rounded for
            // the large cover and centre-cropped to the row size for the small thumbnail.
            Picasso.get().load(item_radio.getRadio_image()).transform(new BlurTransformation(MainActivity.this, 25, 1)).placeholder(R.drawable.ic_artwork).into(img_music_background);
            Picasso.get().load(item_radio.getRadio_image()).placeholder(R.drawable.ic_artwork).transform(transformation).into(img_radio);
            Picasso.get().load(item_radio.getRadio_image()).placeholder(R.drawable.ic_artwork).resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop().into(img_player);
        }
    }

    /**
     * Stores the metadata in Constant as well as showing it, so a later changeText with radio_type
     * true can show it again.
     */
    public void changeSongName(String metadata) {
        Constant.metadata = metadata;
        txt_song.setText(metadata);
        txt_song_expand.setText(metadata);
    }

    /**
     * With a service instance alive, points it at this new activity through initNewContext, copies
     * its playing state into the views and restarts the seek tick. Without one, it shows the
     * stopped state.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(MainActivity.this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * Requests both permissions together, with request code 1, when either one is missing. Below
     * API 23 there are no runtime requests, so nothing is asked.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets progress as a percentage of the item's duration from Tools.calculateTime and shows the
     * elapsed time and buffered percent. Only while the service is playing does it post run again
     * for one second later. Removing the pending tick first keeps only one queued, even when
     * several places call this. When paused, the chain stops until setIfPlaying starts it again.
     */
    public void seekBarUpdate() {
        try {
            // Only runs for items where radio_type is false and while the activity is flagged
            // open. onDestroy clears that flag and removes the pending tick.
            if (!Constant.radio_type && Constant.is_app_open) {
                seek_bar_song.setProgress(Tools.getProgressPercentage(Constant.simpleExoPlayer.getCurrentPosition(), Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());
                if (RadioPlayerService.getInstance().isPlaying()) {
                    seekHandler.removeCallbacks(run);
                    seekHandler.postDelayed(run, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While buffering, both play layouts swap for spinners. INVISIBLE rather than GONE keeps their
     * space, so the surrounding layout doesn't shift.
     */
    public void setBuffer(Boolean isBuffer) {
        if (isBuffer) {
            progressBar.setVisibility(View.VISIBLE);
            lyt_player_expand.setVisibility(View.INVISIBLE);
            progressBarCollapse.setVisibility(View.VISIBLE);
            lyt_play_collapse.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            lyt_player_expand.setVisibility(View.VISIBLE);
            progressBarCollapse.setVisibility(View.INVISIBLE);
            lyt_play_collapse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new popup on each tap, with a vertical bar from 0 to the music stream's max volume,
     * starting at the current level. Each progress change, from touch or code, is written straight
     * to the music stream with flags 0, so no system volume UI appears.
     */
    public void changeVolume() {
        RelativePopupWindow popUp = new RelativePopupWindow(MainActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.lyt_volume, null);

        AppCompatImageView img_volume_max = root.findViewById(R.id.img_volume_max);
        AppCompatImageView img_volume_min = root.findViewById(R.id.img_volume_min);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);

        VerticalSeekBar verticalSeekBar = root.findViewById(R.id.seek_bar_volume);

        verticalSeekBar.getThumb().setColorFilter(prefs.getFirstColor(), PorterDuff.Mode.SRC_IN);
        verticalSeekBar.getProgressDrawable().setColorFilter(prefs.getSecondColor(), PorterDuff.Mode.SRC_IN);

        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        verticalSeekBar.setMax((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        verticalSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Focusable so the back key closes the popup instead of reaching the activity. The popup
        // is anchored to the volume button.
        popUp.setFocusable(true);
        popUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.setContentView(root);
        popUp.showOnAnchor(img_volume, 1, 0);
    }

    /**
     * Lets the user pick a value from 1 to 120 on an indicator bar added to the dialog's frame.
     * The label follows the bar as it moves, starting at 1.
     */
    public void openTimeSelectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.sleep_time));

        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(view);

        TextView tv_min = view.findViewById(R.id.txt_minutes);
        tv_min.setText("1 " + getString(R.string.min));

        FrameLayout frameLayout = view.findViewById(R.id.frameLayout);

        IndicatorSeekBar seekBar = IndicatorSeekBar.with(this).min(1).max(120).progress(1).thumbColor(prefs.getSecondColor()).indicatorColor(prefs.getFirstColor())
                .trackProgressColor(prefs.getFirstColor()).build();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tv_min.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        frameLayout.addView(seekBar);

        // Turns the pick into a two-part string. Progress 90 gives 90 / 60 = 1 and 90 % 60 = 30,
        // padded to 01:30, and progress 5 gives 00:05. tools.convertToMilliSeconds reads that
        // string, and the end time is its result plus now.
        builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {
            String min = String.valueOf(seekBar.getProgress() / 60);
            String sec = String.valueOf(seekBar.getProgress() % 60);
            String minutes = min.length() == 1 ? "0" + min : min;
            String seconds = sec.length() == 1 ? "0" + sec : sec;
            String time = minutes + ":" + seconds;

            long time_end = tools.convertToMilliSeconds(time) + System.currentTimeMillis();
            // A random request code from 0 to 99 is saved with the end time, so openTimeDialog can
            // rebuild the same PendingIntent and cancel it.
            int sleep_id = new Random().nextInt(100);
            prefs.setSleepTime(true, time_end, sleep_id);

            Intent intent = new Intent(this, SleepTimeReceiver.class);
            // FLAG_ONE_SHOT lets the broadcast fire once. RTC_WAKEUP with setExact aims at the
            // wall-clock end time and wakes the device for it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), sleep_id, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time_end, pendingIntent);

        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * Shows the remaining sleep time, updated every second. Stop cancels both the PendingIntent
     * and the alarm and clears the saved timer. Cancel only closes the dialog and leaves the timer
     * running.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.sleep_time));

        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(view);
        TextView tv_time = view.findViewById(R.id.txt_time);

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });

        builder.setPositiveButton(getString(R.string.stop), (dialog, which) -> {
            Intent intent = new Intent(this, SleepTimeReceiver.class);
            // Uses the same receiver class and the stored sleep id as when the timer was set, so
            // this matches the scheduled PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, prefs.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            prefs.setSleepTime(false, 0, 0);
        });

        // Ends the countdown of a dialog opened before, so one loop runs.
        handler.removeCallbacksAndMessages(null);
        updateTimer(tv_time, prefs.getSleepTime());
        builder.show();
    }

    /**
     * Formats the time left as hh:mm:ss. For example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and
     * 3725 % 60 = 5 s, shown as 01:02:05. It posts itself again every 1000 ms, re-reading the end
     * time from prefs, until the timer is off or the time has passed. At zero or below nothing is
     * posted and the label keeps its last text.
     */
    private void updateTimer(final TextView tv_time, long time) {
        long remainingTime = time - System.currentTimeMillis();
        if (remainingTime > 0) {
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(remainingTime),
                    TimeUnit.MILLISECONDS.toMinutes(remainingTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(remainingTime) % TimeUnit.MINUTES.toSeconds(1));

            tv_time.setText(hms);
            handler.postDelayed(() -> {
                if (prefs.getIsSleepTimeOn()) {
                    updateTimer(tv_time, prefs.getSleepTime());
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
                super.onBackPressed();
            } else {
                exitDialogWithNativeAd();
            }
        }
    }

    /**
     * Quit ends every activity of this task affinity, minimize goes to the home screen, and cancel
     * closes the dialog.
     */
    public void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.drawable.ic_logo);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getResources().getString(R.string.message));
        builder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> finishAffinity());

        builder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> minimizeApp());

        builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Not cancelable, so back and outside taps can't dismiss it and one of the three buttons must
     * be chosen. Quit finishes this activity and sends STOP only when the service appears in the
     * running-services list.
     */
    public void exitDialogWithNativeAd() {
        LayoutInflater factory = LayoutInflater.from(MainActivity.this);
        @SuppressLint("InflateParams") View dialogView = factory.inflate(R.layout.custom_exit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> {
            finish();

            if (isServiceRunning()) {
                Intent in = new Intent(MainActivity.this, RadioPlayerService.class);
                in.setAction("com.solrivik.radiotuner.action.STOP");
                startService(in);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> {
            minimizeApp();
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {
        });

        builder.show();
    }

    /**
     * Opens the home screen instead of finishing, so this activity stays in the background.
     * NEW_TASK is needed because the home activity belongs to another task.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so seekBarUpdate stops touching this activity's views. The
        // pending progress tick and countdown go too, as a new activity may set the flag again.
        Constant.is_app_open = false;
        seekHandler.removeCallbacks(run);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Scans the platform's running-services list, with no practical limit on entries, for the
     * player service's class name.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the window so the soft keyboard starts hidden, then closes any keyboard already open
     * for the focused view. Errors are printed, not thrown.
     */
    public void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
