/*
 * Drives MainActivity under Robolectric to check the player screen: the track list and its row
 * marker, play and pause, next and previous with wraparound, the seek bar times and end-of-track
 * advance, the share and review intents, the double back press, and teardown. Each test starts
 * from a freshly set-up activity. The test acts through clicks, item clicks or listener calls,
 * then reads back the activity's fields and Robolectric shadow state. Helper methods wrap the
 * repeated checks: which raw resource is loaded, whether the replaced player reached END, and how
 * many log entries exist under the tag "TAG", counted as interstitial attempts.
 */
package music.hamidi.com.omkaltom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Duration in milliseconds that every shadow player reports. 200000 ms is 200 s, which shows
     * as 3:20, the total time the seek test expects.
     */
    private static final int LENGTH = 200000;
    private static final String STORE = "https://play.google.com/store/apps/details?id=music.hamidi.com.omkaltom";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Registered before setup because launching the activity already creates and starts the
        // first player, so every raw source must report LENGTH from the start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private int playing() {
        // Assumes the player was created from a raw resource id. The tests also assume track ids
        // are consecutive, so row i maps to track01 + i.
        return shadowOf(activity.mp).getSourceResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Keeps a reference to the current player first, because the step replaces activity.mp. END is
     * the state a shadow player enters after release().
     */
    private void assertReleasedBy(Runnable step) {
        MediaPlayer before = activity.mp;
        step.run();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    private void pick(int row) {
        // Only the position matters to the list's click listener, so the view is null and the id
        // is zero.
        activity.listView.performItemClick(null, row, 0);
    }

    private int interstitialTries() {
        // Every log entry under this tag counts as one attempt to show the interstitial. Tests
        // compare the count before and after an action.
        return ShadowLog.getLogsForTag("TAG").size();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row through the adapter rather than reading laid-out children, so every row is
     * checked. The marker must be VISIBLE on exactly one row and INVISIBLE, not GONE, on the rest.
     */
    private void assertMarkerOn(int position) {
        ListView list = activity.listView;
        String[] titles = activity.getResources().getStringArray(R.array.track);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.textView7)).getText().toString());
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imageView7).getVisibility());
        }
    }

    @Test
    public void launchListsEveryTitleAndPlaysTheFirstTrack() {
        assertMarkerOn(0);
        assertEquals(activity.listView.getCount(), activity.listView.getChildCount());
        assertEquals(R.raw.track01, playing());
        assertTrue(activity.mp.isPlaying());
        assertEquals("Enta Omri", text(R.id.textView4));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void pickingARowPlaysItsTrackAndTriesTheInterstitialOnEvenRows() {
        String[] titles = activity.getResources().getStringArray(R.array.track);
        for (int i = 0; i < titles.length; i++) {
            int tries = interstitialTries();
            final int row = i;
            assertReleasedBy(() -> pick(row));
            assertEquals(R.raw.track01 + i, playing());
            assertEquals(titles[i], text(R.id.textView4));
            assertMarkerOn(i);
            // Only even rows add an attempt. For example, rows 0, 2 and 4 each add one entry,
            // while row 3 leaves the count unchanged.
            assertEquals(tries + (i % 2 == 0 ? 1 : 0), interstitialTries());
        }
    }

    @Test
    public void playButtonPausesAndResumes() {
        click(R.id.button6);
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.drawable.play, shadowOf(activity.play.getBackground()).getCreatedFromResId());
        // Pausing also logs one interstitial attempt.
        assertEquals(1, interstitialTries());
        click(R.id.button6);
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.f, shadowOf(activity.play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextPlaysTheFollowingTrackAndWrapsFromTheLast() {
        assertReleasedBy(() -> click(R.id.button8));
        assertEquals(R.raw.track02, playing());
        // Row 4 is the last of the five tracks, so pressing next from it must wrap around to
        // track01.
        pick(4);
        assertReleasedBy(() -> click(R.id.button8));
        assertEquals(R.raw.track01, playing());
    }

    @Test
    public void previousWrapsFromTheFirstThenGoesBack() {
        assertReleasedBy(() -> click(R.id.button9));
        assertEquals(R.raw.track05, playing());
        assertReleasedBy(() -> click(R.id.button9));
        assertEquals(R.raw.track04, playing());
    }

    @Test
    public void seekBarShowsTimesSeeksAndStartsTheNextTrackAtTheEnd() throws InterruptedException {
        SeekBar bar = activity.seekBar;
        // The bar's max is set from another thread once the duration is known. The loop waits up
        // to 100 × 50 ms = 5 s for it.
        for (int i = 0; i < 100 && bar.getMax() != LENGTH; i++) {
            Thread.sleep(50);
        }
        bar.setProgress(65000);
        // Stopping the touch seeks the player to 65000 ms. Idling the main looper then runs any
        // work posted to it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        bar.setProgress(66000);
        // The label follows the player's position after the seek, 65000 ms = 1:05, not the bar's
        // 66000 (1:06). The total is 200000 ms = 3:20.
        assertEquals("1:05", text(R.id.textView2));
        assertEquals("3:20", text(R.id.textView3));
        // Progress reaching the bar's max is treated as the end of the track and starts the next
        // one.
        assertReleasedBy(() -> bar.setProgress(LENGTH));
        assertEquals(R.raw.track02, playing());
        pick(4);
        assertReleasedBy(() -> bar.setProgress(LENGTH));
        assertEquals(R.raw.track01, playing());
    }

    @Test
    public void timerShowsMinutesAndSecondsAndHoursPastAnHour() {
        // 9999 ms truncates to 9 s, and the seconds are zero-padded. 3723000 ms is 1 h 2 min 3 s,
        // so the hours appear and the minutes stay unpadded.
        assertEquals("0:09", activity.milliSecondsToTimer(9999));
        assertEquals("59:59", activity.milliSecondsToTimer(3599000));
        assertEquals("1:2:03", activity.milliSecondsToTimer(3723000));
    }

    @Test
    public void shareOffersTheStoreLink() {
        click(R.id.button5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Om Kalthoum", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void reviewOpensTheStorePage() {
        click(R.id.button4);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(STORE, view.getDataString());
    }

    @Test
    public void backClosesOnlyOnASecondPressWithinTwoSeconds() {
        activity.onBackPressed();
        assertEquals("press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moves the stored press time back 2001 ms so the first press falls outside the two-second
        // window. The next press only re-arms, and a third immediate press finishes.
        activity.time -= 2001;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheScreenReleasesThePlayerAndEndsItsThread() throws InterruptedException {
        Thread poller = activity.my;
        assertReleasedBy(() -> controller.pause().stop().destroy());
        // The bounded join keeps the test from hanging if the polling thread never stops.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }
}
