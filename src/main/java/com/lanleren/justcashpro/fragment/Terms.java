/*
 * Shows the app's terms and conditions: a fixed HTML string is rendered into one text view once
 * the fragment's view exists. The host must be MainDashboard, since onAttach stores it and
 * onViewCreated uses it to find the view.
 */
package com.lanleren.justcashpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;

public class Terms extends Fragment {

    private MainDashboard mActivity;
    CustomTextView txt_terms;

    /**
     * Fixed markup, rendered again each time the view is created. The empty "" pieces and the
     * leading spaces add nothing visible. &amp; renders as an ampersand and &nbsp; as the indent
     * at the start of each paragraph. The strong tags become bold headings, and div and p tags
     * become paragraph breaks.
     */
    String htmlText = "<p>" +
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We invite you to read the following terms and conditions of our JustCashPro website/ mobile app so that you should be well aware of your legal rights and" +
            "    responsibilities." +
            "</p>" +
            "" +
            "<p>" +
            "    <br/>" +
            "    <strong>Disclosure to Law Enforcement:</strong></p>" +
            "" +
            "<div>" +
            "    <p>" +
            "        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Our application is strictly prohibited for the use of illegal activities. We may disclose any or all user’s PII including assigned IP numbers, account" +
            "        history, account use, etc. to any law enforcement agent who consider it true without any further consent or notification to the user. Further we" +
            "        reserve the right to cancel and terminate all the services set for this agreement." +
            "    </p>" +
            "" +
            "" +
            "    <p>" +
            "        <strong>Your Agreement :</strong>" +
            "    </p>" +
            "" +
            "</div>" +
            "" +
            "<p>" +
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We assume that you agree with the terms and conditions of JustCashPro Website/ mobile app by installing the application in your mobile phone. The rights of" +
            "    any change/ modification or alteration in the terms &amp; conditions of the company remains reserved with JustCashPro Website/Mobile App. The users are" +
            "    suggested to review the Terms &amp; Conditions of our application on frequently to keep themselves updated. It is assumed that whenever there is any" +
            "    modification or amendment in our terms &amp; conditions and you are connected with the application then you are aware of the change." +
            "</p>" +
            "" +
            "" +
            "<p>    <strong>Service Rates:</strong></p>" +
            "" +
            "<p>    &nbsp;&nbsp;&nbsp;&nbsp;Subscriber acknowledges that the nature of the service furnished and the initial rates and charges have been communicated to Subscriber. Subscriber is" +
            "    aware that the Company may prospectively change the specified rates and charges from time to time. The promotional offer is contingent upon Company" +
            "    achieving and maintaining its cost of service goals including but not limited to rates charged to company by its suppliers.</p>";

    public Terms() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for getFragmentActivity; a host of any other type throws ClassCastException here.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found through the activity's view hierarchy, not the inflated view argument, so the
        // lookup depends on what the activity can reach when this runs.
        txt_terms = getFragmentActivity().findViewById(R.id.txt_terms);
        // Html.fromHtml returns styled text, so the headings keep their bold style and the
        // entities are decoded in the shown text.
        txt_terms.setText(Html.fromHtml(htmlText));
    }

}
