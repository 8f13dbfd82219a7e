/*
 * Deletes one history record off the main thread. The record is removed from the fragment's
 * history store, the local file behind its uploaded image is deleted, and f is called on its query
 * result. Each step is skipped when the thing it needs is null.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.history.HistoryRecord;

import java.io.File;
import java.util.LinkedHashMap;

public final class DeleteHistoryRecordTask extends AsyncTask<Void, Void, Void>
{
    public final HistoryListFragment fragment;

    public final HistoryRecord historyRecordToDelete;

    public DeleteHistoryRecordTask(HistoryListFragment histFrag, HistoryRecord historyRecord)
    {
        fragment = histFrag;
        historyRecordToDelete = historyRecord;
    }

    public final Void doInBackground(Void paramVarArgs[])
    {
        // The store is asked to remove the record only when its record map exists. The cast needs
        // recordMap to be a LinkedHashMap, or a non-null map of another type throws
        // ClassCastException.
        LinkedHashMap linkedhashmap = (LinkedHashMap)fragment.historyStore.recordMap;
        if(linkedhashmap != null)
            fragment.historyStore.removeRecord(historyRecordToDelete);
        // Only the path part of the parsed URI is used, so the delete acts on a local file path,
        // and a failed delete is ignored.
        if(historyRecordToDelete.uploadedImageUriString != null)
            (new File(Uri.parse(historyRecordToDelete.uploadedImageUriString).getPath())).delete();
        // The cast needs the record's result to be a WAQueryResultImpl.
        if(historyRecordToDelete.waQueryResult != null)
            ((WAQueryResultImpl)historyRecordToDelete.waQueryResult).f();
        return null;
    }
}
