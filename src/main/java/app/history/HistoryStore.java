package app.history;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import com.fenvetra.android.alpha.history.HistoryRecord;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The query history: the records by full input and as a newest-first list, read from the private
 * file "history" (the serialized records with their queries and results, oldest first, then null).
 */
public final class HistoryStore
{
    public final Context context;
    public final LinkedHashMap<String, HistoryRecord> recordMap = new LinkedHashMap<>();
    public final LinkedList<HistoryRecord> recordList = new LinkedList<>();

    public HistoryStore(Context context)
    {
        this.context = context;
    }

    /** Reads the file again; a missing file leaves the history empty. */
    public synchronized void loadRecords()
    {
        recordMap.clear();
        recordList.clear();
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("history")))
        {
            HistoryRecord record;
            while ((record = (HistoryRecord) in.readObject()) != null)
            {
                recordMap.put(record.getFullInput(), record);
                recordList.addFirst(record);
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
        }
    }

    /** The records newest first; a copy when asked for one. */
    public synchronized LinkedList<HistoryRecord> getRecordList(boolean copy)
    {
        return copy ? new LinkedList<>(recordList) : recordList;
    }

    public synchronized List<HistoryRecord> getRecords()
    {
        return new ArrayList<>(recordList);
    }

    public synchronized List<HistoryRecord> getHistoryRecords()
    {
        return getRecords();
    }

    /**
     * Saves a query's record as the newest: a record with the same full input is replaced, then
     * the preferences' limits apply (most queries, most days; 0 or less means no limit) and the
     * file is written again.
     */
    public synchronized void addRecord(HistoryRecord record)
    {
        HistoryRecord old = recordMap.remove(record.getFullInput());
        if (old != null)
        {
            recordList.remove(old);
        }
        recordMap.put(record.getFullInput(), record);
        recordList.addFirst(record);
        WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
        int maxQueries = app != null ? app.maxHistoryQueries : 0;
        int maxDays = app != null ? app.maxHistoryDays : 0;
        int oldest = (int) (System.currentTimeMillis() / 1000L) - maxDays * 24 * 60 * 60;
        Iterator<HistoryRecord> iterator = recordList.iterator();
        int count = 0;
        while (iterator.hasNext())
        {
            HistoryRecord r = iterator.next();
            count++;
            if ((maxQueries > 0 && count > maxQueries) || (maxDays > 0 && r.dateInSeconds < oldest))
            {
                iterator.remove();
                recordMap.remove(r.getFullInput());
            }
        }
        save();
    }

    /** Drops one record from memory and from the file. */
    public synchronized void removeRecord(HistoryRecord record)
    {
        recordMap.remove(record.getFullInput());
        recordList.remove(record);
        save();
    }

    /** Writes the records oldest first, the order loadRecords reads them in. */
    public synchronized void save()
    {
        AtomicFile file = new AtomicFile(context.getFileStreamPath("history"));
        FileOutputStream stream = null;
        try
        {
            stream = file.startWrite();
            ObjectOutputStream out = new ObjectOutputStream(stream);
            Iterator<HistoryRecord> iterator = recordList.descendingIterator();
            while (iterator.hasNext())
            {
                out.writeObject(iterator.next());
            }
            out.writeObject(null);
            out.flush();
            file.finishWrite(stream);
        }
        catch (IOException e)
        {
            if (stream != null)
            {
                file.failWrite(stream);
            }
            Log.e("HistoryStore", "Could not save history", e);
        }
    }
}
