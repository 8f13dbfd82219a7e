package com.fenvetra.android.alpha.favorites;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
        save();
    }

    public synchronized void removeFavorite(FavoritesRecord record)
    {
        entries.remove(record);
        save();
    }

    /** Reads the private file "favorites" (records as FavoritesRecord.writeTo wrote them). */
    public synchronized void loadFavorites()
    {
        entries.clear();
        try (DataInputStream in = new DataInputStream(context.openFileInput("favorites")))
        {
            FavoritesRecord record;
            while ((record = FavoritesRecord.readFrom(in)) != null)
            {
                entries.add(record);
            }
        }
        catch (IOException e)
        {
        }
    }

    public synchronized void save()
    {
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput("favorites", Context.MODE_PRIVATE)))
        {
            for (FavoritesRecord record : entries)
            {
                record.writeTo(out);
            }
        }
        catch (IOException e)
        {
        }
    }
}
