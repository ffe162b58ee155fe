/*
 * Shows a static support page: after the view is created, an HTML block of text and contact
 * details is rendered into a single text view.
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

public class Support extends Fragment {


    private MainDashboard mActivity;
    CustomTextView txt_support;

    public Support() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not MainDashboard; getFragmentActivity relies
        // on this value being set before onViewCreated.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is looked up through the host activity's view hierarchy, not through the view
        // argument, so it resolves whichever txt_support view the activity can reach.
        txt_support = getFragmentActivity().findViewById(R.id.txt_support);
        // Html.fromHtml turns the paragraph and line-break tags into spacing and the &nbsp;
        // entities into non-breaking spaces, so each paragraph starts indented by five spaces.
        txt_support.setText(Html.fromHtml("<p>" +
                "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCashPro associates without paying anything. We offer this joining to you absolutely free without taking" +
                "    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person." +
                "</p>" +
                "<p>" +
                "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;If you ever face any hurdle in downloading the JustCashPro app or facing the challenge or if there is any problem in receiving your cash rewards, you can" +
                "    contact our customer care unit for further assistance." +
                "</p>" +
                "<p>Customer Care: +91 9000000001<br><br>" +
                "Support (24×7): + 91 9000000002 / 9000000003<br><br>" +
                "What's App No: +91 9000000001<br><br>" +
                "Support Email Id: support@rewards.example</p>"
        ));
    }

}
