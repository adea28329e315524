/*
 * Reads a book's text asset line by line and keeps only the lines of one chapter, with the chapter
 * prefix removed. It shows them in a TextView and colours the whole line of one verse. Its
 * arguments must come from newInstance, because onCreateView and both lifecycle callbacks read
 * them back from the Bundle. The callbacks only log.
 */
package com.elromex.bibliaenaudio.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elromex.bibliaenaudio.FragmentLifecycle;
import com.elromex.bibliaenaudio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The verses of one chapter, one a line with its number; the verse equal to intVerse is shown in
 * the given colour (0 marks none).
 */
public class ChapterFragment extends Fragment implements FragmentLifecycle {

    private static final String TAG = "ChapterFragment";

    public static ChapterFragment newInstance(int idBook, int chapter, int intVerse, int color) {
        Bundle args = new Bundle();
        args.putInt("idBook", idBook);
        args.putInt("chapter", chapter);
        args.putInt("intVerse", intVerse);
        args.putInt("color", color);
        ChapterFragment fragment = new ChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        Bundle args = getArguments();
        // Asset lines read "chapter:verse text", one verse a line.
        String prefix = args.getInt("chapter") + ":";
        // The trailing space keeps verse 1 from also matching verses 10 to 19: "1 " is a prefix of
        // "1 EN..." but not of "10 ...".
        String marked = args.getInt("intVerse") + " ";
        SpannableStringBuilder text = new SpannableStringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getContext().getAssets().open("reina1909/" + args.getInt("idBook") + ".txt"),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The colon in prefix stops chapter 1 from taking chapter 10's lines, since "10:1
                // ..." does not start with "1:". Lines of other chapters are skipped rather than
                // ending the loop, so the whole file is read for every page.
                if (!line.startsWith(prefix)) continue;
                String verse = line.substring(prefix.length());
                // start is taken before appending, so the span covers the verse and its newline,
                // for example "3 Y dijo Dios: ...\n" in BookActivityTest.
                int start = text.length();
                text.append(verse).append("\n");
                if (verse.startsWith(marked)) {
                    text.setSpan(new ForegroundColorSpan(args.getInt("color")), start, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (IOException e) {
            // When the asset fails to open or read, the error is logged and the text read so far,
            // possibly empty, is still shown.
            Log.e(TAG, "No se pudo leer el capítulo", e);
        }
        ((TextView) view.findViewById(R.id.chapter_text)).setText(text);
        return view;
    }

    @Override
    public void onResumeFragment() {
        Log.i(TAG, "Capítulo " + getArguments().getInt("chapter") + " mostrado");
    }

    @Override
    public void onPauseFragment() {
        Log.i(TAG, "Capítulo " + getArguments().getInt("chapter") + " oculto");
    }
}
