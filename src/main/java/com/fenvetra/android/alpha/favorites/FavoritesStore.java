package com.fenvetra.android.alpha.favorites;

import android.content.Context;

import java.util.ArrayList;

/** The saved favorites, in the order they were added. */
public final class FavoritesStore
{
    public final Context context;
    public final ArrayList<FavoritesRecord> entries = new ArrayList<>();

    public FavoritesStore(Context context)
    {
        this.context = context;
    }

    public synchronized FavoritesRecord getEntry(int index)
    {
        return entries.get(index);
    }

    public synchronized void addFavorite(FavoritesRecord record)
    {
        entries.add(record);
    }
}
