/*
 * Keeps favorites in a list held in memory and mirrors it to the app's private file "favorites".
 * loadFavorites replaces the list from the file, and each add or remove rewrites the whole file
 * through save(). All methods but the constructor are synchronized, so a load, a change and a save
 * never interleave.
 */
package com.fenvetra.android.alpha.favorites;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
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
        // Saves after each change, so one add rewrites every record.
        save();
    }

    public synchronized void removeFavorite(FavoritesRecord record)
    {
        // Removes the first entry equal to the record. The file is rewritten even when nothing
        // matched.
        entries.remove(record);
        save();
    }

    /** Reads the private file "favorites" (records as FavoritesRecord.writeTo wrote them). */
    public synchronized void loadFavorites()
    {
        // The list is cleared first, so a missing or unreadable file leaves it empty. A read that
        // fails midway keeps the records read before the failure.
        entries.clear();
        try (DataInputStream in = new DataInputStream(context.openFileInput("favorites")))
        {
            FavoritesRecord record;
            // Reading stops at the first null that readFrom returns.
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
        AtomicFile file = new AtomicFile(context.getFileStreamPath("favorites"));
        FileOutputStream stream = null;
        try
        {
            // AtomicFile writes to a separate file and only finishWrite puts it in place, so a
            // failed save leaves the previous file intact.
            stream = file.startWrite();
            DataOutputStream out = new DataOutputStream(stream);
            for (FavoritesRecord record : entries)
            {
                record.writeTo(out);
            }
            out.flush();
            file.finishWrite(stream);
        }
        catch (IOException e)
        {
            if (stream != null)
            {
                // failWrite drops the partial file. stream is null only when startWrite itself
                // threw.
                file.failWrite(stream);
            }
            Log.e("FavoritesStore", "Could not save favorites", e);
        }
    }
}
