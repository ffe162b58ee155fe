/*
 * Checks the dashboard's motivational lists, the about, terms and support texts, and the recharge
 * screen. Every test starts as a pro user logged in to a fresh BackendStub. Screens are opened
 * through the navigation drawer's menu, and each helper then waits for the wanted view, because
 * content appears after the click returns, sometimes only after the server answers. The audio
 * tests watch MediaPlayer creation through ShadowMediaPlayer and register media info for the
 * download path, so the emulated player knows the file.
 */
package com.lanleren.justcashpro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.ImageViewerActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Motivational media, the About/Terms/Support texts and the recharge screens: from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private MainDashboard dash;

    @Before
    public void setUp() {
        Host.startBackend();
        dash = Host.proDashboard();
    }

    private static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    private View open(int item, int view) {
        ((NavigationView) dash.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Host.idleUntil(() -> dash.findViewById(view) != null);
        return dash.findViewById(view);
    }

    private RecyclerView motivational(int list) {
        RecyclerView rv = (RecyclerView) open(R.id.motivational, list);
        // More than one child means the list has been filled, since each list is expected to hold
        // two rows.
        Host.idleUntil(() -> rv.getChildCount() > 1);
        return rv;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reads only the rows laid out now, not the adapter's count, so every row must fit on
        // screen.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(str(rv.getChildAt(i).findViewById(R.id.txt_title)));
        return out;
    }

    @Test
    public void motivationalRowsPosterAndVideo() {
        RecyclerView posters = motivational(R.id.poster_recycler);
        // These lists get no wait of their own: the test expects them to be filled along with the
        // posters.
        RecyclerView audio = dash.findViewById(R.id.audio_recycler);
        RecyclerView video = dash.findViewById(R.id.video_recycler);
        assertEquals(Arrays.asList("Dream Big", "Never Give Up"), titles(posters));
        assertEquals(Arrays.asList("Morning Boost", "Stay Focused"), titles(audio));
        assertEquals(Arrays.asList("Start Today", "Small Steps"), titles(video));
        // Posters show no play icon and videos do.
        assertEquals(View.GONE, posters.getChildAt(0).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, video.getChildAt(0).findViewById(R.id.iv_play).getVisibility());

        posters.getChildAt(1).performClick();
        ImageViewerActivity viewer = Host.follow(ImageViewerActivity.class);
        assertEquals("Never Give Up", viewer.getSupportActionBar().getTitle());
        // The viewer is given the file's full address, built on the BackendStub's base URL.
        assertEquals(Host.backend.baseUrl() + "/files/logo.png", viewer.getIntent().getStringExtra("fileUrl"));

        video.getChildAt(1).performClick();
        // Videos open outside the app through a view intent, so the raw intent is taken instead of
        // follow, which needs an activity class.
        Intent browse = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://video.example/small-steps", browse.getDataString());
        video.getChildAt(0).performClick();   // a link the server gave without its scheme
        // A link without a scheme is expected to come out with http, not https, in front.
        assertEquals("http://video.example/start-today", Host.nextStarted().getDataString());
    }

    @Test
    public void audioAsksPermissionThenDownloadsPlaysAndIsReleasedOnClosing() {
        // A one-slot array so the lambda can store the player, which a plain local variable
        // couldn't be assigned from inside it.
        MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> made[0] = mp);
        RecyclerView audio = motivational(R.id.audio_recycler);
        // The storage permission isn't granted yet, so the first click only requests it.
        audio.getChildAt(0).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(dash).getLastRequestedPermission().requestedPermissions);

        // With the grant in place, the next click goes on to download.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory() + "/.Temp/.audio/justcash.mp3");
        // Without media info for this path, the shadow player wouldn't know the file; 90000 ms is
        // 90 seconds, shown by the timer as 1:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        audio.getChildAt(1).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertTrue(str(player.findViewById(R.id.txt_timer)).endsWith(" / 1:30"));
        // The saved file is expected to match the length of the test resource the server sends.
        assertEquals(new File(getClass().getResource("/files/motivation.wav").getPath()).length(), file.length());
        // Cancelling is the user closing the player, which should release it and stop its timer
        // updates.
        player.cancel();
        // One second of looper time lets any pending release or timer tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // END is the state a MediaPlayer reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made[0]).getState());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());   // its updater stopped
    }

    @Test
    public void audioDownloadFailureSaysSo() {
        RecyclerView audio = motivational(R.id.audio_recycler);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the server stopped the download fails, so a toast and no player are expected.
        Host.backend.stop();
        audio.getChildAt(0).performClick();
        String expected = dash.getString(R.string.unable_to_download_audio);
        Host.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aboutTermsSupportTexts() {
        // Each text is opened by its own drawer item and checked by a distinctive part of it.
        assertTrue(str(open(R.id.about, R.id.txt_about)).startsWith("Who are we?"));
        assertTrue(str(open(R.id.terms, R.id.txt_terms)).contains("Disclosure to Law Enforcement:"));
        assertTrue(str(open(R.id.support, R.id.txt_support)).contains("Customer Care: +91 9000000001"));
    }

    private RechargeActivity recharge() {
        // The dashboard's main screen may not have its recharge button yet, so this waits for it.
        Host.idleUntil(() -> dash.findViewById(R.id.btn_recharge) != null);
        dash.findViewById(R.id.btn_recharge).performClick();
        return Host.follow(RechargeActivity.class);
    }

    /** Opens the tab's operator picker and picks the one at pick; returns the names it listed. */
    private static List<String> operators(RechargeActivity r, int tab, int pick) {
        ((TabLayout) r.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The provider row belongs to the tab's content, which appears only after the tab is
        // selected.
        Host.idleUntil(() -> r.findViewById(R.id.ll_provider) != null);
        r.findViewById(R.id.ll_provider).performClick();
        // The operator picker is an AlertDialog with a list, whose items are read from its
        // adapter.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        // performItemClick with a null view still reaches the item click listener with that
        // position.
        list.performItemClick(null, pick, pick);
        // A condition that always holds makes idleUntil idle the looper exactly once.
        Host.idleUntil(() -> true);
        return names;
    }

    @Test
    public void rechargeTabsListTheirOwnOperators() {
        RechargeActivity r = recharge();
        // Tab 1 lists four operators, and picking position 3 should put the last one in the
        // provider field.
        assertEquals(Arrays.asList("DTH Operator A", "DTH Operator B", "DTH Operator C", "DTH Operator D"), operators(r, 1, 3));
        assertEquals("DTH Operator D", str(r.findViewById(R.id.tv_provider)));
        assertEquals(Arrays.asList("Gas Distributor A", "Gas Distributor B", "Gas Distributor C"), operators(r, 3, 0));
        assertEquals("Gas Distributor A", str(r.findViewById(R.id.tv_provider)));
        ((TabLayout) r.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 has no provider row, only a notice in its container.
        Host.idleUntil(() -> r.findViewById(R.id.ll_provider) == null);
        assertEquals("Electricity bill payment is coming soon.", str(((ViewGroup) r.findViewById(R.id.container)).getChildAt(0)));
    }
}
