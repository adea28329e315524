/*
 * Supplies a ViewPager with one ChapterFragment per chapter of a book. Every page gets the same
 * book id, marked verse and colour; only the chapter number changes with the position.
 */
package com.elromex.bibliaenaudio.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elromex.bibliaenaudio.fragments.ChapterFragment;

/**
 * One page a chapter: page position shows chapter position + 1.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private int idBook;
    private int numCap;
    private int intVerse;
    private int color;

    public PagerAdapter(FragmentManager fm, int idBook, int numCap, int intVerse, int color) {
        super(fm);
        this.idBook = idBook;
        this.numCap = numCap;
        this.intVerse = intVerse;
        this.color = color;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are 0-based and chapters 1-based: position 2 builds chapter 3, and getPageTitle
        // titles it "3".
        return ChapterFragment.newInstance(idBook, position + 1, intVerse, color);
    }

    @Override
    public int getCount() {
        return numCap;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position + 1);
    }
}
