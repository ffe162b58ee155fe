/*
 * Shows one of two fixed text pages, chosen by the integer extra "which". The value 0, or a
 * missing extra, gives the About page, and any other value gives the Support page. Both bodies are
 * HTML strings rendered through Html.fromHtml into a CustomTextView. They sit under a toolbar
 * whose up arrow closes the activity.
 */
package com.lanleren.justcashpro.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;

public class MiscActivity extends AppCompatActivity {
	CustomTextView txt_head,txt_content;
	/**
	 * Defaults to 0 when the extra is absent, so About is the fallback page.
	 */
	int which;
	Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misc);
		which=getIntent().getIntExtra("which",0);
		txt_head=findViewById(R.id.txt_head);
		txt_content=findViewById(R.id.txt_content);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because setSupportActionBar was just given the
		// layout's toolbar; this call shows the up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Only an exact 0 selects About. For example, which=1 or which=-5 both fall to the Support
		// branch.
		if(which==0)
		{
			txt_head.setText("ABOUT");
			
			// The concatenated pieces form one HTML string; fromHtml turns its paragraphs, bold
			// headings and list items into styled text.
			txt_content.setText(Html.fromHtml("<html><body><p><b>Who are we?</b></br> "+" By installing Just Cash Pro one can become a millionaire. It is an Android Application which you can find it on Google Play store. You can earn money by referring Just Cash Pro to your friend. They have to complete a challenge and you will be immediately benefitted by earning your reward. This platform is the best resource of utilizing networking business and get maximum profit out of it. Networking is also implemented in our systems to make you earn up to 20 levels. </br>  </p><ul>  <li> Earn up to 20 levels with our networking systems  </li> "+" <li>You can earn money by referring Just Cash Pro to your friends  </li>  <li>You can withdraw your earned money in your bank/ paypal Account or you can recharge your phone.  </li>  <li>You can make international networking through our networking system (Just Cash Pro). </li></ul><p><b>How to earn ?</b></p><ul>  <li>    Install Just Cash Pro from Google play store "+ " </li>  <ul>    <li>Just few easy steps to install Just Cash Pro from the play store and start working right away</li>  </ul> "+" <li>You need to refer this App to your friends</li> "+" <ul>    <li>We welcome you to join our network with small amount of entry fee. To become a millionaire you need to refer Just Cash Pro  App to your friends and they need to complete the challenge as same way you did. You will be benefitted immediately after your friend completes the challenge. You will be given a UNIQUE REFERENCE ID through which you will make your friends join in your network. You can also promote your referral link through any of the social media to enhance your network.</li>  </ul> "+""+" <li>You can earn up to 20 levels by joining our Network</li> "+""+" <ul>    <li>If you are able to refer this App to your friend and if he is able to complete the challenge you will be benefitted immediately along with your 19 uplines.</li>  </ul></ul></body></html>"));
		}else
		{
			txt_head.setText("SUPPORT");

			// The non-breaking space entities give each paragraph a visible first-line indent,
			// because fromHtml collapses ordinary leading whitespace.
			txt_content.setText(Html.fromHtml(
					"<p>"
							+"    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCashPro associates without paying anything. We offer this joining to you absolutely free without taking"
							+"    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person."
							+ "</p>"
							+"<p>" +
							"    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;If you ever face any hurdle in downloading the JustCashPro app or facing the challenge or if there is any problem in receiving your cash rewards, you can"
							+"    contact our customer care unit for further assistance."
							+"</p>"
							+"<p>Customer Care: +91 9000000001<br><br>"
							+"Support (24×7): + 91 9000000002 / 9000000003<br><br>"
							+"What's App No: +91 9000000001<br><br>"
							+"Support Email Id: support@helpdesk.example"
							+"</p>"));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id reported by the up arrow enabled in onCreate.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
	    // super is called even after finish, so for the up arrow the returned value comes from the
	    // superclass, not an explicit true.
	    return super.onOptionsItemSelected(item);
	}
}
