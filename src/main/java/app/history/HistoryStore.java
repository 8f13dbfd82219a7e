package app.history;

import android.content.Context;

import com.fenvetra.android.alpha.history.HistoryRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The query history: the records by full input and as a newest-first list, read from the private
 * file "history" (one HistoryRecord after another, as HistoryRecord.readFrom reads them).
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
        try (DataInputStream in = new DataInputStream(context.openFileInput("history")))
        {
            HistoryRecord record;
            while ((record = HistoryRecord.readFrom(in)) != null)
            {
                recordMap.put(record.getFullInput(), record);
                recordList.addFirst(record);
            }
        }
        catch (IOException e)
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
}
