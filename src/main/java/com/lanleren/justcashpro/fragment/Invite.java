/*
 * Shows a fixed HTML explanation of the referral scheme and an Invite button that shares a text
 * message ending with the user's referral id. The host must be MainDashboard. onViewCreated
 * creates a session, loads the custom font, finds both views through the activity, sets their text
 * and wires the click. The referral id is read when the button is clicked, not when the view is
 * built, so it reflects the session at the moment of sharing.
 */
package com.lanleren.justcashpro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SessionManager;

public class Invite extends Fragment {


    /**
     * Filled from htmlText in onViewCreated.
     */
    CustomTextView txt_invite;
    /**
     * A text view used as the Invite button; its id in the layout is btn_click.
     */
    CustomTextView btn_share;
    /**
     * A new SessionManager is built on each view creation. The other fragments take the shared one
     * from MyApplication.
     */
    SessionManager session;
  /**
   * Set in onAttach. The cast there means any other host throws ClassCastException.
   */
  private MainDashboard mActivity;

    public Invite() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager attaches the returned view.
       return inflater.inflate(R.layout.fragment_invite, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity=(MainDashboard)context;
    }

    private MainDashboard getFragmentActivity(){
        return  mActivity;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built from the current activity; it supplies the referral id when the button is clicked.
        session = new SessionManager(getActivity());
        // The font asset is loaded on every view creation and applied only to the button.
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(),
                "font.otf");
        // Both lookups search the activity hierarchy, so these ids must be unique there.
        txt_invite = getFragmentActivity().findViewById(R.id.txt_invite);
        btn_share = getFragmentActivity().findViewById(R.id.btn_click);
        // htmlText is an instance field initialised at construction, so it is already set when
        // this runs.
        txt_invite.setText(Html.fromHtml(htmlText));
        btn_share.setTypeface(customFont);
        // The bold tag becomes a styled span; the typeface set above still applies.
        btn_share.setText(Html.fromHtml("<b>Invite</b>"));

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a referral id stored after the view was built is still
                // used.
                String userId = session.getKeyReferId();


                // ACTION_SEND with text/plain makes every app that accepts plain text appear in
                // the chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSubject = "Hey! checkout this new app.";
                String shareBody = "Hey! Check out JustCashPro, an awesome app that lets you earn unlimited cash for free! " +
                        "It worked great for me! Try it now by clicking here http://short.example/invite\n\nReferrer Id : ";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                // The id is appended after the trailing "Referrer Id : " label, so the message
                // ends with it. A null id becomes the literal text "null" through string
                // concatenation.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + userId);
                // createChooser shows the picker every time with the title "Share using", instead
                // of reusing a remembered default app.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
    }

    /**
     * Runs of &nbsp; create the visible indents, because HTML collapses ordinary spaces. Each item
     * is its own paragraph, so every line breaks separately.
     */
    String htmlText = "<p>" +
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCashPro associates without paying anything. We offer this joining to you absolutely free without taking" +
            "    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person.</p>" +
            "<p>    Features of our JustCashPro App:-</p>" +
            "<p>    &#9658; You can earn money by referring JustCashPro to your friends</p>" +
            "<p>    &#9658; You can also earn money when your friend refers this app to someone else.</p>" +
            "<p>    &#9658; JustCashPro is a networking App, You can earn unlimited money through our app by referring it to your unlimited friends. You are only required to complete" +
                    "    the installation process after downloading the App and you will be entitled for the money which will be transferred to you immediately.</p>" +
            "<p>    &#9658; Our Business model is based on the networking which is one of the most promising model of earning money. You can be free from the tension of getting" +
                    "    cheated in the networking business as we are not asking for any joining fee from our members rather we are only rewarding money on each and every" +
                    "    installation in your down line. You are only required to do the installation process completely and thoroughly and make sure that everybody in your down" +
                    "    line completes this process and you will be immediately entitled for the money.</p>" +
            "<p>    &#9658; You are free to add as many direct referrals as you can. There is no limit on adding your direct referrals. Similarly with your down lines, they can also" +
                    "    add as many direct referrals as they can and earn direct income through them.</p>" +
            "<p>    &#9658; You need to follow a process for successful installation of JustCashPro…</p>" +
            "<p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Install JustCashPro mobile app in your phone.</p><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Open the application in your phone.</p><p>    " +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Signup the application.</p><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Your sponsor’s Referral I.D need to be added there.</p><p>    " +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Undergo the contest.</p><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Install all the given apps in the contest.</p><p>    " +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Keep the installed apps opened for one minute.</p><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Follow the procedure step by step.</p><p>" +
                    "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o You will be eligible to use your N/W System after all the installations.</p><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Go to the Menu and send invites to your friends from there.</p>" +
                    "<p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o You can use the templates given in the application and share it on the social media to invite your friends.</p><p>    " +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o As your friend accept your invite and complete the contest you will get the instant money for the same.</p><p>    " +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Your friend needs to open the installed apps for one minute then only you will be entitled for the money.</p>";
}
