/*
 * Checks redeeming, the statement, tour booking and insurance offers, all reached from the drawer
 * of a pro user's dashboard against a fresh BackendStub. The seeded account starts at 1350. Tests
 * check both what the screen shows and the balance the BackendStub then holds, so a change that
 * only the screen shows is caught. Local refusals are read straight after the click, while answers
 * from the server are awaited through toast() or Host.idleUntil.
 */
package com.lanleren.justcashpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.TourTravelDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Redeem, statement, tour and travel booking, insurance: from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    private MainDashboard dash;

    @Before
    public void setUp() {
        Host.startBackend();
        dash = Host.proDashboard();
        // The balance text gains Rs only once the dashboard has shown its first answer, so no test
        // clicks before then.
        Host.idleUntil(() -> str(dash.findViewById(R.id.txt_balance)).contains("Rs"));
    }

    private static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    private RecyclerView open(int item, int list) {
        ((NavigationView) dash.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Waits for both the list and one row, since rows come with the server's answer.
        Host.idleUntil(() -> dash.findViewById(list) != null && ((RecyclerView) dash.findViewById(list)).getChildCount() > 0);
        return dash.findViewById(list);
    }

    private static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Only rows laid out now are read; statementNewestFirst makes the screen taller so all
        // five fit.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(str(rv.getChildAt(i).findViewById(id)));
        return out;
    }

    private static void toast(String expected) {
        Host.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String redeem(String amount) {
        ((EditText) dash.findViewById(R.id.et_redeem)).setText(amount);
        dash.findViewById(R.id.btn_submit).performClick();
        // Read at once: local checks toast during the click, but a request's toast comes later and
        // needs toast().
        return ShadowToast.getTextOfLatestToast();
    }

    private void openRedeem() {
        ((NavigationView) dash.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.redeem, 0);
        // Waits until the pending amount shows the seeded 1350, so no redeem is tried before it
        // has loaded.
        Host.idleUntil(() -> dash.findViewById(R.id.txt_pending_amount) != null
                && str(dash.findViewById(R.id.txt_pending_amount)).equals("Total Pending Amt : Rs 1350"));
    }

    @Test
    public void redeemLowersPendingAmountAndBalance() {
        openRedeem();
        // 1350 minus 800 leaves 550, both on screen and on the server.
        redeem("800");
        toast("Successfully Requested...");
        assertEquals("Total Pending Amt : Rs 550", str(dash.findViewById(R.id.txt_pending_amount)));
        assertEquals(550, Host.backend.balance(Host.SEED_MOBILE));
    }

    @Test
    public void redeemRefusals() {
        openRedeem();
        // The letter O in 5O0 makes the amount not a number.
        assertEquals(dash.getString(R.string.enter_valid_amount), redeem("5O0"));
        // 1350 minus 1150 would leave 200 and is refused, while leaving 550 is accepted, so the
        // minimum kept lies between the two.
        assertEquals(dash.getString(R.string.min_maintained), redeem("1150"));
        assertEquals(dash.getString(R.string.min_redeem), redeem("-50"));
        assertEquals("Total Pending Amt : Rs 1350", str(dash.findViewById(R.id.txt_pending_amount)));
        // None of the three refusals reached the server.
        assertEquals(1350, Host.backend.balance(Host.SEED_MOBILE));
        redeem("800");
        toast("Successfully Requested...");
        // With 550 left, even 100 is refused with you_need_1000.
        assertEquals(dash.getString(R.string.you_need_1000), redeem("100"));
        assertEquals(550, Host.backend.balance(Host.SEED_MOBILE));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void statementNewestFirst() {
        RecyclerView rv = open(R.id.transactions, R.id.recycler);
        // Newest first, so the latest entry, a 200 redeem, leads.
        assertEquals(Arrays.asList("Amt Rs. -200", "Amt Rs. 300", "Amt Rs. 750", "Amt Rs. 500"), rows(rv, R.id.tv_amount));
        assertEquals("Date : 2024-03-20", str(rv.getChildAt(0).findViewById(R.id.tv_date)));
        assertEquals("Redeem request", str(rv.getChildAt(0).findViewById(R.id.tv_remarks)));
        openRedeem();
        // A 900 redeem should add a row of -900 on top.
        redeem("900");
        toast("Successfully Requested...");
        RecyclerView again = reopened(R.id.transactions, R.id.recycler);
        assertEquals(5, again.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Amt Rs. -900", "Amt Rs. -200", "Amt Rs. 300", "Amt Rs. 750", "Amt Rs. 500"), rows(again, R.id.tv_amount));
    }

    /** A second visit through the drawer, once its answer has come (the screen's progress dialog gone). */
    private RecyclerView reopened(int item, int list) {
        RecyclerView rv = open(item, list);
        // Taken right after opening, when the latest dialog is the screen's wait dialog; once it
        // closes, the new answer has replaced the rows.
        Dialog wait = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !wait.isShowing());
        return rv;
    }

    private TourTravelDetailsActivity trip(int row) {
        // Row positions follow the first tab's list: 0 is Goa Beaches and 1 is Jaipur Day Tour.
        open(R.id.tourTravelIncome, R.id.recyclerView).getChildAt(row).performClick();
        return Host.follow(TourTravelDetailsActivity.class);
    }

    private AlertDialog bookDialog(TourTravelDetailsActivity details, int adults, int children) {
        details.findViewById(R.id.btn_click).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        travellers(d, adults, children);
        return d;
    }

    private static void travellers(AlertDialog d, int adults, int children) {
        ((Spinner) d.findViewById(R.id.spinner_adults)).setSelection(adults);
        ((Spinner) d.findViewById(R.id.spinner_children)).setSelection(children);
        // One idle lets the spinners' posted selection callbacks run, so the total is updated.
        Host.idleUntil(() -> true);
    }

    private static void pickDate(AlertDialog d) {
        d.findViewById(R.id.tv_pick_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the chosen date is written back into the booking dialog.
        Host.idleUntil(() -> str(d.findViewById(R.id.tv_pick_date)).length() > 0);
    }

    @Test
    public void bookTripOnCredit() {
        TourTravelDetailsActivity details = trip(1);
        assertEquals("Jaipur Day Tour", str(details.findViewById(R.id.txt_title)));
        AlertDialog d = bookDialog(details, 1, 0);
        pickDate(d);
        ((RadioButton) d.findViewById(R.id.rb_credit_method)).setChecked(true);
        d.findViewById(R.id.btn_book).performClick();
        toast("Successfully Booked..");
        // One adult takes the credit from 1350 to 550, so this trip costs 800.
        assertEquals(550, Host.backend.balance(Host.SEED_MOBILE));
        // A successful booking closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void tripListsByTab() {
        RecyclerView rv = open(R.id.tourTravelIncome, R.id.recyclerView);
        assertEquals(Arrays.asList("Goa Beaches", "Jaipur Day Tour"), rows(rv, R.id.txt_title));
        assertEquals("Book Now", str(rv.getChildAt(0).findViewById(R.id.txt_status)));
        ((TabLayout) dash.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Waits until the second tab's rows replace the first tab's in the same RecyclerView.
        Host.idleUntil(() -> str(rv.getChildAt(0).findViewById(R.id.txt_title)).equals("Dubai Getaway"));
        assertEquals(Arrays.asList("Dubai Getaway", "Bangkok and Pattaya"), rows(rv, R.id.txt_title));
        rv.getChildAt(1).performClick();
        assertEquals("Bangkok and Pattaya", str(Host.follow(TourTravelDetailsActivity.class).findViewById(R.id.txt_title)));
    }

    @Test
    public void bookingRefusalsTotalAndShortCredit() {
        TourTravelDetailsActivity details = trip(0);
        // Position 0 in both spinners, so the first book click is refused for lack of travellers.
        AlertDialog d = bookDialog(details, 0, 0);
        View book = d.findViewById(R.id.btn_book);
        book.performClick();
        assertEquals(details.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        travellers(d, 2, 3);
        // 2 adults and 3 children give 17500; with 1 adult at 5000 below, that fits 5000 per adult
        // and 2500 per child.
        assertEquals("17500", str(d.findViewById(R.id.tv_total_amount)));
        travellers(d, 1, 0);
        assertEquals("5000", str(d.findViewById(R.id.tv_total_amount)));
        book.performClick();
        assertEquals(details.getString(R.string.select_date), ShadowToast.getTextOfLatestToast());
        pickDate(d);
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; month and day are expected without zero
        // padding.
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                str(d.findViewById(R.id.tv_pick_date)));
        book.performClick();
        assertEquals(details.getString(R.string.select_payment_method), ShadowToast.getTextOfLatestToast());
        ((RadioButton) d.findViewById(R.id.rb_credit_method)).setChecked(true);
        book.performClick();
        // 5000 is more than the 1350 credit, so the booking is refused.
        toast("Not Enough Credit..");
        assertEquals(1350, Host.backend.balance(Host.SEED_MOBILE));
        // The dialog stays open and no credit was taken.
        assertTrue(d.isShowing());
    }

    @Test
    public void insuranceOfferOpensItsLink() {
        RecyclerView rv = open(R.id.insuranceIncome, R.id.recyclerView);
        assertEquals(Arrays.asList("Health Shield", "Bike Secure"), rows(rv, R.id.txt_title));
        assertEquals("Buy Now", str(rv.getChildAt(1).findViewById(R.id.txt_status)));
        rv.getChildAt(1).performClick();
        // The offer opens its link outside the app through a view intent.
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://insurance.example/bike", view.getDataString());
        // Another screen is visited first, so the insurance list is built again from a new answer.
        open(R.id.transactions, R.id.recycler);
        RecyclerView again = reopened(R.id.insuranceIncome, R.id.recyclerView);
        // Reopening shows the two offers once, not added onto the old rows.
        assertEquals(2, again.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Health Shield", "Bike Secure"), rows(again, R.id.txt_title));
    }
}
