/*
 * Checks that a tap in MainActivity's book list starts BookActivity with the right extras and that
 * those extras open the right audio folder. It also checks that every listed name converts to the
 * folder of its own 1-based position.
 */
package com.elromex.bibliaenaudio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elromex.bibliaenaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tapOnABookOpensItAtChapterOne() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView books = main.findViewById(R.id.books);
        assertEquals(66, books.getAdapter().getCount());

        // Position 1 is the second book: Éxodo, idBook 2, 40 chapters, division 0, opened at
        // chapter index 0 with no verse.
        books.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Éxodo", intent.getStringExtra("nameBook"));
        assertEquals(2, intent.getIntExtra("idBook", -1));
        assertEquals(40, intent.getIntExtra("numCaps", -1));
        assertEquals(0, intent.getIntExtra("chapterBook", -1));
        assertEquals(0, intent.getIntExtra("verseBook", -1));
        assertEquals(0, intent.getIntExtra("idDivider", -1));

        // Gives every audio source a 1000 ms duration, as BookActivityTest does, before the book
        // screen is set up from the captured intent.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        assertTrue(book.audio_url.endsWith("/reina1909/2/1.mp3"));
    }

    /** Every listed name must reach its own audio folder, idBook of the same position. */
    @Test
    public void everyBookNameMapsToItsFolder() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String[] names = main.getResources().getStringArray(R.array.book_names);
        // The converter is called on a bare instance that never ran through its lifecycle. The
        // book name is the assertion message, so a failure names the book.
        BookActivity book = new BookActivity();
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], (i + 1) + "/", book.convertBookNametoURl(names[i]));
        }
    }
}
