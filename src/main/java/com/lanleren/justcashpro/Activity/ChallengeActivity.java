/*
 * Shows a list of apps the user is asked to install, marks each by whether it is already installed
 * and recorded locally, and reports completion to the server once every listed app counts as done.
 * onCreate wires the views, a bundled audio clip whose seek bar only the play button drives, and a
 * broadcast receiver, then loads the list either at once or after the welcome dialog has been
 * accepted. getData fills the shared list and adapter and calls sendRequestToServer when nothing
 * remains. UpdateReceiver updates the same list and counter from "my_action" broadcasts, and
 * onDestroy unregisters it and releases the player.
 */
package com.lanleren.justcashpro.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.Challenge;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.ChallengeAdapter;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.IpGetter;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeActivity extends AppCompatActivity{

    ImageView iv_refresh;
    CustomTextView txt_title;
    CustomTextView txt_remaining;
    ListView listView;
    ImageView iv_sponsor;
    ImageView iv_play;
    CustomTextView txt_timer;
    SeekBar seekBar;

    RelativeLayout rl_challenges;
    LinearLayout ll_challengeComplete;
    Button btn_next;

    /**
     * Shared by getData (which fills it), the item click handler (which indexes it by list
     * position) and UpdateReceiver (which changes statuses in place).
     */
    List<Challenge> list = new ArrayList<>();
    /**
     * Stays null until getData has parsed a full response, which is why UpdateReceiver checks it
     * before touching the list.
     */
    ChallengeAdapter adapter = null;

    SQLiteDb sqLiteDb;
    SessionManager session;

    UpdateReceiver updateReceiver = null;
    MediaPlayer mediaPlayer;

    /**
     * Clip length in milliseconds, read once in onCreate; it is also the seek bar maximum, so
     * progress and position share one scale.
     */
    int finalTime = 0;
    int timeElapsed = 0;
    /**
     * Preformatted total length, appended after every elapsed value so it is not recomputed on
     * each tick.
     */
    String timer = "";
    /**
     * Created on the activity's thread, so the seek bar runnable posted to it runs on the UI
     * thread and may touch views.
     */
    Handler durationHandler = new Handler();

    /**
     * Ticks every 100 ms while audio plays; the play button starts it, and pause, completion and
     * onDestroy remove it so it never outlives playback.
     */
    Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(timeElapsed);
            // finalTime - timeRemaining below equals timeElapsed, so the label shows the current
            // position.
            double timeRemaining = finalTime - timeElapsed;

            // Whole minutes plus leftover seconds, unpadded: at 65,000 ms it gives 1 minute and 65
            // - 60 = 5 seconds, shown as "1:5".
            String elapsed = String.format(Locale.ENGLISH, "%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)),
                    TimeUnit.MILLISECONDS.toSeconds((long) (finalTime - timeRemaining)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)))
            );
            txt_timer.setText(elapsed+" / "+timer);
            // Reschedules itself; only removeCallbacks stops the loop.
            durationHandler.postDelayed(this, 100);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        sqLiteDb = new SQLiteDb(this);
        session = new SessionManager(this);

        iv_refresh = findViewById(R.id.iv_refresh);
        txt_title = findViewById(R.id.txt_title);
        txt_remaining = findViewById(R.id.txt_remaining);
        listView = findViewById(R.id.listView);
        iv_sponsor = findViewById(R.id.iv_sponsor);
        iv_play = findViewById(R.id.iv_play);
        txt_timer = findViewById(R.id.txt_timer);
        seekBar = findViewById(R.id.seekBar);
        // With setClickable(false) and the touch listener below consuming every event, the user
        // cannot drag the bar; only code sets its progress.
        seekBar.setClickable(false);

        // MediaPlayer.create returns a prepared player, so getDuration is valid on the next line.
        mediaPlayer = MediaPlayer.create(this, R.raw.audio);
        finalTime = mediaPlayer.getDuration();
        seekBar.setMax(finalTime);
        // Same minutes:seconds split as the runnable; a 125,000 ms clip gives 2 and 125 - 120 = 5,
        // so "2:5".
        timer = String.format(Locale.ENGLISH, "%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime))
        );
        txt_timer.setText("00:00 / "+timer);

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles play and pause; pausing also removes the tick so the label
                // freezes at the paused position.
                if(mediaPlayer.isPlaying()){
                    iv_play.setImageResource(R.drawable.play);
                    mediaPlayer.pause();
                    durationHandler.removeCallbacks(updateSeekBarTime);
                }
                else{
                    // Progress is synced right away so the bar does not lag the first 100 ms tick.
                    mediaPlayer.start();
                    timeElapsed = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(timeElapsed);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    iv_play.setImageResource(R.drawable.pause);
                }
            }
        });

        rl_challenges = findViewById(R.id.rl_challenges);
        ll_challengeComplete = findViewById(R.id.ll_challengeComplete);
        btn_next = findViewById(R.id.btn_next);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because the adapter is built from this same list.
                Challenge challenge = list.get(position);
                Intent intent = new Intent(ChallengeActivity.this, AppDetailsActivity.class);
                // The bundle carries the challenge fields plus its status, which is -1 or the
                // locally stored value chosen in getData.
                intent.putExtra("type", 1);
                Bundle bundle = new Bundle();
                bundle.putString("id", challenge.getId());
                bundle.putString("title", challenge.getTitle());
                bundle.putString("liner", challenge.getLiner());
                bundle.putString("link", challenge.getUrl());
                bundle.putString("logo", challenge.getLogo());
                bundle.putString("points", challenge.getPoints());
                bundle.putInt("status", challenge.getStatus());
                bundle.putString("pkgName", challenge.getPkgname());
                bundle.putString("banner", challenge.getBanner());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        // btn_next sits in the completion layout that UpdateReceiver reveals on state 2.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChallengeActivity.this, MainDashboard.class));
                finish();
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resubmits only when completion was already recorded or no app remains; e.g. 5
                // listed and 5 complete gives 0 and sends, while 5 and 3 gives 2 and the tap does
                // nothing.
                if(session.getChallengeComplete()){
                    sendRequestToServer();
                }
                else{
                    int count = session.getKeySize()-sqLiteDb.getChallengeAppCountComplete();
                    if(count <= 0){
                        sendRequestToServer();
                    }
                }
            }
        });
        // Registered here and unregistered in onDestroy, so broadcasts reach the activity only
        // while it exists.
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("my_action");
        registerReceiver(updateReceiver, intentFilter);

        // The welcome flag persists in the session, so the dialog appears until it is accepted
        // once, and loading waits for it.
        if(session.getWelcome()){
            getData();
        }
        else{
            showWelcomeDialog();
        }

        // Rewinds and pauses instead of stopping, so the next play tap can call start again
        // without preparing the player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                txt_timer.setText("00:00 / "+timer);
                iv_play.setImageResource(R.drawable.play);
                durationHandler.removeCallbacks(updateSeekBarTime);
            }
        });

        // Builds a fresh non-cancelable dialog on each tap, filled with the sponsor id, name and
        // underlined mobile from the session.
        iv_sponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View promptView = LayoutInflater.from(ChallengeActivity.this).inflate(R.layout.dialog_sponsor, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(ChallengeActivity.this);
                alert.setView(promptView);

                TextView txt_id = promptView.findViewById(R.id.txt_id);
                TextView txt_name = promptView.findViewById(R.id.txt_name);
                TextView txt_mobile = promptView.findViewById(R.id.txt_mobile);

                txt_id.setText(Html.fromHtml("Id : "+session.getKeySId()));
                txt_name.setText(Html.fromHtml("Name : "+session.getKeySName()));
                txt_mobile.setText(Html.fromHtml("Mobile : <u>"+session.getKeySMobile()+"</u>"));

                LinearLayout ll_dial = promptView.findViewById(R.id.ll_dial);
                ll_dial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL needs CALL_PHONE; without that permission only a toast is
                        // shown and no call starts.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+session.getKeySMobile()));
                        if (ActivityCompat.checkSelfPermission(ChallengeActivity.this, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(ChallengeActivity.this, "Please give permission first...", Toast.LENGTH_LONG).show();
                        }
                        else{
                            startActivity(callIntent);
                        }
                    }
                });
                // Not cancelable, so the OK button is the only way to dismiss it.
                final AlertDialog alertDialog = alert.create();
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Not cancelable, so the only way on is OK, which saves the welcome flag before loading data
     * so later launches skip this dialog.
     */
    private void showWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Welcome");
        builder.setCancelable(false);
        builder.setMessage("    You are welcome to meet with the JustCashPro challenge....\n\n    " +
                "You are required to download the given apps and qualify for a fringe benefit of Challenge completion" +
                " which will shown as your Income within 48 hours once we validate if the challenges has been done as required.");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        session.setKeyWelcome(true);
                        getData();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getSignUpData() {
        final ProgressDialog dialog = new ProgressDialog(ChallengeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://service.example/signUp_fee.aspx", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    dialog.cancel();
                    if(response.getString("Status").equalsIgnoreCase("1")){
                        JSONObject json = response.getJSONArray("Amnt").getJSONObject(0);
                        String signUp = "Your Income on Signup: Rs. "+json.getString("SignUp_Amnt");
                        txt_title.setText(signUp);
                        getData();
                    }
                    else{
                        Toast.makeText(ChallengeActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
                dialog.cancel();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "signup_req");
    }

    /**
     * Fetches the challenge list for the session's user id behind a non-cancelable progress dialog
     * that every response path cancels.
     */
    private void getData() {
        final ProgressDialog dialog = new ProgressDialog(ChallengeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Uri builtUri = Uri.parse("https://service.example/chalengeList.aspx").buildUpon().
                appendQueryParameter("mobileno", session.getKeyUserid()).build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new
                Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("challenge");
                    // The server's challenge count becomes the total that every remaining-apps
                    // calculation subtracts from.
                    session.setKeySize(jsonArray.length());
                    // Builds an SQL list such as ('a', 'b'); sqlEscapeString quotes each package
                    // name and doubles any quote inside it.
                    StringBuilder packages = new StringBuilder();
                    packages.append("(");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if(i == 0){
                            packages.append(DatabaseUtils.sqlEscapeString(jsonObject.getString("Pkgname")));
                        }
                        else{
                            packages.append(", ").append(DatabaseUtils.sqlEscapeString(jsonObject.getString("Pkgname")));
                        }
                        // An app installed on the device but absent from the local database gets
                        // status -1; any other app takes its status from the database.
                        Boolean result = isPackageExisted(jsonObject.getString("Pkgname"));
                        int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));
                        if(result && res == 0){
                            list.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"),
                                    jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), -1));
                        }
                        else{
                            int status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                            list.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"),
                                    jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                        }
                    }
                    // The list, including its parentheses, is passed to
                    // sqLiteDb.deleteWithPackages.
                    packages.append(")");
                    if(packages.length() > 0){
                        sqLiteDb.deleteWithPackages(packages.toString());
                    }

                    // The adapter is set only after the whole array parsed; if a key is missing,
                    // the catch runs and no adapter is set.
                    adapter = new ChallengeAdapter(ChallengeActivity.this, list);
                    listView.setAdapter(adapter);
                    dialog.cancel();
                    
                    // Remaining equals server count minus locally completed count; with 4 listed
                    // and 1 complete it shows "You have to install 3 of 5 apps."
                    int count = session.getKeySize()-sqLiteDb.getChallengeAppCountComplete();
                    if(count > 0){
                        txt_remaining.setText("You have to install "+count+" of "+(session.getKeySize()+1)+" apps.");
                    }
                    else{
                        txt_remaining.setText("Thank you for installing the apps.");
                        // When nothing remains, completion is reported at once without waiting for
                        // a refresh tap.
                        sendRequestToServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                    Toast.makeText(ChallengeActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_challenge");
    }

    /**
     * Scans every installed application (flags 0) for an exact package name match and stops at the
     * first hit; getData calls it once per challenge, so each call queries the package manager
     * again.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean result = false;
        PackageManager pm=getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sends the user id and the device IP; only Status "1" counts as success, and a failed status,
     * a parse error or a network error each show the same toast and leave the user here.
     */
    private void sendRequestToServer() {
        final ProgressDialog dialog = new ProgressDialog(ChallengeActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        String ipAddress = IpGetter.getIpAddress(ChallengeActivity.this);
        session = new SessionManager(ChallengeActivity.this);
        Uri builtUri = Uri.parse("https://service.example/challenge_complete.aspx").buildUpon().
                appendQueryParameter("MobileNo",session.getKeyUserid()).appendQueryParameter("IPAdd",ipAddress).build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new
                Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("Status").equalsIgnoreCase("1")){
                        // Local records are cleared and the completion flag set before leaving, so
                        // a later refresh tap resubmits directly via the flag.
                        sqLiteDb.deleteAll();
                        session.setKeyChallengeComplete(true);
                        dialog.cancel();
                        startActivity(new Intent(ChallengeActivity.this,MainDashboard.class));
                        finish();
                    }
                    else{
                        dialog.cancel();
                        Toast.makeText(ChallengeActivity.this, "Unable to reach our server", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                    Toast.makeText(ChallengeActivity.this, "Unable to reach our server", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                Toast.makeText(ChallengeActivity.this, "Unable to reach our server", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Handles "my_action" broadcasts: state 1 marks one package installed and recounts, state 2
     * shows the completion layout, and a missing state defaults to 0 and is ignored.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getIntExtra("state",0) == 1){
                //install
                if(adapter != null){
                    String pkgName = intent.getStringExtra("pkgName");
                    // Only the first challenge with a matching package is set to status 2; the
                    // object is changed in place and then the adapter redraws.
                    for(int i=0;i<list.size();i++){
                        Challenge challenge = list.get(i);
                        if(challenge.getPkgname().equals(pkgName)){
                            challenge.setStatus(2);
                            list.set(i,challenge);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                //check count
                int count = session.getKeySize()-sqLiteDb.getChallengeAppCountComplete();
                // Unlike getData, reaching zero here only changes the text and does not contact
                // the server.
                if(count > 0){
                    txt_remaining.setText("You have to install "+count+" of "+(session.getKeySize()+1)+" apps.");
                }
                else{
                    txt_remaining.setText("Thank you for installing the apps.");
                }
            }
            else if(intent.getIntExtra("state",0) == 2){
                //all done
                rl_challenges.setVisibility(View.GONE);
                // Hiding the list and showing the completion layout exposes btn_next, which leads
                // to the dashboard.
                ll_challengeComplete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The tick is removed before release so the runnable cannot call getCurrentPosition on a
     * released player.
     */
    @Override
    protected void onDestroy() {
        if(updateReceiver != null){
            unregisterReceiver(updateReceiver);
        }
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
        super.onDestroy();
    }
}
