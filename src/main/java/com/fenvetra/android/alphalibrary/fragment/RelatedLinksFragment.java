/*
 * Lists the related links of the application's current query result in a vertical RecyclerView.
 * onCreateView inflates the RecyclerView and keeps it in a field. onViewCreated then sets the
 * activity title, attaches a layout manager, wraps each link that has both values g() and f() in a
 * RelatedLinkItem, and hands the list to a FlexibleAdapter. The result is read from the shared
 * application instance and must be a WAQueryResultImpl.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import app.items.RelatedLinkItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

/**
 * A simple class to show related links.
 */
public class RelatedLinksFragment extends WolframBaseFragment {
    /**
     * Read from the static instance when the fragment is constructed, so the application must have
     * set it first.
     */
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
    public RecyclerView recyclerView;
    public ArrayList relatedLinks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.frag_related_links_recycler_view, container, false);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // title bar
        WolframAlphaActivity activity = (WolframAlphaActivity) this.getActivity();
        if (activity != null) {
            WolframAlphaActivity.setActivityTitle(app.getLocalizedString(getActivity(), R.string.related_links_label), activity);
        }

        // setup RecyclerView
        RecyclerView recyclerView = this.recyclerView.findViewById(R.id.related_links_recycler_view);
        RecyclerView.LayoutManager layoutManager = null;

        // With no Activity from getActivity(), the RecyclerView gets no layout manager here.
        if (this.getActivity() != null) {
            layoutManager = new SmoothScrollLinearLayoutManager(this.getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        // set up the items, skipping links with missing data
        recyclerView.setHasFixedSize(true);
        this.relatedLinks = new ArrayList();
        // Throws ClassCastException for any other result implementation; a null array leaves the
        // list empty, so the adapter gets zero items.
        WARelatedLink[] relatedLinkList = ((WAQueryResultImpl) app.getCurrentResult()).G();
        if (relatedLinkList != null) {
            for (int i = 0; i < relatedLinkList.length; i++) {
                if (((WARelatedLinkImpl) relatedLinkList[i]).g() != null
                        && ((WARelatedLinkImpl) relatedLinkList[i]).f() != null) {
                    RelatedLinkItem relatedLinkItem = new RelatedLinkItem(
                            "RELATED_LINKS_SECTION_ITEM_" + i, relatedLinkList[i]);
                    this.relatedLinks.add(relatedLinkItem);
                }
            }
        }

        FlexibleAdapter relateLinksAdapter = new FlexibleAdapter(this.relatedLinks);
        relateLinksAdapter.addListener(new SectionHolder(0));

        recyclerView.setAdapter(relateLinksAdapter);
    }
}
