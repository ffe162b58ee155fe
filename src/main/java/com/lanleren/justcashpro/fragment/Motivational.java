/*
 * Shows three horizontal lists (posters, audio and video) built from one server response that Gson
 * parses into MotivationalModel. Tapping a poster opens ImageViewerActivity, and tapping a video
 * hands its URL to ACTION_VIEW. Tapping an audio item stores its path, makes sure write-storage
 * permission is granted, downloads it through DownloadFile behind a horizontal progress dialog,
 * and on success plays a local file in a dialog. While audio plays, updateSeekBarTime reposts
 * itself every 100 ms on durationHandler to move the seek bar and timer until it is removed. The
 * fields tie the steps together: motivationalModel must be set before the lists are built,
 * audioFilePath before download, and mediaPlayer, seekBar, txt_timer and timer before the runnable
 * first runs.
 */
package com.lanleren.justcashpro.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Activity.ImageViewerActivity;
import com.lanleren.justcashpro.Adapters.MotivationalAdapter;
import com.lanleren.justcashpro.Listeners.RecyclerClickListener;
import com.lanleren.justcashpro.Models.MotivationalModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.DownloadFile;
import com.lanleren.justcashpro.helper.SessionManager;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Builds its screen through the two BaseFragment hooks overridden below, not through onCreateView.
 */
public class Motivational extends BaseFragment {
    /**
     * Request code checked in onRequestPermissionsResult to recognise the answer to this
     * fragment's storage request.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private ProgressDialog pDialog;
    private RecyclerView posterRecycler;
    private RecyclerView audioRecycler;
    private RecyclerView videoRecycler;
    private SessionManager session;
    /**
     * Null until the server responds; the three setUp methods and their click listeners all read
     * it.
     */
    private MotivationalModel motivationalModel;
    /**
     * Written by an audio tap and read by download(), possibly after the permission prompt
     * returns.
     */
    private String audioFilePath;
    /**
     * Kept as a field so that the result callbacks and the dialog's CANCEL button can cancel the
     * running task.
     */
    private AsyncTask<String, Integer, Integer> downloadFile;
    /**
     * A new player is created for each playback dialog; it is released when that dialog is
     * dismissed, and again in onDestroy if one exists.
     */
    private MediaPlayer mediaPlayer;
    //handler to change seekBarTime
    private Handler durationHandler = new Handler();
    //current position
    private int timeElapsed;
    //final time
    private int finalTime;
    private TextView txt_timer;
    private SeekBar seekBar;
    /**
     * Total duration, formatted once in playAudioDialog and reused on every timer refresh and
     * after completion.
     */
    private String timer;

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_motivational;
    }

    @Override
    protected void initializeViews(View view, @Nullable Bundle savedInstanceState) {
        // Calls the private one-argument overload, which only binds the three RecyclerViews.
        initializeViews(view);
        session = MyApplication.getInstance().getSessionManager();
        // Must follow the session assignment, because getData reads the user id from session.
        getData();
    }

    private void initializeViews(View view) {
        posterRecycler = view.findViewById(R.id.poster_recycler);
        audioRecycler = view.findViewById(R.id.audio_recycler);
        videoRecycler = view.findViewById(R.id.video_recycler);
    }

    private void setUpPosterRecyclerView() {
        posterRecycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.HORIZONTAL, false));
        posterRecycler.setHasFixedSize(true);
        // The third constructor argument is true only for the poster list.
        MotivationalAdapter motivationalAdapter = new MotivationalAdapter(getFragmentActivity(), motivationalModel.getPoster(), true);
        posterRecycler.setAdapter(motivationalAdapter);
        motivationalAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                Intent intent = new Intent(getFragmentActivity(), ImageViewerActivity.class);
                intent.putExtra("title", motivationalModel.getPoster().get(position).getTitle());
                intent.putExtra("fileUrl", motivationalModel.getPoster().get(position).getFilePath());
                startActivity(intent);
            }
        });
    }

    private void setUpAudioRecyclerView() {
        audioRecycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.HORIZONTAL, false));
        audioRecycler.setHasFixedSize(true);
        MotivationalAdapter motivationalAdapter = new MotivationalAdapter(getFragmentActivity(), motivationalModel.getAudio(), false);
        audioRecycler.setAdapter(motivationalAdapter);
        motivationalAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The path is stored before the permission check because, when permission is
                // missing, download() runs later from onRequestPermissionsResult.
                audioFilePath = motivationalModel.getAudio().get(position).getFilePath();
                checkPermission();
            }
        });
    }

    private void setUpVideoRecyclerView() {
        videoRecycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.HORIZONTAL, false));
        videoRecycler.setHasFixedSize(true);
        MotivationalAdapter motivationalAdapter = new MotivationalAdapter(getFragmentActivity(), motivationalModel.getVideo(), false);
        videoRecycler.setAdapter(motivationalAdapter);
        motivationalAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                Uri uri = Uri.parse(motivationalModel.getVideo().get(position).getUrl());
                if (uri.getScheme() == null) {
                    uri = Uri.parse("http://" + uri);
                }
                if (uri != null) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browse);
                }
            }
        });
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Uri builtUri = Uri.parse("https://app-server.example/motivate.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                // Gson maps the whole response onto MotivationalModel, and the model's getStatus
                // result decides what is shown.
                motivationalModel = gson.fromJson(response.toString(), MotivationalModel.class);
                if (motivationalModel != null) {
                    // Only status 1 builds the lists; all three are set up together from the same
                    // model.
                    if (motivationalModel.getStatus() == 1) {
                        setUpPosterRecyclerView();
                        setUpAudioRecyclerView();
                        setUpVideoRecyclerView();
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                }
                // Closed in both branches; the error listener closes it separately.
                progressDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "network_request");
    }

    private void checkPermission() {
        int result = ContextCompat.checkSelfPermission(getFragmentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is missing, the request is asynchronous and download() runs only from
        // the result callback; otherwise it runs at once.
        if (result != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            download();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so grantResults[0] is its answer; an empty array or a
        // denial does nothing and shows no message.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        }
    }

    private void download() {
        // Shows the dialog first. Its CANCEL handler reads downloadFile, which is assigned in the
        // next statement on the same thread, before any click can be handled.
        progress();
        downloadFile = new DownloadFile(audioFilePath, new DownloadFile.DownloadResult() {
            @Override
            public void onProgressUpdate(int progress) {
                // Progress goes straight into a bar whose maximum is 100, so values are treated as
                // percentages.
                pDialog.setProgress(progress);
            }

            @Override
            public void onSuccess() {
                Log.d("Success", "success ---->>>> play now");
                pDialog.dismiss();
                try {
                    // Cancelling after completion only marks the task cancelled; any exception is
                    // caught and printed so playback still starts.
                    downloadFile.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Plays from a fixed path under external storage, not from audioFilePath.
                playAudioDialog();
            }

            @Override
            public void onFailure() {
                Log.d("failue", "Failue ---->>>>");
                pDialog.dismiss();
                try {
                    downloadFile.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.unable_to_download_audio), Toast.LENGTH_SHORT).show();
            }
        });
        // Started with no arguments; the URL was given to the DownloadFile constructor.
        downloadFile.execute();
    }

    private void progress() {
        pDialog = new ProgressDialog(getFragmentActivity());
        pDialog.setMessage("Downloading file. Please wait...");
        // Determinate horizontal bar running from 0 to 100, fed by onProgressUpdate.
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the task with interruption allowed, then closes the dialog; the success
                // and failure callbacks are not called from here.
                downloadFile.cancel(true);
                pDialog.cancel();
            }
        });
        pDialog.show();
    }

    //play music
    private void playAudioDialog() {
        AlertDialog.Builder audioDialogBuilder = new AlertDialog.Builder(getFragmentActivity());
        LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.layout_audio_dialog, null);
        seekBar = dialog.findViewById(R.id.seekBar);
        // Touch is blocked separately below; setClickable(false) alone does not stop dragging.
        seekBar.setClickable(false);
        txt_timer = dialog.findViewById(R.id.txt_timer);
        final ImageView iv_play = dialog.findViewById(R.id.iv_play);
        audioDialogBuilder.setView(dialog);
        final AlertDialog alertDialog = audioDialogBuilder.create();
        mediaPlayer = new MediaPlayer();
        try {
            // An IOException from setDataSource or prepare is only printed, and the method carries
            // on with the same player.
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/.Temp/.audio/" + "justcash.mp3");
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Duration in milliseconds, which also becomes the seek bar's maximum so that progress
        // maps one-to-one onto playback position.
        finalTime = mediaPlayer.getDuration();
        seekBar.setMax(finalTime);
        // Minutes, then leftover seconds, with no zero padding: 125000 ms gives 2 minutes and 125
        // - 120 = 5 seconds, shown as "2:5".
        timer = String.format(Locale.ENGLISH, "%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime))
        );
        // The elapsed part starts as "00:00", but later refreshes use the unpadded form, for
        // example "0:3".
        txt_timer.setText("00:00 / " + timer);
        //block touches so the seekbar cannot be dragged
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the thumb moves only through
                // setProgress.
                return true;
            }
        });
        //start playback
        mediaPlayer.start();
        // Sets the starting position now; the first runnable tick follows 100 ms later.
        timeElapsed = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(timeElapsed);
        durationHandler.postDelayed(updateSeekBarTime, 100);
        iv_play.setImageResource(R.drawable.pause);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; pausing also removes the pending tick so the timer freezes at
                // the paused position.
                if (mediaPlayer.isPlaying()) {
                    iv_play.setImageResource(R.drawable.play);
                    //pausing media player
                    mediaPlayer.pause();
                    //stopping seekBar update time
                    durationHandler.removeCallbacks(updateSeekBarTime);
                } else {
                    //starting the mediaPlayer
                    mediaPlayer.start();
                    timeElapsed = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(timeElapsed);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    iv_play.setImageResource(R.drawable.pause);
                }
            }
        });

        // On completion it rewinds, resets the bar, text and icon, and stops ticking, then
        // dismisses the dialog, which triggers the dismiss listener that releases the player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                txt_timer.setText("00:00 / " + timer);
                iv_play.setImageResource(R.drawable.play);
                //stopping seekBar update time
                durationHandler.removeCallbacks(updateSeekBarTime);
                alertDialog.dismiss();
            }
        });

        //Dialog cancel
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled dialog is also dismissed, so the dismiss listener then runs and
                // releases the player.
                mediaPlayer.stop();
            }
        });

        //Dialog dismiss
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mediaPlayer.stop();
                mediaPlayer.release();
                durationHandler.removeCallbacks(updateSeekBarTime);
            }
        });

        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // Removes any pending tick so the runnable cannot touch the player or views after the
        // fragment is destroyed.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

//code for moving seekBar while media player plays
    Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            //set seekbar progress
            seekBar.setProgress(timeElapsed);
            //show elapsed time
            double timeRemaining = finalTime - timeElapsed;
            // finalTime minus timeRemaining equals timeElapsed: with finalTime 125000 and
            // timeElapsed 61000, timeRemaining is 64000, the difference is 61000, and the text is
            // "1:1".
            String elapsed = String.format(Locale.ENGLISH, "%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)),
                    TimeUnit.MILLISECONDS.toSeconds((long) (finalTime - timeRemaining)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)))
            );
            txt_timer.setText(elapsed + " / " + timer);
            //repeat yourself that again in 100 miliseconds
            durationHandler.postDelayed(this, 100);
        }
    };
}
