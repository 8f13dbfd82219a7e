/*
 * Fragment that lists the extra information of one result pod. The InfoButtonData saved in state
 * names the pod by title. buildInfoItems finds that pod in the application's current result and
 * turns its contents into FlexibleAdapter items: infos with text, two more optional arrays of the
 * pod, one units block and one group of infos that have no text and no units.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.insets.IdGenerator;
import app.items.InfoItem;
import app.items.InfoTypeItem;
import app.items.UnitsItem;
import androidx.fragment.app.FragmentActivity;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

public class InfoFragment extends WolframBaseFragment
{

    public final WolframAlphaBaseApplication app;
    /**
     * Must be set before buildInfoItems runs while a current result exists, because its podTitle
     * is read there. It is restored from the saved state in onCreate.
     */
    public InfoButtonData infoButtonData;
    public ArrayList infoItems;
    public RecyclerView infoRecyclerView;

    public InfoFragment()
    {
        app = WolframAlphaBaseApplication.sharedInstance;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(bundle != null && bundle.containsKey("info button data"))
            infoButtonData = (InfoButtonData)bundle.getSerializable("info button data");
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The inflated root is kept. buildInfoItems looks up the list by id inside it, and
        // findViewById also matches the root itself.
        infoRecyclerView = (RecyclerView)layoutInflater.inflate(R.layout.frag_info_recycler_view, viewgroup, false);
        return infoRecyclerView;
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        // Written even when null, and onCreate restores it only when the key is present.
        bundle.putSerializable("info button data", infoButtonData);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        WolframAlphaActivity wolframalphaactivity = (WolframAlphaActivity)getActivity();
        if(wolframalphaactivity != null)
        {
            FragmentActivity host = getActivity();
            WolframAlphaActivity.setActivityTitle(app.getLocalizedString(host, R.string.info_activity_label), wolframalphaactivity);
        }
        buildInfoItems();
    }

    public final void buildInfoItems()
    {
        RecyclerView recyclerview = (RecyclerView)infoRecyclerView.findViewById(R.id.info_recycler_view);
        if(getActivity() != null)
        {
            recyclerview.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        }
        recyclerview.setHasFixedSize(true);
        infoItems = new ArrayList();

        // Finds the pod whose title matches the info button
        WAPodImpl wapodimpl = null;
        // Takes the first pod whose u() equals the button's pod title. If no result or no pod
        // matches, wapodimpl stays null and the adapter gets an empty list.
        if(app.getCurrentResult() != null)
        {
            WAQueryResultImpl waqueryresultimpl = (WAQueryResultImpl)app.getCurrentResult();
            WAPod mWAPod[] = waqueryresultimpl.C();
            int i = mWAPod.length;
            int index = 0;
            do
            {
                if(index >= i)
                    break;
                Object obj = mWAPod[index];
                if(infoButtonData.podTitle.equals(((WAPodImpl)obj).u()))
                {
                    wapodimpl = (WAPodImpl)obj;
                    break;
                }
                index++;
            } while(true);
        }
        QueryInputView.processBytes(app.publicKey);

        if(wapodimpl != null)
        {
            QueryInputView.processBytes(app.proSubscriptionDuration);
            ArrayList arraylist = new ArrayList();
            WAUnits waunits = null;
            WAInfo  mWAInfo[] = wapodimpl.k();
            int j = mWAInfo.length;
            int n = 0;
            for(int n_ = 0; n_ < j; n_++)
            {
                WAInfo info = mWAInfo[n_];
                // Null entries are skipped, and ids come only from infos that produce items.
                if(info == null)
                    continue;
                // An info whose c() is null or empty is sorted below: it supplies the units block
                // if it holds a WAUnits, and otherwise joins the no-text group.
                if(info == null || ((WAInfoImpl)info).c() == null || ((WAInfoImpl)info).c().equals(""))
                {
                    // Infos without text hold either units or only links
                    Visitable avisitable[] = ((WAInfoImpl)info).b();
                    int i1 = avisitable.length;
                    boolean flag = false;
                    int j1 = 0;
                    do
                    {
                        if(j1 >= i1)
                            break;
                        Visitable visitable = avisitable[j1];
                        if(visitable instanceof WAUnits)
                        {
                            // Each info with units overwrites this field, so the last such info is
                            // the one shown.
                            waunits = (WAUnits)visitable;
                            flag = true;
                            break;
                        }
                        j1++;
                    } while(true);
                    if(!flag)
                        arraylist.add(info);
                } else
                {
                    // n counts only infos with text. For example, for infos [text, units, text]
                    // the ids end in _0 and _1.
                    infoItems.add(new InfoTypeItem("INFO_TYPE_1_ITEM_"+n,info, null));
                    n++;
                }
            }

            boolean flag_ = false;
            boolean flag_1 = false;
            if(wapodimpl.h() != null && ((WAPodImpl)wapodimpl).h().length != 0)
                    flag_ = true;
            if(wapodimpl.l() != null && wapodimpl.l().length != 0)
                flag_1 = true;
            // Numbers the two optional blocks. The second one gets suffix 1 when the first was
            // added, and 0 otherwise.
            int blocks = 0;
            if(flag_)
            {
                String id = "INFO_DEFINITIONS_AND_NOTES_ITEM_0";
                InfoItem item=new InfoItem(id,wapodimpl.h(),null);
                infoItems.add(item);
                blocks++;
            }
            if(flag_1)
            {
                infoItems.add(new InfoItem(IdGenerator.concat("INFO_DEFINITIONS_AND_NOTES_ITEM_", String.valueOf(blocks++)), null, wapodimpl.l()));
            }
            // The final order is text infos, the two optional blocks, the units block, then the
            // no-text group.
            if(waunits != null)
            {
                infoItems.add(new UnitsItem(waunits));
            }
            if(arraylist.size() > 0)
            {
                infoItems.add(new InfoTypeItem("INFO_TYPE_ONLY_LINKS_ITEM_",null,arraylist));
            }

            QueryInputView.processBytes(app.serviceIntentKey);
        }
        // The adapter is created even when infoItems is empty, so the list just shows no rows.
        FlexibleAdapter flexibleadapter = new FlexibleAdapter(infoItems);
        recyclerview.setAdapter(flexibleadapter);
    }
}
