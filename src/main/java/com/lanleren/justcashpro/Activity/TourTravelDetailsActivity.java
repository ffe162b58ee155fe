/*
 * Shows one tour package and lets the user book it. The package arrives as JSON in the
 * "TourTravelData" extra and is decoded with Gson. initializeViews binds the views, builds image
 * options and fills the screen through setData, which also caches the adult and child prices as
 * ints. The book button opens a dialog with head-count spinners that keep a running total from
 * those cached prices, a date picker and a payment choice. Validated input goes to sendBooking,
 * whose GET request closes both the dialog and the activity on success. When the extra is missing,
 * travelDetailsModel stays null and onClick guards against it.
 */
package com.lanleren.justcashpro.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Activity.app.BaseActivity;
import com.lanleren.justcashpro.Models.GeneralModel;
import com.lanleren.justcashpro.Models.TourTravelDetailsModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.IpGetter;
import com.lanleren.justcashpro.helper.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Supplies the layout id and view set-up through the two BaseActivity hooks it overrides.
 */
public class TourTravelDetailsActivity extends BaseActivity {

    private ImageView iv_logo;
    private CustomTextView txt_title, txt_duration, txt_itinerary, txt_hotel_details, txt_inclusions, txt_exclusions, txt_package_price, txt_child_package_price,
            txt_cashback;
    private Button btn_click;

    /**
     * Built once in initializeViews and reused for the header image.
     */
    private DisplayImageOptions options;
    /**
     * Stays null when the intent has no "TourTravelData" extra.
     */
    private TourTravelDetailsModel travelDetailsModel;
    private SessionManager session;

    /**
     * Cached per-person prices that the booking dialog multiplies by head counts. Each is 0 when
     * its source text is missing or not a whole number.
     */
    private int adultPrice = 0, childrenPrice = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tour_travel_details;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        // Held for the user id that sendBooking sends with each booking.
        session = MyApplication.getInstance().getSessionManager();
        initToolbar();
        initializeLayouts();

        // The logo stands in for an empty URI or a failed load. RGB_565 uses two bytes per pixel
        // instead of four, and the image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Without the extra, the views stay empty. Only setData makes the book button visible.
        if (getIntent().hasExtra("TourTravelData")) {
            travelDetailsModel = new Gson().fromJson(getIntent().getStringExtra("TourTravelData"), TourTravelDetailsModel.class);
            setData();
        } else {
            Toast.makeText(this, "Error!!!", Toast.LENGTH_SHORT).show();
        }


    }

    private void initializeLayouts() {
        iv_logo = (ImageView) findAppViewById(R.id.iv_logo);

        txt_title = (CustomTextView) findAppViewById(R.id.txt_title);
        txt_duration = (CustomTextView) findAppViewById(R.id.txt_duration);
        txt_itinerary = (CustomTextView) findAppViewById(R.id.txt_itinerary);
        txt_hotel_details = (CustomTextView) findAppViewById(R.id.txt_hotel_details);
        txt_inclusions = (CustomTextView) findAppViewById(R.id.txt_inclusions);
        txt_exclusions = (CustomTextView) findAppViewById(R.id.txt_exclusions);
        txt_package_price = (CustomTextView) findAppViewById(R.id.txt_package_price);
        txt_child_package_price = (CustomTextView) findAppViewById(R.id.txt_child_package_price);
        txt_cashback = (CustomTextView) findAppViewById(R.id.txt_cashback);

        btn_click = (Button) findAppViewById(R.id.btn_click);
    }

    /**
     * Dispatches on view id; btn_click is the only id handled. The null check covers the case
     * where no tour data was passed in.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_click:
                if (travelDetailsModel != null) {
                    showBookDialog();
                } else {
                    Toast.makeText(this, "Error!!!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setData() {
        try {
            // parseInt accepts only plain integers. "1500" gives 1500, but "1500.00", "1,500" or
            // null throw and fall back to 0.
            adultPrice = Integer.parseInt(travelDetailsModel.getPackage_price());
        } catch (Exception e) {
            e.printStackTrace();
            adultPrice = 0;
        }
        try {
            childrenPrice = Integer.parseInt(travelDetailsModel.getPackage_price_child());
        } catch (Exception e) {
            e.printStackTrace();
            childrenPrice = 0;
        }

        Typeface customFont = Typeface.createFromAsset(getAssets(), "font.otf");

        // Loads asynchronously. A null or empty URL shows the logo placeholder through the options
        // above.
        ImageLoader.getInstance().displayImage(travelDetailsModel.getHeader_Img(), iv_logo, options);
        // Model text goes into the HTML string unescaped, so any markup it contains is rendered
        // rather than shown as text.
        txt_title.setText(Html.fromHtml("<b>" + travelDetailsModel.getTitle() + "</b>"));
        txt_duration.setText(travelDetailsModel.getDuration());
        txt_itinerary.setText(Html.fromHtml("<b>Itinerary : </b></br>" +
                travelDetailsModel.getItinerary()));
        txt_hotel_details.setText(Html.fromHtml("<b>Hotel Details :</b></br>" +
                travelDetailsModel.getHotel_Details()));
        txt_inclusions.setText(Html.fromHtml("<b>Inclusions :</b></br>" +
                travelDetailsModel.getInclusions()));
        txt_exclusions.setText(Html.fromHtml("<b>Exclusions :</b></br>" +
                travelDetailsModel.getExclusions()));
        // The raw price text is displayed, not the parsed int. The label can therefore show a
        // value even when the total uses 0.
        txt_package_price.setText(Html.fromHtml("<b>Package Price</b><br>Rs. " +
                travelDetailsModel.getPackage_price()));
        txt_child_package_price.setText(Html.fromHtml("<b>Child Package Price</b><br>Rs. " +
                travelDetailsModel.getPackage_price_child()));
        txt_cashback.setText(Html.fromHtml("<b>Cashback Offer</b><br>Rs. " +
                travelDetailsModel.getCashback()));

        btn_click.setTypeface(customFont);
        btn_click.setVisibility(View.VISIBLE);
    }

    private void showBookDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.layout_book_travel_alert, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(promptView);

        final Spinner spinner_adults = promptView.findViewById(R.id.spinner_adults);
        final Spinner spinner_children = promptView.findViewById(R.id.spinner_children);
        final CustomTextView tv_pick_date = promptView.findViewById(R.id.tv_pick_date);
        final CustomTextView tv_total_amount = promptView.findViewById(R.id.tv_total_amount);
        final RadioGroup rg_payment_method = promptView.findViewById(R.id.rg_payment_method);

        Button btn_book = promptView.findViewById(R.id.btn_book);
        Button btn_cancel = promptView.findViewById(R.id.btn_cancel);

        // Both spinners share one adapter. The code uses the selected position, not the item text,
        // as the head count, and position 0 is what validation reads as nobody.
        String[] array = getResources().getStringArray(R.array.count_list);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, array);
        spinner_adults.setAdapter(dataAdapter);
        spinner_children.setAdapter(dataAdapter);

        spinner_adults.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recomputes from both spinners on each change. With adultPrice 1500,
                // childrenPrice 800, adults at position 2 and children at 1, the total is 1500*2 +
                // 800*1 = 3800.
                int totalPrice = (adultPrice * position) + (childrenPrice * spinner_children.getSelectedItemPosition());
                tv_total_amount.setText(String.valueOf(totalPrice));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_children.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the adult listener, so the total stays right whichever spinner changed
                // last.
                int totalPrice = (adultPrice * spinner_adults.getSelectedItemPosition()) + (childrenPrice * position);
                tv_total_amount.setText(String.valueOf(totalPrice));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_pick_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TourTravelDetailsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. Parts are not
                                // zero-padded, so month index 2, day 5 gives "-3-5" after the
                                // year.
                                tv_pick_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                // The minimum is the current moment, which disables past days but leaves today
                // selectable.
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // The dialog is created before the button listeners so they can dismiss or cancel it
        // through this final reference.
        final AlertDialog bookDialog = alert.create();
        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when neither radio button is checked, which the validation below
                // rejects.
                String paymentType = null;
                if (rg_payment_method.getCheckedRadioButtonId() == R.id.rb_credit_method) {
                    paymentType = "C";
                } else if (rg_payment_method.getCheckedRadioButtonId() == R.id.rb_offline_method) {
                    paymentType = "O";
                }
                // Checks run in order: at least one person, then a date, then a payment method.
                // The first failure shows a toast and leaves the dialog open.
                if (spinner_adults.getSelectedItemPosition() == 0 && spinner_children.getSelectedItemPosition() == 0) {
                    Toast.makeText(TourTravelDetailsActivity.this, R.string.please_select, Toast.LENGTH_SHORT).show();
                } else if (tv_pick_date.getText().toString().trim().length() <= 0) {
                    Toast.makeText(TourTravelDetailsActivity.this, R.string.select_date, Toast.LENGTH_SHORT).show();
                } else if (paymentType == null) {
                    Toast.makeText(TourTravelDetailsActivity.this, R.string.select_payment_method, Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner positions are passed on as the adult and child counts.
                    sendBooking(bookDialog, spinner_adults.getSelectedItemPosition(), spinner_children.getSelectedItemPosition(), tv_pick_date.getText().toString().trim(), paymentType);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookDialog.dismiss();
            }
        });
        bookDialog.show();
    }

    private void sendBooking(final AlertDialog alertDialog, int noAdults, int noChildren, String date, String paymentMode) {
        // The device's IP address is sent as the IpAdd parameter of the booking.
        String IpAdd = IpGetter.getIpAddress(this);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user waits until a response or error callback cancels it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = "https://rewards.example/travel_book.aspx";
        // Every booking field travels as an encoded query parameter on a GET request.
        final Uri builtUri = Uri.parse(url).buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .appendQueryParameter("TripId", travelDetailsModel.getTrip_Id())
                .appendQueryParameter("NoAdult", String.valueOf(noAdults))
                .appendQueryParameter("Nochild", String.valueOf(noChildren))
                .appendQueryParameter("EDOJ", date)
                .appendQueryParameter("PayMode", paymentMode)
                .appendQueryParameter("IpAdd", IpAdd)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Gson gson = new Gson();
                            // The response is re-serialised and mapped onto GeneralModel. A
                            // mapping failure falls into the catch and shows the timeout message.
                            GeneralModel generalModel = gson.fromJson(response.toString(), GeneralModel.class);
                            if (generalModel != null) {
                                // Status 1 closes the dialog and the activity. Statuses 0 and 2
                                // show their messages and keep the dialog open for another try.
                                // Any other status shows nothing.
                                if (generalModel.getStatus() == 1) {
                                    Toast.makeText(TourTravelDetailsActivity.this, "Successfully Booked..", Toast.LENGTH_LONG).show();
                                    alertDialog.cancel();
                                    finish();
                                } else if (generalModel.getStatus() == 0) {
                                    Toast.makeText(TourTravelDetailsActivity.this, "Invalid Booking. Please contact Support..", Toast.LENGTH_LONG).show();
                                } else if (generalModel.getStatus() == 2) {
                                    Toast.makeText(TourTravelDetailsActivity.this, "Not Enough Credit..", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(TourTravelDetailsActivity.this, R.string.TimeOutError, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TourTravelDetailsActivity.this, R.string.TimeOutError, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch above, including the catch, so the progress
                        // dialog always closes once a response arrives.
                        progressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Error reporting is left to the application-level handler, and this callback only
                // closes the progress dialog.
                MyApplication.getInstance().handleVolleyError(error);
                progressDialog.cancel();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
