/*
 * Shows one book as a swipeable set of chapter pages with tabs, and streams the current chapter's
 * MP3 through one shared MediaPlayer. onCreate reads the book, chapter, verse and colour index
 * from the launching intent. It builds audio_url from main_url, the folder returned by
 * convertBookNametoURl and the one-based chapter number, then wires the pager, banner and
 * play/stop/mute/return controls. The handlers coordinate through mp, audio_url and four int
 * flags. pageChangeListener rebuilds the URL and stops the player when the chapter changes, and
 * updateSeekBarTime refreshes the time label and seek bar every second while mp is non-null.
 */
package com.elromex.bibliaenaudio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.elromex.bibliaenaudio.ColorPalette;
import com.elromex.bibliaenaudio.FragmentLifecycle;
import com.elromex.bibliaenaudio.R;
import com.elromex.bibliaenaudio.adapters.PagerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Owns the only MediaPlayer of this screen, so every handler and lifecycle method must leave mp
 * either null or holding a player created from the current audio_url.
 */
public class BookActivity extends AppCompatActivity {

    TextView audio_time,audio_title;
    MediaPlayer mp;
    /**
     * Replaced in onCreate and again on every page change, so this initial value is only what the
     * field holds before onCreate assigns it.
     */
    public String audio_url = "https://audio.bibliacatolica.online/reina1909/1/1.mp3";
    /**
     * Prefix of every audio URL; a book folder such as "1/" and a chapter number plus ".mp3" are
     * appended to it.
     */
    public String main_url = "https://audio.bibliacatolica.online/reina1909/";
    ImageView mute_btn,play_btn,stop_btn, return_btn;
    /**
     * Flags hold 0 or 1. mute_flag remembers silence so newly built players start muted, stop_flag
     * makes the next play press build a fresh player, next_flag 0 means the current chapter's
     * player has not been started yet, and tracking_flag is 1 only while the user drags the seek
     * bar.
     */
    int mute_flag = 0, stop_flag =0 , next_flag = 0, tracking_flag = 0;
    SeekBar audio_progress;
    ImageView imageView2;
    String book_name;
    String audio_titletext;
    private static final String TAG = "BookActivity";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private AdView adView;
    /**
     * Passed unchanged to PagerAdapter together with numCap and intVerse.
     */
    private int idBook;
    private int numCap;
    /**
     * Zero-based page index; the chapter number shown and requested is intChapter + 1.
     */
    private int intChapter;
    private int intVerse;
    /**
     * Index into the ColorPalette arrays, so it must be within their length or parseColor's lookup
     * throws.
     */
    private int idDivider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        // The activity requires these extras: Bundle.getInt yields 0 for a missing key, but a
        // missing nameBook string makes convertBookNametoURl throw on equals.
        Bundle extras = getIntent().getExtras();
        idBook = extras.getInt("idBook");
        numCap = extras.getInt("numCaps");
        intChapter = extras.getInt("chapterBook");
        intVerse = extras.getInt("verseBook");
        idDivider = extras.getInt("idDivider");
        String[] mColors = ColorPalette.getColors(this);
        String[] mColorsDark = ColorPalette.getColorsDark(this);

        //para que carge el Audio
        book_name = extras.getString("nameBook");
        // The readable name is kept for the title line before book_name is overwritten with its
        // URL folder.
        audio_titletext = book_name;
        book_name = convertBookNametoURl(book_name);
        // Example: "Éxodo" with intChapter 0 gives main_url + "2/" + "1" + ".mp3".
        audio_url =  main_url + book_name + positionToString(intChapter+1) + ".mp3";




        viewPager = findViewById(R.id.viewpager);
        // Initializing the TabLayout
        tabLayout = findViewById(R.id.sliding_tabs);
        // The tabs and toolbar use the normal palette shade, while the status bar and adapter use
        // the dark shade at the same index.
        tabLayout.setBackgroundColor(Color.parseColor(mColors[idDivider]));

        Toolbar toolbar = findViewById(R.id.toolbar);
        //cambio de color
        toolbar.setBackgroundColor(Color.parseColor(mColors[idDivider]));
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(extras.getString("nameBook"));
        // Creating PagerAdapter adapter
        //Cambio de color

        setStatusBarColor(Color.parseColor(mColorsDark[idDivider]));

        adapter = new PagerAdapter(getSupportFragmentManager(), idBook, numCap, intVerse, Color.parseColor(mColorsDark[idDivider]));

        viewPager.setAdapter(adapter);

        audio_title = findViewById(R.id.book_title);
        // The listener is registered before setCurrentItem, so the initial jump to the requested
        // chapter can be observed by it.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(intChapter);
        // Iniciando el TabLayout with ViewPager
        tabLayout.setupWithViewPager(viewPager);


        adView = findViewById(R.id.adViewMain);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Este codigo hace que se carge el banco hasta que este listo y sea visible
        adView.setAdListener(new AdListener() {
            // The banner only becomes visible after an ad has actually loaded.
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });




        //Selecciona el Audio
        play_btn = findViewById(R.id.play_btn);
        stop_btn = findViewById(R.id.stop_btn);
        mute_btn = findViewById(R.id.mute_btn);
        return_btn = findViewById(R.id.return_btn);
        audio_time = findViewById(R.id.audio_time);
        audio_progress = findViewById(R.id.audio_progress);
        // Progress and max are both in milliseconds, because max is set from getDuration and
        // progress from getCurrentPosition.
        audio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // updateSeekBarTime also calls setProgress every second; the flag limits seeking
                // to changes made while the user is dragging, so those timer updates are not fed
                // back into seekTo.
                if (tracking_flag ==1){
                    if(mp != null) {
                        mp.seekTo(progress);
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking_flag = 1;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking_flag =0;
            }
        });
        // The title repeats the one-based chapter number, e.g. intChapter 2 shows "capítulo - 3".
        audio_title.setText(audio_titletext + " - capítulo - " +String.valueOf(intChapter + 1));
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses do nothing without an active network, since every branch streams from
                // audio_url.
                if (isOnline()) {
                    // After a stop, the prepared player left by the stop handler is discarded and
                    // a new one is built from audio_url. next_flag is not touched here.
                    if (stop_flag == 1) {
                        if (mp != null) mp.release();
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(audio_url);
                            // prepare blocks until the stream is ready. On IOException the method
                            // returns before start, so the icon and flags keep their previous
                            // values.
                            mp.prepare();
                            // A new player starts at full volume, so the remembered mute has to be
                            // reapplied after each rebuild.
                            if (mute_flag == 1) mp.setVolume(0f, 0f);
                        } catch (IOException e) {
                            // The stream could not be opened: no player, and play stays shown.
                            mp.release();
                            mp = null;
                            return;
                        }
                        mp.start();
                        // Starts the once-per-second refresh that keeps reposting itself while mp
                        // is non-null.
                        durationHandler.postDelayed(updateSeekBarTime, 1000);
                        play_btn.setImageResource(R.drawable.pause_btn);
                        // Max is taken after prepare, when getDuration is known, so progress
                        // values map straight to seek positions.
                        audio_progress.setMax(mp.getDuration());
                        stop_flag = 0;
                    } else if (next_flag == 0) {
                        // First press for this chapter: any player left stopped by a page change
                        // is released before the new chapter's stream is opened.
                        if (mp != null) mp.release();
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(audio_url);
                            mp.prepare();
                            if (mute_flag == 1) mp.setVolume(0f, 0f);
                        } catch (IOException e) {
                            mp.release();
                            mp = null;
                            return;
                        }
                        mp.start();
                        audio_progress.setMax(mp.getDuration());
                        durationHandler.postDelayed(updateSeekBarTime, 1000);
                        play_btn.setImageResource(R.drawable.pause_btn);
                        // Marks the current chapter's player as started, so later presses reach
                        // the pause/resume branches until a page change resets the flag.
                        next_flag = 1;
                    } else if (mp.isPlaying()) {
                        // Pause keeps the position, so the resume branch below continues from the
                        // same point.
                        mp.pause();
                        durationHandler.postDelayed(updateSeekBarTime, 1000);
                        play_btn.setImageResource(R.drawable.play_btn);
                    } else {
                        mp.start();
                        durationHandler.postDelayed(updateSeekBarTime, 1000);
                        play_btn.setImageResource(R.drawable.pause_btn);
                    }

                }
            }
        });
        stop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    if (mp != null) {
                        // Runs only when a player exists; without one the press is ignored and
                        // stop_flag stays unchanged.
                        mp.stop();
                        // The stopped player is replaced by a newly prepared one (none if the stream
                        // cannot be opened), and stop_flag 1 makes the next play press build its own
                        // player.
                        mp.release();
                        mp = null;
                        try {
                            mp = new MediaPlayer();
                            mp.setDataSource(audio_url);
                            mp.prepare();
                        } catch (IOException e) {
                            mp.release();
                            mp = null;
                        }
                        stop_flag = 1;
                        play_btn.setImageResource(R.drawable.play_btn);
                    }
                }
            }
        });
        mute_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mute needs a player; the flag then carries the choice over to players built
                // later in the play handler.
                if (isOnline() && mp != null) {
                    if (mute_flag == 0) {
                        // Volume 0 on both channels silences playback without pausing it, so the
                        // position and seek bar keep advancing.
                        mp.setVolume(0f, 0f);
                        mute_btn.setImageResource(R.drawable.mute_enable);
                        mute_flag = 1;
                    } else {
                        mp.setVolume(1f, 1f);
                        mute_btn.setImageResource(R.drawable.mute_btn);
                        mute_flag = 0;
                    }
                }
            }
        });
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the current track from position 0 whether it was playing or paused;
                // only the paused case needs the icon switched to pause.
                if (isOnline() && mp != null) {
                    if (mp.isPlaying()) {
                        mp.seekTo(0);
                        mp.start();

                    } else {
                        mp.seekTo(0);
                        mp.start();
                        play_btn.setImageResource(R.drawable.pause_btn);
                    }
                }
            }
        });
        // Connectivity is checked only once here. audio_title is hidden when offline but is never
        // set visible in the online branch, so it keeps its layout visibility.
        if (isOnline() == false) {
            play_btn.setVisibility(View.INVISIBLE);
            stop_btn.setVisibility(View.INVISIBLE);
            mute_btn.setVisibility(View.INVISIBLE);
            return_btn.setVisibility(View.INVISIBLE);
            audio_time.setVisibility(View.INVISIBLE);
            audio_progress.setVisibility(View.INVISIBLE);
            audio_title.setVisibility(View.INVISIBLE);
        } else {
            play_btn.setVisibility(View.VISIBLE);
            stop_btn.setVisibility(View.VISIBLE);
            mute_btn.setVisibility(View.VISIBLE);
            return_btn.setVisibility(View.VISIBLE);
            audio_time.setVisibility(View.VISIBLE);
            audio_progress.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation releases the player and finishes this activity.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                if(mp != null) {
                    // The player is released before finish so audio does not keep playing after
                    // leaving.
                    mp.reset();
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called; both branches open MainActivity, and they differ only
        // in releasing the player first.
        if(mp != null) {
            mp.reset();
            mp.stop();
            mp.release();
            mp = null;
            Intent intent = new Intent(BookActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and finishes
            // the activities above it, including this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }
        else {
            Intent intent = new Intent(BookActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }


    }

    /**
     * Establece la barra de estado hacia un color determinado
     * @param color Int del color a pintar
     */
    public void setStatusBarColor(int color){
        // Window.setStatusBarColor exists only from Lollipop on; older devices keep the theme's
        // status bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    //Cambiar el textTitle  por url para Audio
    public String convertBookNametoURl (String bookName) {

        // Any name not listed is returned unchanged as the folder. The names are distinct, so at
        // most one branch overwrites it.
        String url_text = bookName;
        // Book order gives the folder number, e.g. "Génesis" gives "1/" and "Revelación" gives
        // "66/". Matching is exact, including accents and spaces.
        if (bookName.equals("Génesis"))
            url_text = "1/";
        if (bookName.equals("Éxodo"))
            url_text = "2/";
        if (bookName.equals("Levítico"))
            url_text = "3/";
        if (bookName.equals("Números"))
            url_text = "4/";
        if (bookName.equals("Deuteronomio"))
            url_text = "5/";
        if (bookName.equals("Josué"))
            url_text = "6/";
        if (bookName.equals("Jueces"))
            url_text = "7/";
        if (bookName.equals("Rut"))
            url_text = "8/";
        if (bookName.equals("1 Samuel"))
            url_text = "9/";
        if (bookName.equals("2 Samuel"))
            url_text = "10/";
        if (bookName.equals("1 Reyes"))
            url_text = "11/";
        if (bookName.equals("2 Reyes"))
            url_text = "12/";
        if (bookName.equals("1 Crónicas"))
            url_text = "13/";
        if (bookName.equals("2 Crónicas"))
            url_text = "14/";
        if (bookName.equals("Esdras"))
            url_text = "15/";
        if (bookName.equals("Nehemías"))
            url_text = "16/";
        if (bookName.equals("Ester"))
            url_text = "17/";
        if (bookName.equals("Job"))
            url_text = "18/";
        if (bookName.equals("Salmos"))
            url_text = "19/";
        if (bookName.equals("Proverbios"))
            url_text = "20/";
        if (bookName.equals("Eclesiastés"))
            url_text = "21/";
        if (bookName.equals("Cantares"))
            url_text = "22/";
        if (bookName.equals("Isaías"))
            url_text = "23/";
        if (bookName.equals("Jeremías"))
            url_text = "24/";
        if (bookName.equals("Lamentaciones"))
            url_text = "25/";
        if (bookName.equals("Ezequiel"))
            url_text = "26/";
        if (bookName.equals("Daniel"))
            url_text = "27/";
        if (bookName.equals("Oseas"))
            url_text = "28/";
        if (bookName.equals("Joel"))
            url_text = "29/";
        if (bookName.equals("Amós"))
            url_text = "30/";
        if (bookName.equals("Abdías"))
            url_text = "31/";
        if (bookName.equals("Jonás"))
            url_text = "32/";
        if (bookName.equals("Miqueas"))
            url_text = "33/";
        if (bookName.equals("Nahúm"))
            url_text = "34/";
        if (bookName.equals("Habacuc"))
            url_text = "35/";
        if (bookName.equals("Sofonías"))
            url_text = "36/";
        if (bookName.equals("Hageo"))
            url_text = "37/";
        if (bookName.equals("Zacarías"))
            url_text = "38/";
        if (bookName.equals("Malaquías"))
            url_text = "39/";
        if (bookName.equals("Mateo"))
            url_text = "40/";
        if (bookName.equals("Marcos"))
            url_text = "41/";
        if (bookName.equals("Lucas"))
            url_text = "42/";
        if (bookName.equals("Juan"))
            url_text = "43/";
        if (bookName.equals("Hechos"))
            url_text = "44/";
        if (bookName.equals("Romanos"))
            url_text = "45/";
        if (bookName.equals("1 Corintios"))
            url_text = "46/";
        if (bookName.equals("2 Corintios"))
            url_text = "47/";
        if (bookName.equals("Gálatas"))
            url_text = "48/";
        if (bookName.equals("Efesios"))
            url_text = "49/";
        if (bookName.equals("Filipenses"))
            url_text = "50/";
        if (bookName.equals("Colosenses"))
            url_text = "51/";
        if (bookName.equals("1 Tesalonicenses"))
            url_text = "52/";
        if (bookName.equals("2 Tesalonicenses"))
            url_text = "53/";
        if (bookName.equals("1 Timoteo"))
            url_text = "54/";
        if (bookName.equals("2 Timoteo"))
            url_text = "55/";
        if (bookName.equals("Tito"))
            url_text = "56/";
        if (bookName.equals("Filemón"))
            url_text = "57/";
        if (bookName.equals("Hebreos"))
            url_text = "58/";
        if (bookName.equals("Santiago"))
            url_text = "59/";
        if (bookName.equals("1 Pedro"))
            url_text = "60/";
        if (bookName.equals("2 Pedro"))
            url_text = "61/";
        if (bookName.equals("1 Juan"))
            url_text = "62/";
        if (bookName.equals("2 Juan"))
            url_text = "63/";
        if (bookName.equals("3 Juan"))
            url_text = "64/";
        if (bookName.equals("Judas"))
            url_text = "65/";
        if (bookName.equals("Revelación"))
            url_text = "66/";

        // The result ends in "/" for known books, so callers append the chapter number directly.
        return url_text;
    }

    public String positionToString (int position){
        String title = "";
        // Both branches append the same plain decimal text, e.g. 9 gives "9" and 12 gives "12",
        // with no padding.
        if (position<10){
            title += String.valueOf(position) ;
        }else {
            title +=   String.valueOf(position);

        }
        return title;
    }

    /**
     * Created as an activity field on the main thread, so its posted runnables run on the main
     * thread and can touch the views.
     */
    private Handler durationHandler = new Handler();
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            //get current position
            if(mp !=null) {
                // Reads the player's current position in milliseconds. If mp is null, nothing is
                // updated and the runnable does not repost itself.
                long currentPosition = mp.getCurrentPosition();
                //set seekbar progress

                String hms = String.format("%02d min, %02d sec",
                        TimeUnit.MILLISECONDS.toMinutes(mp.getCurrentPosition()),
                        TimeUnit.MILLISECONDS.toSeconds(mp.getCurrentPosition()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getCurrentPosition()))
                );

                // Example: a position of 125000 ms gives 2 minutes and 125 − 120 = 5 seconds,
                // shown as "02 min, 05 sec".
                audio_time.setText(hms);
                audio_progress.setProgress((int) currentPosition);
                //repeat yourself that again in 1000 miliseconds
                durationHandler.postDelayed(this, 1000);
            }

        }
    };
    public boolean isOnline ()
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reports online whenever there is an active network, without checking that the audio host
        // is reachable.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here also ends the updateSeekBarTime loop, which stops once mp is null.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }




    /**
     * Keeps the URL, title and player in step with the visible chapter, and tells the pages'
     * fragments which one is shown and which is hidden.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Index of the previously selected page; it starts at 0, so the first selection pauses
        // page 0's fragment.
        int currentPosition = 0;

        @Override
        public void onPageSelected(int newPosition) {
            // Example: selecting page 4 requests chapter "5", so audio_url becomes main_url +
            // book_name + "5" + ".mp3".
            audio_url = main_url +book_name + positionToString(newPosition +1) + ".mp3";
            audio_title.setText(audio_titletext + " - capítulo - " +String.valueOf(newPosition + 1));

            Log.e("*****aduio", audio_url);
            // The old chapter's player is stopped but left in mp. Resetting both flags to 0 makes
            // the next play press take the next_flag branch, which releases it and opens the new
            // URL.
            if(mp != null) {
                mp.stop();
                next_flag = 0;
                stop_flag =0 ;
                play_btn.setImageResource(R.drawable.play_btn);
                audio_progress.setMax(mp.getDuration());
            }

            // The cast requires every page fragment the adapter returns to implement
            // FragmentLifecycle.
            FragmentLifecycle fragmentToShow = (FragmentLifecycle) adapter.getItem(newPosition);
            fragmentToShow.onResumeFragment();

            FragmentLifecycle fragmentToHide = (FragmentLifecycle) adapter.getItem(currentPosition);
            fragmentToHide.onPauseFragment();

            // Stored only after both callbacks, so the next selection pauses the page shown now.
            currentPosition = newPosition;




        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


}
