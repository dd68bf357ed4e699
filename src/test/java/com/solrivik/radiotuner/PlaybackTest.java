/*
 * Tests playback from the station lists. Each test starts from a launched screen with Local rows
 * loaded, acts through tapStation or click, and then waits on the shared player, the play button's
 * icon or the bar's texts. Every action that may start the service is followed by
 * deliverServiceIntents, because the service sees nothing until the driver hands its intents over.
 * playing() requires both the player and the button icon to agree that audio is playing.
 */
package com.solrivik.radiotuner;

import static com.solrivik.radiotuner.AppDriver.rowNames;
import static com.solrivik.radiotuner.AppDriver.text;
import static com.solrivik.radiotuner.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.services.RadioPlayerService;
import com.solrivik.radiotuner.utils.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a station, its controls, the expanded panel and the recents. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {


    @Before
    public void setUp() throws Exception {
        activity = driver.launch();
        waitFor("Local stations", () -> localList().getChildCount() > 0);
    }

    RecyclerView localList() {
        return activity.findViewById(R.id.local_recyclerView);
    }

    /** Taps the row of a station in a list, and hands the service what the app starts. */
    void tapStation(RecyclerView list, String name) {
        // Scrolls three positions further on each pass until the name is among the laid-out rows.
        // The station must be in the list, since the loop stops only once its name is on screen.
        for (int i = 0; !rowNames(list).contains(name); i += 3) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.getChildAt(rowNames(list).indexOf(name)).performClick();
        driver.deliverServiceIntents();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        driver.deliverServiceIntents();
    }

    int playIcon() {
        // Reads through the shadow which drawable resource the button's image came from, so icons
        // are compared by resource id.
        return shadowOf(((ImageButton) activity.findViewById(R.id.img_player_play)).getDrawable()).getCreatedFromResId();
    }

    boolean playing() {
        // The null check comes first, so a released player yields false instead of throwing.
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.isPlaying() && playIcon() == R.drawable.ic_pause_white;
    }

    @Test
    public void tappedStationPlaysWithItsNameAndStreamTitleInTheBar() {
        tapStation(localList(), "Maple Leaf FM");
        // The stream's title arrives after playback starts, so the test waits for it before the
        // other checks.
        waitFor("the stream's title", () -> text(activity, R.id.txt_metadata).equals("Northern Lights - Aurora Road"));
        assertTrue(playing());
        assertEquals("Maple Leaf FM", text(activity, R.id.txt_radio_name));
        assertEquals("Maple Leaf FM", text(activity, R.id.txt_radio_name_expand));
        assertEquals("Northern Lights - Aurora Road", text(activity, R.id.txt_metadata_expand));
        // An invisible spinner on the collapsed bar means buffering has ended.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());
        assertEquals("Maple Leaf FM", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());
    }

    @Test
    public void controlsPauseResumeStepAndTheHeadsetButtonToggles() {
        tapStation(localList(), "Maple Leaf FM");
        waitFor("playing", this::playing);

        // The bar's play button pauses; fab_play then resumes, and both are checked through the
        // icon and the player.
        click(R.id.img_player_play);
        waitFor("paused", () -> playIcon() == R.drawable.ic_play_arrow_white);
        assertFalse(Constant.simpleExoPlayer.isPlaying());
        click(R.id.fab_play);
        waitFor("playing again", this::playing);

        // Next moves from Maple Leaf FM to Ottawa Classical. Two Previous steps then land on
        // Halifax Celtic Wave, the station before Maple Leaf FM.
        click(R.id.img_player_next);
        waitFor("the next station", () -> playing() && text(activity, R.id.txt_radio_name).equals("Ottawa Classical"));
        click(R.id.img_previous_expand);
        click(R.id.img_previous_expand);
        waitFor("two stations back", () -> playing() && text(activity, R.id.txt_radio_name).equals("Halifax Celtic Wave"));

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Sent as an ordered broadcast so that the app's media-button handling receives it. Its
        // answer is to start the service, which the wait below detects before the intents are
        // delivered.
        activity.sendOrderedBroadcast(button, null);
        waitFor("the headset button's service intent", () -> shadowOf(driver.app).peekNextStartedService() != null);
        driver.deliverServiceIntents();
        waitFor("paused by the headset button", () -> playIcon() == R.drawable.ic_play_arrow_white);
    }

    @Test
    public void panelExpandsSharesAndSetsTheVolume() {
        tapStation(localList(), "Maple Leaf FM");
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        activity.findViewById(R.id.lyt_collapse).performClick();
        AppDriver.settlePanel(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertTrue(activity.findViewById(R.id.ll_expand).isShown());

        activity.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Maple Leaf FM"));

        activity.findViewById(R.id.img_volume).performClick();
        PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar volume = popup.getContentView().findViewById(R.id.seek_bar_volume);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar's range is the music stream's maximum volume, and setting the bar to 3 sets
        // the stream volume to 3 directly.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.img_collapse).performClick();
        AppDriver.settlePanel(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Test
    public void playedStationsShowInTheRecentTabLatestFirstOnce() {
        // Maple Leaf FM is played twice with London Beat in between. The Recent tab must therefore
        // show two rows, latest first, with no duplicate.
        tapStation(localList(), "Maple Leaf FM");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView top = activity.findViewById(R.id.top_recyclerView);
        waitFor("top stations", () -> top.getChildCount() > 0);
        tapStation(top, "London Beat");
        tapStation(top, "Maple Leaf FM");

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView recents = activity.findViewById(R.id.recents_recyclerView);
        waitFor("the recents", () -> recents.getChildCount() == 2);
        assertEquals(Arrays.asList("Maple Leaf FM", "London Beat"), rowNames(recents));
    }

    @Test
    public void failingStreamLeavesTheBarInItsPlayStateWithTheStationNamed() {
        // Yukon Talk is the station whose stream fails here, so the test waits for the player to
        // report an error.
        tapStation(localList(), "Yukon Talk");
        waitFor("the player's error", () -> Constant.simpleExoPlayer.getPlayerError() != null);
        // After the error, the bar must return to its play state with the spinner hidden, still
        // naming the station; neither the activity nor the service goes away.
        waitFor("the play state", () -> activity.findViewById(R.id.progress_bar_collapse).getVisibility() == View.INVISIBLE);
        assertEquals(R.drawable.ic_play_arrow_white, playIcon());
        assertEquals("Yukon Talk", text(activity, R.id.txt_radio_name));
        assertFalse(activity.isFinishing());
        assertNotNull(RadioPlayerService.getInstance());
    }
}
