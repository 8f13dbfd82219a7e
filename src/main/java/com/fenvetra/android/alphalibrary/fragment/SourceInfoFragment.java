/*
 * Lists the sources behind the current query result as tappable rows in the source-information
 * panel. onViewCreated sets the activity title, reads the source infos from the application's
 * current result, and inflates one row per source that has both a non-empty url and a non-empty
 * title. Each row gets a SourceInfoClickListener, which opens the url and stores the web fragment
 * it shows in currentFragment, so all rows share that one field.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WASourceInfoImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.android.alphapro.R;

import java.util.Objects;

public class SourceInfoFragment extends WolframBaseFragment {
  public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
  /**
   * Root view for this fragment.
   */
  public View panelView;

  /**
   * Written by each SourceInfoClickListener after it opens a source, and passed back to
   * showWebFragment on the next click.
   */
  public WebFragment currentFragment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    // Kept as a field because onViewCreated looks up the panel from it rather than from its view
    // argument.
    panelView = inflater.inflate(R.layout.frag_sourceinformation, container, false);
    return panelView;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
    WolframAlphaBaseApplication shared = WolframAlphaBaseApplication.sharedInstance;
    
    if (activity != null) {
      app.getClass();
      // The title is set only when attached; the rows below still require a non-null activity.
      WolframAlphaActivity.setActivityTitle(activity.getString(R.string.sourceinfo_label), activity);
    }
    
    ViewGroup sourceInfoPanel = panelView.findViewById(R.id.sourceinfo_panel);
    // A current result must exist, because the source array is read from it without a null check.
    WAQueryResultImpl queryResult = (WAQueryResultImpl) shared.getCurrentResult();
    
    WASourceInfo[] sourceInfos = queryResult.H();
    QueryInputView.processBytes(app.threadPool);
    for (WASourceInfo s: sourceInfos) {
      WASourceInfoImpl info = (WASourceInfoImpl) s;
      final String sourceUrl = info.c();
      final String sourceTitle = info.b();
      // Entries with a missing or empty url or title get no row.
      if (sourceUrl == null || sourceTitle == null || sourceUrl.equals("") || sourceTitle.equals("")) {
        continue;
      }
      // A detached fragment fails here only when at least one source passes the check above.
      Objects.requireNonNull(activity);
      // Inflated with attachToRoot false and added explicitly below, keeping the panel's layout
      // params.
      View v = activity.getLayoutInflater().inflate(R.layout.sourceinfo_view, sourceInfoPanel, false);
      v.setOnClickListener(new SourceInfoClickListener(this, activity, sourceUrl, sourceTitle));
      TextView tv = (TextView)v.findViewById(R.id.source_text);
      tv.setText(sourceTitle);
      // The url is kept in the tag as well as in the listener.
      v.setTag(sourceUrl);
      sourceInfoPanel.addView(v);
    }
  }
}
