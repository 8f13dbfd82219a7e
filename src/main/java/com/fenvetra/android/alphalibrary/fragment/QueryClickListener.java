/*
 * Click listener whose behaviour is picked by the action code fixed at construction, so one class
 * serves several buttons of a WolframAlphaFragment.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import app.async.QueryTask;

public final class QueryClickListener implements View.OnClickListener {
  
  public final WolframAlphaFragment owner;
  public final int action;
  
  public QueryClickListener(WolframAlphaFragment owner, int action) {
    
    this.action = action;
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View view) {
    
    // Actions 0 and 1 use the clicked view's text, 3 and 4 its String tag, and unknown codes fall
    // to refreshPodState.
    switch (action) {
      case 0:
        String inputText = ((Button) view).getText().toString();
        // Submits the button's text and also copies it into the query field.
        owner.submitInput(inputText);
        owner.setQueryText(inputText);
        return;
        
      case 1:
        QueryTask currentQueryTask = owner.currentQueryTask;
        if (currentQueryTask != null) {
          // Passes the running task's salt on to the fragment before the new query starts.
          owner.setupSecureValue(currentQueryTask.salt);
        }
        owner.runQuery(((TextView) view).getText().toString(), true);
        return;
        
      case 2:
        // Opens the tips page from the raw resource, with no url, and stores the returned fragment
        // for the next call.
        owner.webFragment = WolframAlphaActivity.showWebFragment(owner.hostActivity, owner.webFragment, owner.hostActivity.getSupportFragmentManager(),
                                                                     null, owner.application.getLocalizedString(owner.getActivity(), R.string.tips_for_good_results_label),
                                                                     R.raw.splat_tips);
        return;
        
      case 3:
        owner.runQuery((String) view.getTag(), true);
        return;
        
      case 4:
        owner.runQuery((String) view.getTag(), true);
        return;
        
      case 5:
        String imageOnClickTag = (String) view.getTag();
        return;
        
      case 6:
        WolframAlphaFragment fragment = owner;
        if (fragment.application.getCurrentResult() != null && ((WAQueryResultImpl) fragment.application.getCurrentResult()).D() != null) {
          // Runs only when a current result and its D() value exist; otherwise the click does
          // nothing.
          WAQueryImpl circumstances = ((WAQueryImpl) ((WAQueryResultImpl)
              fragment.application.getCurrentResult()).D()).copy();
          circumstances.Q(12.0);
          // The copy with Q(12.0) applied is sent through executeQuery with the flags true, false,
          // false.
          fragment.executeQuery(circumstances, null, true, false, false, null);
        }
        return;
        
      default:
        // Any code outside 0 to 6 refreshes the pod state for the clicked view.
        owner.refreshPodState(view);
    }
    
  }
}
