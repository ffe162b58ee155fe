/*
 * Shows a non-cancellable confirmation box whose text and target package come from the launching
 * Intent extras "message" and "pckName". Confirming looks up that package's launch intent. If one
 * exists, it records status 3 for the package in the SQLite helper, starts TimerService and then
 * opens the app. Either button finishes this activity.
 */
package com.lanleren.justcashpro.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.TimerService;

public class Dialog extends Activity {
	SQLiteDb db;
	String message,pckName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message=getIntent().getStringExtra("message");
		pckName=getIntent().getStringExtra("pckName");
		db = new SQLiteDb(this);
		dialog(message,pckName);
	}
	public void dialog(String message, final String pckName){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("JustCashPro");
		builder.setMessage(message);
		// Back presses and outside touches do not dismiss the box, so the activity ends only
		// through one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // Launch the selected app and start the timer service
			    Intent launchIntent = Dialog.this.getPackageManager().getLaunchIntentForPackage(pckName);
			    // getLaunchIntentForPackage returns null when the package has no launchable
			    // activity, for example when it is not installed. In that case nothing is
			    // recorded, no service starts, and the activity just closes.
			    if (launchIntent != null) {
			    	db.updateStatus(pckName, 3);
			    	dialog.cancel();
			    	Intent i=new Intent(Dialog.this,TimerService.class);
			    	Dialog.this.startService(i);
			    	Dialog.this.startActivity(launchIntent);
			    }
			    Dialog.this.finish();
			}
		});
		
		
	
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {
					 dialog.cancel();
					 Dialog.this.finish();
			  }
		  });
	
		AlertDialog alert = builder.create();
		alert.show();
	}

}
