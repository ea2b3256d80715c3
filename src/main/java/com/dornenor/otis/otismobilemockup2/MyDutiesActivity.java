/*
 * Loads the guide's duties for today from the GetGuideDuties web service, merges the category
 * arrays of the reply into one list of string maps, and shows them in a RecyclerView through
 * ExpandableListViewAdapter. onCreate reads the bearer token and guide id from VARIABLE_ORM before
 * sending the request. The response callback then builds the adapter and installs its click
 * handlers. A tap works out a numeric type from the row's ShortCode and TypeInt fields and opens a
 * detail, paxes or shop screen. A long press opens an actions dialog whose entries lead to the
 * report, meeting time, tour detail or steps screens.
 */
package com.dornenor.otis.otismobilemockup2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.dornenor.otis.otismobilemockup2.infrastructure.CallbackListener;
import com.dornenor.otis.otismobilemockup2.infrastructure.OTILibrary;
import com.dornenor.otis.otismobilemockup2.model.VARIABLE_ORM;
import com.dornenor.otis.otismobilemockup2.viewmodel.ExpandableListViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MyDutiesActivity extends AppCompatActivity {


    /**
     * Found in onCreate, but it only gets an adapter once the service replies, so the list stays
     * empty until then.
     */
    RecyclerView dutiesRv;

    /**
     * Read from VARIABLE_ORM in onCreate and used twice: sent with the duties request, and passed
     * as the "Guide" extra to the report and meeting time screens.
     */
    private String guideid = "";

    /**
     * Replaced on every response by the merged category rows. The adapter is built from this list.
     */
    private ArrayList<HashMap<String, String>> allarraykeyvalues = new ArrayList<>();

    /**
     * Recomputed from scratch on every tap in onClickItem. It is read only within that same tap.
     */
    private String TypeInt = "";

    /**
     * Only forwards to onBackPressed. The View parameter gives it the signature of a click
     * handler.
     */
    @SuppressWarnings("unused")
    public void backPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout is inflated with it.
        OTILibrary.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_my_duties);

        dutiesRv = findViewById(R.id.lstMyDuties);

        // The token goes into a static field of TourSaleSearchActivity, which shares it with
        // anything reading that field, and it is also passed to the request below.
        TourSaleSearchActivity.mybearer = VARIABLE_ORM.getVariable(getApplicationContext(), "bearer");
        guideid = VARIABLE_ORM.getVariable(getApplicationContext(), "guideid");

           // Today's date in yyyy-MM-dd form. Locale.ENGLISH keeps the digits and the format the
           // same whatever the device locale is.
           Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = simpleDateFormat.format(calendar.getTime());

        // The listener reads the reply from its inherited returnAsJsonElement. The values after
        // the listener (0, guideid, today's date and "2") are handed to the service method as they
        // are.
        OTILibrary.callWebServiceMethod(getApplicationContext(), "GetGuideDuties", TourSaleSearchActivity.mybearer,
                new CallbackListener() {
                    @Override
                    public void callback() {
                        // An empty reply only shows a message and returns, so the super.callback()
                        // call at the end is skipped on this path.
                        if (returnAsJsonElement == null) {

                            OTILibrary.messagebox(MyDutiesActivity.this,
                                    "No data returned from GetGuideDuties");
                            return;
                        } else {

                            // These eight keys are read without any check, so each must be present
                            // and hold a JSON array for getAsJsonArray to succeed.
                            JsonArray speaktime = returnAsJsonElement.getAsJsonObject().get("SpeakTime").getAsJsonArray();
                            JsonArray collection = returnAsJsonElement.getAsJsonObject().get("Collection").getAsJsonArray();
                            JsonArray excursion = returnAsJsonElement.getAsJsonObject().get("Excursion").getAsJsonArray();
                            JsonArray delivery = returnAsJsonElement.getAsJsonObject().get("Delivery").getAsJsonArray();
                            JsonArray arrival = returnAsJsonElement.getAsJsonObject().get("Arrival").getAsJsonArray();
                            JsonArray infoplan = returnAsJsonElement.getAsJsonObject().get("InfoPlan").getAsJsonArray();
                            JsonArray intern = returnAsJsonElement.getAsJsonObject().get("Intern").getAsJsonArray();
                            JsonArray departure = returnAsJsonElement.getAsJsonObject().get("Departure").getAsJsonArray();

                            JsonArray indshopformobile = null;
                            // IndShopForMobile is optional. When it is absent the variable stays
                            // null, and the null check further down leaves it out of the list.
                            if (returnAsJsonElement.getAsJsonObject().has("IndShopForMobile") ){
                                 indshopformobile = returnAsJsonElement.getAsJsonObject().get("IndShopForMobile").getAsJsonArray();
                            }
                            JsonArray indshop = null;
                            // IndShop is read only when the application version string ends with
                            // "TH". Otherwise it stays null and is skipped when the list is
                            // merged.
                            if (OTILibrary.getApplicationVersion(getApplicationContext()).endsWith("TH")) {
                                indshop = returnAsJsonElement.getAsJsonObject().get("IndShop").getAsJsonArray();
                            }


                            // Assigning here, rather than adding, drops the previous rows. The
                            // adapter gets rows in this order: Collection, Arrival, SpeakTime,
                            // Excursion, Delivery, InfoPlan, Intern, Departure, then
                            // IndShopForMobile and IndShop when they are present.
                            allarraykeyvalues = OTILibrary.convertJSONtoList(collection);

                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(arrival));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(speaktime));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(excursion));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(delivery));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(infoplan));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(intern));
                            allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(departure));
                            if (indshopformobile != null){
                                allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(indshopformobile));
                            }
                            if ( indshop != null) {
                                allarraykeyvalues.addAll(OTILibrary.convertJSONtoList(indshop));
                            }



                            // The adapter gets the merged rows, a header layout, a row layout, and
                            // the list of map keys it may display.
                            ExpandableListViewAdapter dutiesAdapter = new ExpandableListViewAdapter(MyDutiesActivity.this,
                                    allarraykeyvalues,
                                    R.layout.mydutiesmaincolumnsheaderlayout,
                                    R.layout.mydutiesmaincolumnslayout,
                                    "ShortCode",
                                    "WorkNo",
                                    "GuideNote",
                                    "Excursion",
                                    "TourDateStr" ,
                                    "MeetingPointAndTime",
                                    "Vehicle",
                                    "TransferType",
                                    "FlightCode",
                                    "ExtraTotalPax",
                                    "HotelName",
                                     "InfoDate",
                                    "InfoTime",
                                    "DateStr",
                                    "StartTime",
                                    "EndTime",
                                    "Dates",
                                    "FromTo",
                                    "Note",
                                    "Days" ,
                                    "Pax" ,
                                    "Market",
                                   "ReelPax",
                                   "DriverName",
                                   "DriverPhone"
                                    );


                            // These settings pass the key TypeInt, the value "8" and the header
                            // title "Speaking Hours" to the adapter. How they act on rows is
                            // decided inside ExpandableListViewAdapter.
                            dutiesAdapter.setExcludeKey("TypeInt");
                            dutiesAdapter.setExcludeValue("8");
                            dutiesAdapter.setExcludeHeaderTitle("Speaking Hours");

                            dutiesAdapter.setFilter("TourDate", "Date");
                            // A RecyclerView lays out nothing without a layout manager, so one is
                            // attached before the adapter.
                            dutiesRv.setHasFixedSize(false);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyDutiesActivity.this);
                            dutiesRv.setLayoutManager(linearLayoutManager);
                            dutiesRv.setAdapter(dutiesAdapter);


                            dutiesAdapter.setItemClickListener(new ExpandableListViewAdapter.ItemClickListener() {
                                @Override
                                public void onClickItem(String key, int pos) {
                                    // getHeadermaps maps the clicked key to a list of rows, and
                                    // pos indexes that list.
                                    ArrayList<HashMap<String, String>> arraykeyMapValues = dutiesAdapter.getHeadermaps().get(key);
                                    // A negative position is ignored before any row is read.
                                    if (pos < 0) {
                                        return;
                                    }

                                    // Order of precedence: the default is 7; SH gives 8, INFO
                                    // gives 7, INT gives 6; an explicit TypeInt field overrides
                                    // all of these; IND (9) and SHOP (10) override even that.
                                    // Example: ShortCode INT with TypeInt "2" gives "2", but
                                    // ShortCode SHOP with TypeInt "2" gives "10". The row must
                                    // have a ShortCode, because equals is called on it.
                                    TypeInt = "7";
                                    if (arraykeyMapValues.get(pos).get("ShortCode").equals("SH"))
                                        TypeInt = "8";
                                    if (arraykeyMapValues.get(pos).get("ShortCode").equals("INFO"))
                                        TypeInt = "7";
                                    if (arraykeyMapValues.get(pos).get("ShortCode").equals("INT"))
                                        TypeInt = "6";
                                    if (arraykeyMapValues.get(pos).containsKey("TypeInt"))
                                        TypeInt = arraykeyMapValues.get(pos).get("TypeInt");
                                    if (arraykeyMapValues.get(pos).get("ShortCode").equals("IND"))
                                        TypeInt = "9";
                                    if (arraykeyMapValues.get(pos).get("ShortCode").equals("SHOP"))
                                        TypeInt = "10";

                                    // parseInt needs numeric text here. Values below 4, and 10,
                                    // open the detail screen with Ids; 4 and 5 send both Ids and
                                    // Id; 6 sends only Id; 7 opens the paxes list; 9 opens the
                                    // shop detail; 8 and values above 10 open nothing.
                                    if (Integer.parseInt(TypeInt) < 4 || Integer.parseInt(TypeInt) == 10) {

                                        String ids = arraykeyMapValues.get(pos).get("Ids");
                                        Intent iDetail = new Intent(getBaseContext(),
                                                MyDutiesDetailActivity.class);
                                        iDetail.putExtra("ids", ids);
                                        iDetail.putExtra("TypeInt",TypeInt);
                                        startActivity(iDetail);
                                    } else if (Integer.parseInt(TypeInt) == 4 || Integer.parseInt(TypeInt) == 5) {
                                        String ids = arraykeyMapValues.get(pos).get("Ids");
                                        String id = arraykeyMapValues.get(pos).get("Id");
                                        Intent iDetail = new Intent(getBaseContext(),
                                                MyDutiesDetailActivity.class);
                                        iDetail.putExtra("ids", ids);
                                        iDetail.putExtra("id", id);
                                        iDetail.putExtra("TypeInt",TypeInt);
                                        startActivity(iDetail);
                                    } else if (Integer.parseInt(TypeInt) == 6) {
                                        String id = arraykeyMapValues.get(pos).get("Id");
                                        Intent iDetail = new Intent(getBaseContext(),
                                                MyDutiesDetailActivity.class);
                                        iDetail.putExtra("ids", "");
                                        iDetail.putExtra("id", id);
                                        iDetail.putExtra("TypeInt", TypeInt);
                                        startActivity(iDetail);
                                    } else if (Integer.parseInt(TypeInt) == 7) {

                                        // The paxes screen gets the row's Id as planId and empty
                                        // ids and hotelId.
                                        Intent iPaxes = new Intent(getBaseContext(),
                                                MyDutiesPaxesActivity.class);
                                        iPaxes.putExtra("ids", "");
                                        iPaxes.putExtra("typeId", TypeInt);
                                        iPaxes.putExtra("planId", arraykeyMapValues.get(pos).get("Id"));
                                        iPaxes.putExtra("hotelId", "");
                                        // Whether the checkboxes are editable depends on the row's
                                        // ReelPax value; see isEditableByReelPax.
                                        iPaxes.putExtra("isCheckBoxEditable", isEditableByReelPax(arraykeyMapValues.get(pos)));
                                        startActivity(iPaxes);
                                    } else if (Integer.parseInt(TypeInt) == 9) {
                                        String id = arraykeyMapValues.get(pos).get("Id");
                                        Intent iDetail = new Intent(getBaseContext(),
                                                MyDutiesIndShopDetail.class);
                                        iDetail.putExtra("ids", "");
                                        iDetail.putExtra("id", id);
                                        iDetail.putExtra("TypeInt", TypeInt);
                                        startActivity(iDetail);
                                    }


                                }

                                @Override
                                public void onLongClickItem(String key, final int i) {

                                    // A negative index is ignored before any row is read.
                                    if (i < 0) {
                                        return;
                                    }
                                    final ArrayList<HashMap<String, String>> mapValues = dutiesAdapter.getHeadermaps().get(key);
                                    // A TypeInt is taken from the row only when it has Ids and a
                                    // TypeInt field, else it stays empty, and the next line then
                                    // prefers an explicit TypeInt field whenever one is present.
                                    String ids  = mapValues.get(i).containsKey("Ids") ? mapValues.get(i).get("Ids") : "";
                                    String typeint = mapValues.get(i).containsKey("Ids") && mapValues.get(i).containsKey("TypeInt") ? mapValues.get(i).get("TypeInt") : "";

                                    typeint = mapValues.get(i).containsKey("TypeInt") ? mapValues.get(i).get("TypeInt") : typeint;


                                    // The menu index matters, because the switch below acts on the
                                    // position of the chosen entry rather than its text.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            MyDutiesActivity.this);
                                    builder.setTitle("Actions");
                                    CharSequence[] items = new CharSequence[]{};

                                    // Type 1 gets all four actions and type 10 gets two. Types 2
                                    // and 3 get three actions without Steps. Types 4, 5 and 6 put
                                    // a blank third entry so that Steps stays at index 3.
                                    if (typeint.equals("1")) {
                                        items = new CharSequence[]{"Create Report", "Send Meeting Time"
                                                , "Tour Detail", "Steps"};
                                    }
                                    else if (typeint.equals("10")) {
                                        items = new CharSequence[]{"Create Report", "Send Estimated Program End Time"  };
                                    }
                                    else{
                                        // Types 7, 8, 9 and an empty type get only Create Report.
                                        // Any other non-empty value not listed here, such as "11",
                                        // keeps the empty array assigned above.
                                        if (!typeint.isEmpty() && !typeint.equals("7") && !typeint.equals("8") && !typeint.equals("9")) {
                                            if (typeint.equals("2") || typeint.equals("3"))
                                                items = new CharSequence[]{"Create Report", "Send Meeting Time"
                                                        , "Tour Detail"};

                                            else if (typeint.equals("5"))
                                                items = new CharSequence[]{"Create Report", "Send Meeting Time"
                                                        , "", "Steps"};

                                            else if (typeint.equals("4") || typeint.equals("6"))
                                                items = new CharSequence[]{"Create Report", "Send Meeting Time"
                                                        , "", "Steps"};


                                        } else
                                            items = new CharSequence[]{"Create Report"};
                                    }


                                    // Final copies so the dialog listener can capture the values
                                    // worked out for this row.
                                    final String finalTypeint = typeint;
                                    final String finalIds = ids;
                                    builder.setItems(items,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item) {

                                                    // WorkNo and Id are read from the row when an entry
                                                    // is picked, not when the dialog is built.
                                                    String workNo = mapValues.get(i).get("WorkNo");
                                                    String id = "";
                                                    try {
                                                        id = mapValues.get(i).get("Id");
                                                    } catch (Exception ex) {

                                                    }

                                                    switch (item) {
                                                        case 0: // Create Report

                                                            Intent create = new Intent(
                                                                    getBaseContext(),
                                                                    MyDutiesCreateReportActivity.class);
                                                            create.putExtra("WorkNo",
                                                                    workNo);
                                                            create.putExtra("Guide",
                                                                    guideid);
                                                            create.putExtra("id",
                                                                    id);
                                                            create.putExtra("TypeInt",
                                                                    finalTypeint);
                                                            // The row's TourDate field is passed unchanged to
                                                            // the report screen.
                                                            create.putExtra("TourDate",mapValues.get(i).get("TourDate"));

                                                            startActivity(create);
                                                            break;

                                                        case 1: //Send Meeting Time

                                                            Intent sendtime = new Intent(
                                                                    getBaseContext(),
                                                                    MyDutiesSendMeetingTimeActivity.class);
                                                            sendtime.putExtra("WorkNo",
                                                                    workNo);
                                                            sendtime.putExtra("Guide",
                                                                    guideid);
                                                            sendtime.putExtra("TypeInt",
                                                                    finalTypeint);
                                                            String tourDate = mapValues.get(i).get("TourDate");
                                                            // For type 10 the row's Date field is sent as
                                                            // TourDate. All other types send the row's own
                                                            // TourDate.
                                                            sendtime.putExtra("TourDate",
                                                                    finalTypeint.equals("10") ?
                                                                            mapValues.get(i).get("Date") : tourDate);
                                                            sendtime.putExtra("id",id);
                                                            startActivity(sendtime);
                                                            break;

                                                        case 2: //Tour Detail

                                                            // For types 4, 5 and 6, index 2 is the blank entry,
                                                            // so picking it does nothing.
                                                            if (!"4".equals(finalTypeint) && !"5".equals(finalTypeint) && !"6".equals(finalTypeint)) {
                                                                Intent detail = new Intent(
                                                                        getBaseContext(),
                                                                        MyDutiesTourDetailActivity.class);
                                                                detail.putExtra("ids", finalIds);
                                                                detail.putExtra("TypeInt",
                                                                        finalTypeint);
                                                                startActivity(detail);
                                                            }
                                                            break;

                                                        case 3: //Tour Steps

                                                            Intent steps = new Intent(
                                                                    getBaseContext(),
                                                                    MyDutiesStepsActivity.class);
                                                            // When the row has no Ids (for example a type 5 row
                                                            // with only Id), its Id is sent as ids instead.
                                                            if (finalIds.isEmpty())
                                                                steps.putExtra("ids", id);
                                                            else
                                                                steps.putExtra("ids", finalIds);

                                                            steps.putExtra("TypeInt",
                                                                    finalTypeint);
                                                            startActivity(steps);

                                                            break;
                                                    }
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            });
                        }
                        // Only reached when the reply was not null.
                        super.callback();
                    }
                }, 0, guideid, date, "2");
    }

    /**
     * Takes the text before the first "(" and returns "0".contains of it. For example "0(5)" gives
     * "0" and true, "3(3)" gives "3" and false, and "(2)" gives "" and true. A missing ReelPax
     * key, or any exception, gives true.
     */
    private boolean isEditableByReelPax(HashMap<String, String> map) {
        try {
            if (map.containsKey("ReelPax"))
                return "0".contains(map.get("ReelPax").split("\\(")[0]);
        } catch (Exception ignored) {}
        return true;
    }
}
