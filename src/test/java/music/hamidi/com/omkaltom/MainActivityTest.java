package music.hamidi.com.omkaltom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int LENGTH = 200000;

    private MainActivity activity;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int playing() {
        return shadowOf(activity.mp).getSourceResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
        assertEquals(R.raw.track01, playing());
        assertTrue(activity.mp.isPlaying());
        assertEquals("Enta Omri", text(R.id.textView4));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }
}
