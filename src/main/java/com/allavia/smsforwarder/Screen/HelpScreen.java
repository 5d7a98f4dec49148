/*
 * Support form screen where the user enters name, number, email and issue text. On submit, these
 * are written as a new record under the "HelpTable" path of the Firebase database, together with
 * permission state, a device report and a timestamp. Validation runs only after a network check,
 * then stops at the first empty field with a toast, in the order name, number, email, issue.
 * getinfo builds the device report from getCurrentCountryCode, Build fields and the StatFs-based
 * memory helpers. The context field is set in onCreate and read later by the click handler,
 * onResume, hasPermison and getinfo.
 */
package com.allavia.smsforwarder.Screen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.allavia.smsforwarder.R;
import com.allavia.smsforwarder.Utils.Constant;
import com.allavia.smsforwarder.Utils.L;
import com.allavia.smsforwarder.Utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpScreen extends AppCompatActivity {
    EditText name,email,message;
    EditText number;
    Context context;
    Button save;
    TextView contact;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Constant.checkAdBloack(this);
        Util.checkPaymentisdone(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        name=findViewById(R.id.name);
        number=findViewById(R.id.number);
        email =findViewById(R.id.email);
        message =findViewById(R.id.message);
        save=findViewById(R.id.save);
        contact=findViewById(R.id.contact);



        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network connection the click does nothing and shows no message.
                if (Util.isNetworkConnected(HelpScreen.this)) {
                    // Fields are checked after trim, so whitespace-only input counts as empty, but
                    // the untrimmed text is what gets stored.
                    if (name.getText().toString().trim().equals("")) {
                        Toast.makeText(context, "Please enter your name", Toast.LENGTH_SHORT).show();
                    } else if (number.getText().toString().trim().equals("")) {
                            Toast.makeText(context, "Please enter your number", Toast.LENGTH_SHORT).show();
                        } else {

                        if (email.getText().toString().trim().equals("")) {
                            Toast.makeText(context, "Please enter your email", Toast.LENGTH_SHORT).show();
                        } else if (message.getText().toString().trim().equals(""))
                        {
                        Toast.makeText(context, "Please enter your issue", Toast.LENGTH_SHORT).show();
                    } else {


                            try

                            {
                                // Each submission becomes a new child of "HelpTable". The whole
                                // write sits in a try block, so any exception leaves the screen
                                // open with no toast.
                                DatabaseReference root = FirebaseDatabase.getInstance().getReference("HelpTable");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("Number", number.getText().toString());
                                map.put("Name", name.getText().toString());
                                map.put("Email", email.getText().toString());
                                // The boolean payment result is prefixed to the issue text, e.g.
                                // "true | App not forwarding".
                                map.put("Help", Util.checkPaymentisdone(context) + " | " + message.getText().toString());
                                map.put("UniqueId", Util.getAndroidId(HelpScreen.this));
                                // Stored as the string "true" or "false" from hasPermison.
                                map.put("PermissionGiven", hasPermison() + "");
                                map.put("ExtraParam", getinfo());
                                try {
                                    // Day/month/year with 24-hour time, formatted in the device's
                                    // default time zone. A failure here only drops the Date entry.
                                    map.put("Date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // push() creates a new unique key on the client, so submissions
                                // never overwrite each other.
                                String key = root.push().getKey();
                                // setValue returns without waiting for the server, so the toast
                                // and finish run before the write is confirmed.
                                root.child(key).setValue(map);
                                Toast.makeText(HelpScreen.this, "Thank you for contacting us – we will get back to you soon!", Toast.LENGTH_LONG).show();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });


    }
    /**
     * Returns a plain-text report in which each entry is followed by padding spaces and a blank
     * line.
     */
    public String getinfo() {
        StringBuilder str = new StringBuilder();
        str.append("Country: " + getCurrentCountryCode(context)).append("        \n\n");
        str.append("Locale: " + Locale.getDefault()).append("        \n\n");
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            str.append("Version: " + pi.versionName).append("        \n\n");
            str.append("Package: " + pi.packageName).append("        \n\n");
        } catch (Exception e) {
            L.e( "CustomExceptionHandler : Error :" + e);
            // This fallback adds no line break, so "Phone Model" follows directly on the same
            // line.
            str.append("Could not get Version information for ").append(context.getPackageName());
        }

        str.append("Phone Model ").append(Build.MODEL).append("        \n\n");
        str.append("Android Version : ").append(Build.VERSION.RELEASE).append("        \n\n");
        str.append("Board: ").append(Build.BOARD).append("        \n\n");
        str.append("Brand: ").append(Build.BRAND).append("        \n\n");
        str.append("Device: ").append(Build.DEVICE).append("        \n\n");
        str.append("Host: ").append(Build.HOST).append("        \n\n");
        str.append("ID: ").append(Build.ID).append("        \n\n");
        str.append("Model: ").append(Build.MODEL).append("        \n\n");
        str.append("Product: ").append(Build.PRODUCT).append("        \n\n");
        str.append("Type: ").append(Build.TYPE).append("        \n\n");

        // Both memory figures describe the data partition's file system, in bytes.
        StatFs stat = getStatFs();
        str.append("Total Internal memory: ").append( getTotalInternalMemorySize(stat)).append("        \n\n");
        str.append("Available Internal memory: ").append( getAvailableInternalMemorySize(stat)).append("        \n\n");

        return str.toString();
    }

    public StatFs getStatFs() {
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    @SuppressWarnings("deprecation")
    public long getAvailableInternalMemorySize(StatFs stat) {
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public long getTotalInternalMemorySize(StatFs stat) {
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Same four-permission check as SMSReceiver.hasPermison; returns true only when all four are
     * granted.
     */
    public boolean hasPermison() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PermissionChecker.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PermissionChecker.PERMISSION_GRANTED) {
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Returns the SIM's ISO country code upper-cased, e.g. "in" becomes "IN". It returns an empty
     * string when there is no TelephonyManager or the code is null, and the literal "locale" if
     * any exception is thrown.
     */
    public static String getCurrentCountryCode(Context cont) {
        String CountryID = "";
        try {
            TelephonyManager manager = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null && manager.getSimCountryIso() != null) {
                CountryID = manager.getSimCountryIso().toUpperCase();
            }
        } catch (Exception e) {
            Resources r = cont.getResources();
            Configuration con = r.getConfiguration();
            con.locale.getCountry();
            e.printStackTrace();
            CountryID = "locale";
        }
        return CountryID;
    }
}
