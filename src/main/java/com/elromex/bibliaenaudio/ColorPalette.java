package com.elromex.bibliaenaudio;

import android.content.Context;

/**
 * One "#RRGGBB" colour per division of the books (idDivider), light and dark.
 */
public class ColorPalette {

    public static String[] getColors(Context context) {
        return context.getResources().getStringArray(R.array.colors);
    }

    public static String[] getColorsDark(Context context) {
        return context.getResources().getStringArray(R.array.colors_dark);
    }
}
