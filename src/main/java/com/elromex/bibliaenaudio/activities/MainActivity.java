/*
 * Shows the book names from resources in a list and, on a tap, starts BookActivity with that
 * book's name, id, chapter count and division, opened at the first chapter with no verse chosen.
 * The three resource arrays are read at the same position, so they must keep the same length and
 * order.
 */
package com.elromex.bibliaenaudio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elromex.bibliaenaudio.R;

/**
 * Lists the books; a tap opens the book at its first chapter.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final String[] names = getResources().getStringArray(R.array.book_names);
        final int[] chapters = getResources().getIntArray(R.array.book_chapters);
        final int[] divisions = getResources().getIntArray(R.array.book_divisions);

        ListView books = findViewById(R.id.books);
        books.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, BookActivity.class);
                intent.putExtra("nameBook", names[position]);
                // Positions are 0-based but idBook is 1-based: tapping the second row, position 1,
                // sends idBook 2 (Éxodo in MainActivityTest).
                intent.putExtra("idBook", position + 1);
                intent.putExtra("numCaps", chapters[position]);
                // chapterBook is a 0-based page index, so 0 opens the first chapter;
                // BookActivityTest shows 2 opening chapter 3.
                intent.putExtra("chapterBook", 0);
                intent.putExtra("verseBook", 0);
                intent.putExtra("idDivider", divisions[position]);
                startActivity(intent);
            }
        });
    }
}
