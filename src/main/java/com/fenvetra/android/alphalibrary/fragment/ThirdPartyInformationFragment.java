package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetra.android.alphapro.R;

/**
 * Third-party information: the libraries the app is built on and their licences. The About row
 * that opens it sets the title first.
 */
public class ThirdPartyInformationFragment extends WolframBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_third_party_information, container, false);
    }
}
