/*
 * Provides the form for creating a forwarding rule or editing an existing one: sender number, up
 * to ten keyword tags, a forward-to number, and on/off options for sender details, extra remarks,
 * timestamp and active state. onCreate binds the views and installs listeners, and when the
 * "EditRule" extra is true it fills the form from the serialized "ruleModel" extra. Each phonebook
 * icon records which field should receive a number in contactpicktype, then goes through
 * askForContactPermission, getContact and onActivityResult, which writes the picked number into
 * that field. Saving builds a fresh RuleModel from the widgets and hands it to
 * Database.UpdateRule, keeping the incoming RuleId, or to Database.CreateRule, then closes the
 * screen.
 */
package com.allavia.smsforwarder.Screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.R;
import com.allavia.smsforwarder.Utils.Constant;
import com.allavia.smsforwarder.Utils.L;
import com.allavia.smsforwarder.Utils.Util;

public class NewRulesScreen extends AppCompatActivity {



    //Widget
    CheckBox check_timestamp;
    CheckBox check_showsenderdetails,check_extraremarks,check_active;
    EditText sendnumber;
    EditText Keyword;
    TextView  addtag;
    ImageView senderphonebook,forwarphonebook;
    EditText forwardernumber;
    EditText extraremarks;
    View   remarksview;
    Button saverule;
    TagView tag_group;
    Context context;
    /**
     * Set only from the "EditRule" extra; it decides whether onCreate prefills the form and
     * whether saving updates or creates a rule.
     */
    boolean isEdit = false;



    // 0 = picked contact fills the sender number, 1 = fills the forward-to number
    int contactpicktype=0;
    ScrollView scrol;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addrules, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate reports android.R.id.home, so finishing here closes the
        // form without saving anything.
        if(item.getItemId()== android.R.id.home){

            finish();
        }
        if(item.getItemId()== R.id.action_help){

            startActivity(new Intent(NewRulesScreen.this,HelpScreen.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after creation; context is already set
        // because onCreate runs before onResume.
        Constant.checkAdBloack(this);
        Util.checkPaymentisdone(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addrule);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getExtras() is null when the intent carries no extras, and a missing key leaves isEdit
        // false, so a plain launch opens an empty create form.
        if(getIntent().getExtras()!= null && getIntent().getExtras().containsKey("EditRule")){
            isEdit = getIntent().getExtras().getBoolean("EditRule");
        }
        scrol = findViewById(R.id.scrol);
        check_timestamp = findViewById(R.id.check_timestamp);

        sendnumber = findViewById(R.id.sendnumber);
        Keyword = findViewById(R.id.keyword);

        addtag  = findViewById(R.id.btn_tag);

        senderphonebook = findViewById(R.id.senderphonebook);
        forwarphonebook = findViewById(R.id.forwarphonebook);

        forwardernumber = findViewById(R.id.forwardernumber);
        extraremarks = findViewById(R.id.extraremarks);
        remarksview = findViewById(R.id.remarksview);

        check_showsenderdetails = findViewById(R.id.check_showsenderdetails);
        check_extraremarks  = findViewById(R.id.check_extraremarks);
        check_active  = findViewById(R.id.check_active);
        saverule = findViewById(R.id.savebtn);

        tag_group = findViewById(R.id.tg_group);

        forwarphonebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactpicktype = 1;
                askForContactPermission();
            }
        });

        senderphonebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactpicktype = 0;
                askForContactPermission();
            }
        });







        addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit is checked before adding: with 9 tags present one more is accepted,
                // giving 10, and at 10 the toast is shown and the typed text is kept.
                if(tag_group.getTags().size() < 10){
                    // An empty field adds no tag, but the field is still cleared below.
                    if(!Keyword.getText().toString().equals("")){

                        Tag mtag = new Tag(Keyword.getText().toString());
                        mtag.tagTextSize= 16f;
                        mtag.layoutColor = ContextCompat.getColor(NewRulesScreen.this, R.color.colorPrimary);
                        mtag.isDeletable = true;


                        tag_group.addTag(mtag);

                    }

                    Keyword.setText("");
                }
                else {

                    Toast.makeText(NewRulesScreen.this, "You can only add maximum 10 keywords", Toast.LENGTH_SHORT).show();
                }




            }
        });

        if(isEdit){
            RuleModel ruleModel = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
            // Saved keywords end with a comma, for example "otp,bank,", and Java's split drops
            // trailing empty strings, giving ["otp","bank"]; the trim check also skips empty or
            // space-only pieces such as those from ",,".
            String keywords[] = ruleModel.keyword.split(",");

            L.e("Keyword len: "+keywords.length);

            for (int i =0 ;i<keywords.length ;i++){

                if(!keywords[i].trim().equals("")){

                    // The tag keeps the untrimmed piece, so surrounding spaces from the stored
                    // string stay in its text and are written back on save.
                    Tag mtag = new Tag(keywords[i]);
                    L.e(keywords[i]);
                    // Tags loaded for editing use size 20 and a different colour from tags added
                    // by hand, which use size 16 and colorPrimary.
                    mtag.tagTextSize= 20f;
                    mtag.layoutColor = ContextCompat.getColor(this, R.color.navigationBarColorSkipped);
                    mtag.isDeletable = true;

                    tag_group.addTag(mtag);

                    Keyword.setText("");
                }


            }

        }


        // Tapping a tag's delete icon does not remove it by itself; removal happens only when the
        // user answers Yes, using the position passed to this callback.
        tag_group.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final TagView view, final Tag tagtoremove, final int position) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(NewRulesScreen.this);
                builder1.setMessage("\""+tagtoremove.text+"\" will be delete. Are you sure?");


                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                view.remove(position);
                            }
                        });

                builder1.setNegativeButton("No", null);

                builder1.show();



            }
        });

        if(isEdit){

            // The same "ruleModel" extra is read again here to fill the non-keyword fields.
            RuleModel ruleModel = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
            L.e(ruleModel.toString());

            sendnumber.setText(""+ruleModel.SenderNumber);



            forwardernumber.setText(""+ ruleModel.ForwardToNumber);

            // Flags are stored as ints where 1 means on; any other value leaves the box unchecked.
            if(ruleModel.AddSenderDetail==1){

                check_showsenderdetails.setChecked(true);
            }

            else {

                check_showsenderdetails.setChecked(false);
            }




            // The remarks panel follows the flag, and the stored message is loaded only when the
            // flag is 1.
            if(ruleModel.ExtraRemarks ==1){

                check_extraremarks.setChecked(true);
                remarksview.setVisibility(View.VISIBLE);

                extraremarks.setText(""+ruleModel.ExtraRemarksMessage);
            }
            else {

                check_extraremarks.setChecked(false);
                remarksview.setVisibility(View.GONE);
            }

            if(ruleModel.ActiveStatus==1){
                check_active.setChecked(true);
            }
            else {
                check_active.setChecked(false);
            }
            check_timestamp.setChecked(ruleModel.TimeStampAdded==1);







        }

        // Installed after the edit prefill, so the setChecked calls above do not run this listener
        // or clear the loaded remarks.
        check_extraremarks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){

                    remarksview.setVisibility(View.VISIBLE);
                }else {

                    // Clearing the text on uncheck means a later save stores an empty remarks
                    // message.
                    remarksview.setVisibility(View.GONE);
                    extraremarks.setText("");
                }

            }
        });

        saverule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hidden before validation so the toast below is not covered by the keyboard.
                hideSoftKeyboard(NewRulesScreen.this);

                // Only the forward-to number is required; an empty sender number or no keyword
                // tags are still accepted.
                if(forwardernumber.getText().toString().equals("")){

                    Toast.makeText(NewRulesScreen.this, "Enter Forwarder Number", Toast.LENGTH_LONG).show();
                                           }
                else {

                    // A new model is built from the widgets on every save, so nothing from the
                    // incoming rule carries over except the RuleId copied below.
                    RuleModel ruleModel = new RuleModel();
                    ruleModel.SenderNumber = sendnumber.getText().toString().trim();



                    // Keywords are stored as a comma-terminated list
                    String s= "";
                    // Each tag text is followed by a comma: tags "otp" and "bank" give
                    // "otp,bank,", and no tags give "", which the edit path splits back into tags.
                    for (int i =0;i<tag_group.getTags().size();i++){

                        s = s+tag_group.getTags().get(i).text+",";

                    }

                    ruleModel.keyword  = s;



                    ruleModel.ForwardToNumber = forwardernumber.getText().toString().trim();

                    ruleModel.ExtraRemarks = check_extraremarks.isChecked() ? 1 :0;
                    ruleModel.AddSenderDetail  = check_showsenderdetails.isChecked() ? 1: 0;
                    // Stored whatever ExtraRemarks is; the field is emptied whenever the remarks
                    // box is unchecked.
                    ruleModel.ExtraRemarksMessage = extraremarks.getText().toString().trim();
                    ruleModel.ActiveStatus = check_active.isChecked() ? 1: 0;
                    ruleModel.TimeStampAdded =  check_timestamp.isChecked() ? 1: 0;

                    L.e("ruleModel"+ruleModel);


                    if(isEdit){

                        RuleModel ruleModel1 = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
                        // Copying RuleId from the incoming model points UpdateRule at the rule
                        // being edited instead of at a new one.
                        ruleModel.RuleId = ruleModel1.RuleId;
                        Database.UpdateRule(ruleModel);
                        Toast.makeText(NewRulesScreen.this, "Rule Updated ", Toast.LENGTH_LONG).show();

                        finish();
                    }
                    else {
                        Database.CreateRule(ruleModel);
                        Toast.makeText(NewRulesScreen.this, "Rule Added", Toast.LENGTH_LONG).show();

                        finish();

                    }


                }


            }
        });



    }


    /**
     * Returns this activity, used as the Context and Activity argument for the permission and
     * dialog calls.
     */
    private NewRulesScreen getactivity(){ return this;}
    private void getContact() {
        // Restricting the picker to phone data rows means the returned URI points at a row with a
        // Phone.NUMBER column, which onActivityResult reads; request code 101 ties the result back
        // to this call.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 101);
    }

    public void askForContactPermission() {

        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.M) {
            // Below Android M, contacts access is granted at install time, so the picker opens
            // directly. From M on, it opens here only if access is already granted; otherwise a
            // request with code 1001 is made, and onRequestPermissionsResult opens it once granted.
            if (ContextCompat.checkSelfPermission(getactivity(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED)

            {
                // True when the user has denied the request before; the explanation dialog asks
                // again once it is dismissed, however it is closed.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        getactivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getactivity());
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss( DialogInterface dialog ) {
                            // Calls the Activity's own requestPermissions, available from API 23;
                            // the outer SDK check keeps this path on M and above, which is what
                            // the TargetApi annotation declares.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1001);

                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(getactivity(),
                            new String[]{Manifest.permission.READ_CONTACTS},
                            1001);
                }

            } else {
                getContact();
            }
        }

        else {


            getContact();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested; a denial
        // opens no picker and leaves both fields unchanged.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getContact();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK, so the fields stay as they were.
        if (reqCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                if (c == null) return;
                try {
                    // Each row overwrites the target field, so if the query returned several rows
                    // the last number would remain.
                    while (c.moveToNext()) {
                        int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String contactNumber = c.getString(index);
                        // Spaces and hyphens are removed, so "012 345-678" becomes "012345678";
                        // other characters such as "+" or brackets are kept.
                        contactNumber = contactNumber.replace(" ", "");
                        contactNumber = contactNumber.replace("-", "");
                        L.e("number is " +contactNumber);

                        // contactpicktype was set by the icon that started the pick: 0 fills the
                        // sender field, and any other value fills the forward-to field.
                        if(contactpicktype==0){

                            sendnumber.setText(contactNumber);
                        }
                        else {


                            forwardernumber.setText(contactNumber);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }

            }
        }
    }

    /**
     * Static so any Activity can use it; when no view has focus it does nothing, otherwise it
     * hides the keyboard using the window token of the decor view's root.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }

    }
}
