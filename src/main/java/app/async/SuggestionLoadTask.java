/*
 * Fetches autocomplete suggestions for typed text and passes them to the results fragment.
 * doInBackground sends the query to the endpoint through the network manager. onPostExecute, on
 * the main thread, accepts only a String reply. It parses the reply as a JSON object, collects the
 * "input" string of each element of its "results" array and passes the list to
 * setAutocompleteSuggestions.
 */
package app.async;

import android.os.AsyncTask;
import android.util.Log;

import app.auth.WolframAlphaConnection;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SuggestionLoadTask extends AsyncTask {
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
    public final String query;
    public final QueryInputView inputView;
    public final String endpoint;

    /**
     * The argument order differs from the field order: the second argument is the endpoint and the
     * third is the query text.
     */
    public SuggestionLoadTask(QueryInputView queryInputView, String str, String str2) {
        this.query = str2;
        this.inputView = queryInputView;
        this.endpoint = str;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        WolframAlphaConnection connection = this.app.getNetworkManager();
        String str = this.query;
        return connection.sendRequest(this.endpoint, str, false, true);
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        QueryInputView queryInputView = this.inputView;
        if (obj instanceof String) {
            try {
                JSONArray jSONArrayOptJSONArray = new JSONObject((String) obj).optJSONArray("results");
                ArrayList arrayList = new ArrayList();
                // A missing "results" array leaves the fragment untouched, while an empty array
                // passes an empty list.
                if (jSONArrayOptJSONArray != null) {
                    for (int i7 = 0; i7 < jSONArrayOptJSONArray.length(); i7++) {
                        arrayList.add(jSONArrayOptJSONArray.optJSONObject(i7).optString("input"));
                    }
                    WolframAlphaFragment wolframAlphaFragment = queryInputView.resultsFragment;
                    if (wolframAlphaFragment != null) {
                        wolframAlphaFragment.setAutocompleteSuggestions(arrayList);
                    }
                }
            } catch (JSONException e7) {
                // Malformed JSON is logged with the input view's encodedQuery, and the suggestions
                // stay as they were.
                Log.e("Wolfram|Alpha", queryInputView.encodedQuery + "  Exception: " + e7);
            }
        }
    }
}
