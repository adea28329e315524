/*
 * Drives BookActivity through Robolectric with the extras MainActivity sends for Génesis, then
 * checks its colours, chapter pages, audio player, controls and exit paths. Each test opens the
 * screen with build or open and clicks the real buttons. It advances the main looper wherever the
 * activity posts work or runs a timer. The player is reached through the activity's mp field and
 * inspected through ShadowMediaPlayer states, so a released player shows as END and a stopped one
 * as STOPPED.
 */
package com.elromex.bibliaenaudio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elromex.bibliaenaudio.ColorPalette;
import com.elromex.bibliaenaudio.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    @Before
    public void setUp() {
        // Every data source reports a 60000 ms duration and no preparation delay, so any chapter
        // URL can be prepared. The 60000 is what playStreamsTheChapterAndShowsTheTime expects as
        // the seek bar maximum.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Génesis with the extras that MainActivity gives, at the chapter and verse given. */
    private ActivityController<BookActivity> build(int chapterBook, int verseBook) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
                .putExtra("nameBook", "Génesis").putExtra("idBook", 1).putExtra("numCaps", 50)
                .putExtra("chapterBook", chapterBook).putExtra("verseBook", verseBook)
                .putExtra("idDivider", 0);
        return Robolectric.buildActivity(BookActivity.class, intent);
    }

    private BookActivity open() {
        // setup runs create, start, post-create and resume. The idle then runs work the screen has
        // posted, so pages and the ad banner are in place before any checks.
        BookActivity activity = build(0, 0).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idle(int seconds) {
        // Moves the paused main-looper clock forward and runs delayed tasks such as the activity's
        // time updates; one second yields "00 min, 01 sec".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int icon(ImageView view) {
        // Returns the drawable resource id an ImageView was given, which tells the play, pause and
        // mute icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static CharSequence pageText(BookActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the ChapterFragment at that position. The page must already exist, which is why
        // page 2 is read only after its tab is selected.
        return ((TextView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
                .getView().findViewById(R.id.chapter_text)).getText();
    }

    @Test
    public void opensBookInItsDivisionColours() {
        BookActivity activity = open();
        // idDivider 0 selects entry 0 of the light palette for the toolbar and tabs, and entry 0
        // of the dark palette for the status bar.
        int color = Color.parseColor(ColorPalette.getColors(activity)[0]);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);

        assertEquals("Génesis", activity.getSupportActionBar().getTitle());
        assertEquals(color, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(Color.parseColor(ColorPalette.getColorsDark(activity)[0]),
                activity.getWindow().getStatusBarColor());
        // There is one tab per chapter from numCaps 50, and tabs are titled 1-based, so index 49
        // reads "50".
        assertEquals(50, tabs.getTabCount());
        assertEquals("50", tabs.getTabAt(49).getText());
        assertEquals("Génesis - capítulo - 1", activity.audio_title.getText().toString());
        assertTrue(activity.audio_url.endsWith("/reina1909/1/1.mp3"));
        assertTrue(pageText(activity, 0).toString()
                .startsWith("1 EN el principio crió Dios los cielos y la tierra.\n2 "));
    }

    @Test
    public void marksTheGivenVerseInTheDarkColour() {
        // verseBook 3 marks verse 3 of chapter 1. Exactly one span is expected, in the dark
        // colour, covering the verse line with its newline.
        BookActivity activity = build(0, 3).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spanned text = (Spanned) pageText(activity, 0);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);

        assertEquals(1, spans.length);
        assertEquals(Color.parseColor(ColorPalette.getColorsDark(activity)[0]), spans[0].getForegroundColor());
        assertEquals("3 Y dijo Dios: Sea la luz: y fué la luz.\n",
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void opensAtTheChosenChapter() {
        // chapterBook is a page index: 2 selects page 2, which is chapter 3 in the title and the
        // URL.
        BookActivity activity = build(2, 0).setup().get();

        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Génesis - capítulo - 3", activity.audio_title.getText().toString());
        assertTrue(activity.audio_url.endsWith("/reina1909/1/3.mp3"));
    }

    @Test
    public void changingChapterStopsThePlayerAndFollowsThePage() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        MediaPlayer first = activity.mp;

        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // The idle runs the work posted by the tab change before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.audio_url.endsWith("/reina1909/1/3.mp3"));
        assertEquals("Génesis - capítulo - 3", activity.audio_title.getText().toString());
        // The old player is stopped, not released (STOPPED rather than END), and the button goes
        // back to play. The next play builds a new player on chapter 3's URL.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
        assertEquals(R.drawable.play_btn, icon(activity.play_btn));
        assertTrue(pageText(activity, 2).toString().startsWith("1 EMPERO la serpiente era astuta"));

        activity.play_btn.performClick();
        assertNotSame(first, activity.mp);
        assertTrue(activity.mp.isPlaying());
        assertEquals(DataSource.toDataSource(activity.audio_url), shadowOf(activity.mp).getDataSource());
    }

    @Test
    public void playStreamsTheChapterAndShowsTheTime() {
        BookActivity activity = open();
        activity.play_btn.performClick();

        assertTrue(activity.mp.isPlaying());
        assertEquals(DataSource.toDataSource(activity.audio_url), shadowOf(activity.mp).getDataSource());
        // The seek bar maximum is the player's duration in milliseconds. After one second of
        // looper time, both the label and the bar (1000 ms) have moved.
        assertEquals(60000, activity.audio_progress.getMax());
        assertEquals(R.drawable.pause_btn, icon(activity.play_btn));
        idle(1);
        assertEquals("00 min, 01 sec", activity.audio_time.getText().toString());
        assertEquals(1000, activity.audio_progress.getProgress());
    }

    @Test
    public void playPausesAndResumes() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        MediaPlayer player = activity.mp;

        // Pause and resume keep the same MediaPlayer instance; only the icon switches between
        // pause_btn and play_btn.
        activity.play_btn.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_btn, icon(activity.play_btn));

        activity.play_btn.performClick();
        assertTrue(player.isPlaying());
        assertEquals(player, activity.mp);
        assertEquals(R.drawable.pause_btn, icon(activity.play_btn));
    }

    @Test
    public void stopThenPlayStartsAFreshPlayer() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        MediaPlayer first = activity.mp;
        idle(5);

        // Stop releases the player (END) rather than pausing it, so the next play must create a
        // new one, which starts at 0 although the old one had reached 5 seconds.
        activity.stop_btn.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.play_btn, icon(activity.play_btn));

        activity.play_btn.performClick();
        assertNotSame(first, activity.mp);
        assertTrue(activity.mp.isPlaying());
        assertEquals(0, activity.mp.getCurrentPosition());
        assertEquals(R.drawable.pause_btn, icon(activity.play_btn));
    }

    @Test
    public void aStreamThatCannotBeOpenedLeavesNoPlayerAndPlayShown() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        activity.stop_btn.performClick();
        // The registered IOException makes setDataSource fail for this URL. Play then leaves mp
        // null and keeps the play icon instead of showing pause.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.audio_url), new IOException());
        activity.play_btn.performClick();
        assertNull(activity.mp);
        assertEquals(R.drawable.play_btn, icon(activity.play_btn));

        // The registration stays in force for the rest of the test, so a freshly opened activity
        // fails on its very first play too.
        activity = open();
        activity.play_btn.performClick();
        assertNull(activity.mp);
        assertEquals(R.drawable.play_btn, icon(activity.play_btn));
    }

    @Test
    public void muteAndUnmute() {
        BookActivity activity = open();
        activity.play_btn.performClick();

        // Mute sets both channel volumes to 0 and shows mute_enable; a second click restores 1 and
        // mute_btn.
        activity.mute_btn.performClick();
        assertEquals(0f, shadowOf(activity.mp).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(activity.mp).getRightVolume(), 0f);
        assertEquals(R.drawable.mute_enable, icon(activity.mute_btn));

        activity.mute_btn.performClick();
        assertEquals(1f, shadowOf(activity.mp).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(activity.mp).getRightVolume(), 0f);
        assertEquals(R.drawable.mute_btn, icon(activity.mute_btn));
    }

    @Test
    public void returnRestartsAPausedChapterFromTheStart() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        idle(5);
        activity.play_btn.performClick();

        // From a pause at 5 seconds, return seeks back to 0 and starts playing. The idle runs what
        // the click posts before position and state are read.
        activity.return_btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.mp.getCurrentPosition());
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.pause_btn, icon(activity.play_btn));
    }

    @Test
    public void draggingSeeksButTimerProgressDoesNot() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.audio_progress).getOnSeekBarChangeListener();

        // A seek happens only for a change made between the start and stop of a touch, here to
        // 30000. The later setProgress(5000) has no touch around it, like the timer's updates, and
        // leaves the player at 30000.
        listener.onStartTrackingTouch(activity.audio_progress);
        activity.audio_progress.setProgress(30000);
        listener.onStopTrackingTouch(activity.audio_progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, activity.mp.getCurrentPosition());

        activity.audio_progress.setProgress(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, activity.mp.getCurrentPosition());
    }

    @Test
    public void offlineHidesTheControlsAndPlayDoesNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen opens offline: every audio control and label is
        // invisible, and play creates no player.
        shadowOf(cm).setActiveNetworkInfo(null);
        BookActivity activity = open();

        for (View view : new View[] {activity.play_btn, activity.stop_btn, activity.mute_btn,
                activity.return_btn, activity.audio_time, activity.audio_progress, activity.audio_title}) {
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
        activity.play_btn.performClick();
        assertNull(activity.mp);
    }

    @Test
    public void upReleasesThePlayerAndFinishes() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        MediaPlayer player = activity.mp;

        // The home item is handled (returns true): it releases the player, clears mp and finishes
        // the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(activity.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReleasesThePlayerAndReturnsToMainActivity() {
        BookActivity activity = open();
        activity.play_btn.performClick();
        MediaPlayer player = activity.mp;

        activity.onBackPressed();
        assertNull(activity.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only these two flag bits are compared, so other flags on the intent do not fail the
        // check.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, next.getFlags() & flags);
    }

    @Test
    public void destroyingTheScreenReleasesThePlayer() {
        ActivityController<BookActivity> controller = build(0, 0).setup();
        BookActivity activity = controller.get();
        activity.play_btn.performClick();
        MediaPlayer player = activity.mp;

        // Going through pause, stop and destroy without pressing any button must still end with a
        // released player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void adBannerShowsOnceLoaded() {
        // Only create runs here, so the banner starts GONE. It turns VISIBLE once the main looper
        // runs the ad-loaded callback.
        BookActivity activity = build(0, 0).create().get();
        View banner = activity.findViewById(R.id.adViewMain);
        assertEquals(View.GONE, banner.getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
