/*
 * Shows a fixed rich-text description inside a fragment hosted by MainDashboard. The layout is
 * inflated in onCreateView, and the host activity is captured in onAttach. onViewCreated then
 * finds the text view through that activity and fills it from an inline HTML string converted with
 * Html.fromHtml. Nothing is fetched over the network, and no state outlives the view.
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

public class AboutUs extends Fragment {


    /**
     * Null until onViewCreated runs; it is assigned and filled there once per view creation.
     */
    CustomTextView txt_about;

 /**
  * Set only in onAttach. Because of the cast there, this fragment can only be hosted by
  * MainDashboard.
  */
 private MainDashboard mActivity;

    /**
     * The fragment framework needs a public no-argument constructor so it can re-instantiate the
     * fragment after a configuration change or process restart.
     */
    public AboutUs() {
        // Required empty public constructor
    }

    /**
     * Adds nothing beyond the superclass; no arguments or saved state are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself. Passing true would attach it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host type throws ClassCastException here, at attach time, before any view is
        // built.
        mActivity=(MainDashboard)context;
    }
    /**
     * Returns the stored host instead of calling getActivity(), so callers get the MainDashboard
     * type without a cast. It returns null before onAttach.
     */
    private MainDashboard getFragmentActivity(){
        return  mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Searches the whole activity hierarchy rather than the view passed in, so txt_about must
        // be unique across the activity's layout.
        txt_about = getFragmentActivity().findViewById(R.id.txt_about);
        // The markup is parsed into styled text on every view creation. The wording lives only in
        // this string, so changing the displayed copy means editing it here.
        txt_about.setText(Html.fromHtml("<html><body><p><b>Who are we?</b></br>" +
                "  By installing Just Cash Pro one can become a millionaire. It is an Android Application which you can find it on Google Play store. You can earn money by referring Just Cash Pro to your friend. They have to complete a challenge and you will be immediately benefitted by earning your reward. This platform is the best resource of utilizing networking business and get maximum profit out of it. Networking is also implemented in our systems to make you earn up to 20 levels. " +
                "</br>" +
                "  </p>" +
                "<ul>" +
                "  <li> Earn up to 20 levels with our networking systems " +
                " </li> " +
                " <li>You can earn money by referring Just Cash Pro to your friends " +
                " </li> " +
                " <li>You can withdraw your earned money in your bank/ paypal Account or you can recharge your phone. " +
                " </li> " +
                " <li>You can make international networking through our networking system (Just Cash Pro). " +
                "</li>" +
                "</ul>" +
                "<p>" +
                "<b>How to earn ?</b>" +
                "</p>" +
                "" +
                "<ul>" +
                "  <li>" +
                "    Install Just Cash Pro from Google play store " +
                " </li> " +
                " <ul>" +
                "    <li>Just few easy steps to install Just Cash Pro from the play store and start working right away</li> " +
                " </ul> " +
                " <li>You need to refer this App to your friends</li> " +
                " <ul>" +
                "    <li>We welcome you to join our network with small amount of entry fee. To become a millionaire you need to refer Just Cash Pro " +
                " App to your friends and they need to complete the challenge as same way you did. You will be benefitted immediately after your friend completes the challenge. You will be given a UNIQUE REFERENCE ID through which you will make your friends join in your network. You can also promote your referral link through any of the social media to enhance your network.</li> " +
                " </ul> " +
                " <li>You can earn up to 20 levels by joining our Network</li> " +
                " <ul>" +
                "    <li>If you are able to refer this App to your friend and if he is able to complete the challenge you will be benefitted immediately along with your 19 uplines." +
                "</li> " +
                " </ul>" +
                "</ul>" +

                "</body></html>"));

    }
}
