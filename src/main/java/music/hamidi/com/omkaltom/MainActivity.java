/*
 * Plays a fixed list of raw audio tracks whose titles come from a string array, with a track list,
 * play/pause, previous and next buttons and a seek bar. The field pos indexes both songs and title
 * and marks the highlighted row; each track change stops and releases mp, sets it to null, then
 * calls play(), which builds a new player for pos and starts a fresh mythread that copies the
 * playback position into the seek bar. When the seek bar reaches the track duration, the listener
 * advances the same way the next button does, wrapping from the last track to the first. After
 * each attempt to show an interstitial ad, displayInterstitial requests a new one. The share and
 * review buttons open store links built from the package name.
 */
package music.hamidi.com.omkaltom;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    Button btnreview;
    Button btnshare;
    /**
     * Latest seek bar value, kept so onStopTrackingTouch can seek to where the user released the
     * thumb.
     */
    int fprogress;
    ImageView iconplay;
    private InterstitialAd interstitial;
    ListView listView;
    private AdView mAdView;
    MediaPlayer mp;
    mythread my;
    Button play;
    Button prec;
    rowadapter rowadapt;
    SeekBar seekBar;
    public String[] songs;
    Button suiv;
    TextView textdebut;
    TextView texttitre;
    TextView texttotal;
    /**
     * Time of the last back press in milliseconds since the epoch; it starts at 0, so the first
     * press never exits.
     */
    public long time;
    public String[] title;
    /**
     * Number of tracks, taken from the title array length; songs and the adapter's row count use
     * the same value.
     */
    public int to;
    String adNetworkPrefix = "ca";
    String adAppSegment = "app";
    /**
     * Index of the current track in songs and title, starting at the first track.
     */
    int pos = 0;
    String adPublisherSegment = "pub";
    /**
     * displayInterstitial joins these four segments with hyphens, in the order prefix, app,
     * publisher, suffix, to form the ad unit id.
     */
    String adUnitSuffix = "XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts loading an interstitial before any click handler can call isLoaded on it.
        displayInterstitial();
        this.mAdView = (AdView) findViewById(R.id.adView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        this.seekBar = (SeekBar) findViewById(R.id.seekBar);
        this.texttitre = (TextView) findViewById(R.id.textView4);
        this.textdebut = (TextView) findViewById(R.id.textView2);
        this.texttotal = (TextView) findViewById(R.id.textView3);
        this.listView = (ListView) findViewById(R.id.listView);
        this.play = (Button) findViewById(R.id.button6);
        this.prec = (Button) findViewById(R.id.button9);
        this.suiv = (Button) findViewById(R.id.button8);
        this.btnshare = (Button) findViewById(R.id.button5);
        this.btnreview = (Button) findViewById(R.id.button4);
        this.title = getResources().getStringArray(R.array.track);
        this.to = this.title.length;
        // Each slot holds a raw resource id as a decimal string, which Integer.parseInt turns back
        // into an id when a player is created; the track array must not be empty, or the write to
        // index 0 fails.
        this.songs = new String[this.to];
        this.songs[0] = String.valueOf(R.raw.track01);
        // raw resource ids of the remaining tracks, which follow track01's
        for (int i = 1; i < this.to; i++) {
            this.songs[i] = String.valueOf(R.raw.track01 + i);
        }
        // mythread starts only after mp exists, because its run() reads mp.getDuration.
        this.mp = MediaPlayer.create(this, Integer.parseInt(this.songs[0]));
        this.texttitre.setText(this.title[0]);
        this.mp.start();
        this.my = new mythread();
        this.my.start();
        this.rowadapt = new rowadapter();
        this.listView.setAdapter(this.rowadapt);
        this.iconplay = (ImageView) findViewById(R.id.imageView7);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Notifying here happens before pos changes, but play() notifies again afterwards,
                // so the play icon moves to the clicked row.
                MainActivity.this.rowadapt.notifyDataSetChanged();
                MainActivity.this.pos = position;
                // The player is released and set to null so that play() creates a new one for the
                // new pos.
                MainActivity.this.mp.stop();
                MainActivity.this.seekBar.setProgress(0);
                MainActivity.this.mp.release();
                MainActivity.this.mp = null;
                MainActivity.this.play();
                // An ad is tried only on even rows (0, 2, 4, ...), and a new interstitial is
                // requested afterwards whether or not one was shown.
                if (position % 2 == 0) {
                    if (MainActivity.this.interstitial.isLoaded()) {
                        MainActivity.this.interstitial.show();
                    } else {
                        Log.d("TAG", " Interstitial not loaded");
                    }
                    MainActivity.this.displayInterstitial();
                }
            }
        });
        this.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing switches the button to the play drawable and tries an interstitial;
                // resuming switches it to drawable f.
                if (MainActivity.this.mp.isPlaying()) {
                    MainActivity.this.mp.pause();
                    MainActivity.this.play.setBackgroundResource(R.drawable.play);
                    if (MainActivity.this.interstitial.isLoaded()) {
                        MainActivity.this.interstitial.show();
                    } else {
                        Log.d("TAG", " Interstitial not loaded");
                    }
                    MainActivity.this.displayInterstitial();
                    return;
                }
                MainActivity.this.mp.start();
                MainActivity.this.play.setBackgroundResource(R.drawable.f);
            }
        });
        this.prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the first track, previous wraps to the last one (to - 1).
                if (MainActivity.this.pos == 0) {
                    MainActivity.this.pos = MainActivity.this.to - 1;
                    MainActivity.this.mp.stop();
                    MainActivity.this.seekBar.setProgress(0);
                    MainActivity.this.mp.release();
                    MainActivity.this.mp = null;
                    MainActivity.this.play();
                    return;
                }
                // charge() adds one to pos, so subtracting two here gives a net step back of one:
                // pos 3 becomes 1, then 2.
                MainActivity.this.pos -= 2;
                MainActivity.this.charge();
            }
        });
        this.suiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the last track, next wraps to 0; otherwise charge() moves forward by one.
                if (MainActivity.this.pos == MainActivity.this.to - 1) {
                    MainActivity.this.pos = 0;
                    MainActivity.this.mp.stop();
                    MainActivity.this.seekBar.setProgress(0);
                    MainActivity.this.mp.release();
                    MainActivity.this.mp = null;
                    MainActivity.this.play();
                    return;
                }
                MainActivity.this.charge();
            }
        });
        this.btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or starting the share chooser is caught and
                // ignored.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name));
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName() + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    MainActivity.this.startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });
        this.btnreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the app's store page as a browsable view intent.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                MainActivity.this.startActivity(intent);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.fprogress = progress;
                // Both time labels are refreshed on every progress change, whether it comes from
                // mythread or from the user dragging.
                MainActivity.this.textdebut.setText(MainActivity.this.milliSecondsToTimer(MainActivity.this.mp.getCurrentPosition()));
                MainActivity.this.texttotal.setText(MainActivity.this.milliSecondsToTimer(MainActivity.this.mp.getDuration()));
                // The seek bar max is the track duration, so progress equal to the duration marks
                // the end of the track; the same wrap-or-advance logic as the next button follows.
                if (progress == MainActivity.this.mp.getDuration()) {
                    if (MainActivity.this.pos == MainActivity.this.to - 1) {
                        MainActivity.this.pos = 0;
                        MainActivity.this.mp.stop();
                        seekBar.setProgress(0);
                        MainActivity.this.mp.release();
                        MainActivity.this.mp = null;
                        MainActivity.this.play();
                        return;
                    }
                    MainActivity.this.charge();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is applied only when the user lets go, using the last value stored in
                // fprogress.
                MainActivity.this.mp.seekTo(MainActivity.this.fprogress);
            }
        });
    }

    /**
     * Releases the current player, moves to pos + 1 and starts it; callers keep pos + 1 in range
     * by wrapping at the last track and by going back two from a pos of at least 1.
     */
    public void charge() {
        this.mp.stop();
        this.seekBar.setProgress(0);
        this.mp.release();
        this.mp = null;
        this.pos++;
        play();
    }

    /**
     * Polls the player every 300 ms and copies its position onto the seek bar, whose max is set to
     * the duration in milliseconds so that progress and duration compare directly. The loop ends
     * when mp becomes null, when the position reaches the duration, or on any exception, including
     * interruption.
     */
    class mythread extends Thread {

        @Override
        public void run() {
            int c = 0;
            int s = MainActivity.this.mp.getDuration();
            MainActivity.this.seekBar.setMax(s);
            while (MainActivity.this.mp != null && c < s) {
                try {
                    Thread.sleep(300L);
                    c = MainActivity.this.mp.getCurrentPosition();
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e2) {
                    return;
                }
                MainActivity.this.seekBar.setProgress(c);
            }
        }
    }

    /**
     * A player is built only when mp is null; every call also starts another mythread for the new
     * track.
     */
    public void play() {
        this.play.setBackgroundResource(R.drawable.f);
        this.rowadapt.notifyDataSetChanged();
        if (this.mp == null) {
            this.mp = MediaPlayer.create(getBaseContext(), Integer.parseInt(this.songs[this.pos]));
        }
        this.texttitre.setText(this.title[this.pos]);
        this.mp.start();
        this.my = new mythread();
        this.my.start();
    }

    /**
     * Returns minutes without zero-padding and seconds padded to two digits, with hours shown only
     * when nonzero. For example, 3,725,000 ms gives 1 hour, 125,000 % ... → 2 minutes and 5
     * seconds, so "1:2:05", and 185,000 ms gives "3:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / 3600000L);
        int minutes = (int) (milliseconds % 3600000L) / 60000;
        int seconds = (int) (milliseconds % 3600000L % 60000L / 1000L);
        String finalTimerString = hours > 0 ? hours + ":" : "";
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        return finalTimerString + minutes + ":" + secondsString;
    }

    public void displayInterstitial() {
        // Each call creates a new InterstitialAd, replaces the previous reference and starts
        // loading it.
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId(this.adNetworkPrefix + "-" + this.adAppSegment + "-" + this.adPublisherSegment + "-" + this.adUnitSuffix);
        this.interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous press was less than 2000 ms ago; otherwise shows a toast and
        // records this press.
        if (this.time + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        Toast.makeText(getBaseContext(), "press back again to exit", Toast.LENGTH_SHORT).show();
        this.time = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Setting mp to null also ends mythread's loop on its next check.
        this.mp.release();
        this.mp = null;
        super.onDestroy();
    }

    /**
     * Supplies one row per title; getItem and getItemId return placeholders because item clicks
     * use only the position.
     */
    class rowadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MainActivity.this.to;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = MainActivity.this.getLayoutInflater().inflate(R.layout.row, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageView iconplay = (ImageView) view.findViewById(R.id.imageView7);
            TextView textView = (TextView) view.findViewById(R.id.textView7);
            imageView.setImageResource(R.mipmap.ic_launcher);
            textView.setText(MainActivity.this.title[position]);
            // Only the row at pos shows the play icon; the others keep its space but hide it.
            if (position == MainActivity.this.pos) {
                iconplay.setVisibility(View.VISIBLE);
            } else {
                iconplay.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
