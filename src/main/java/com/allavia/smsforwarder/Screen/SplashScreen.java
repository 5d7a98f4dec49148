/*
 * Starts a one-time read of the BasicDetails node in Firebase Realtime Database, then opens the
 * dashboard at once and finishes itself. When the read returns, the record's Youtubehelp value is
 * saved under PrefsUtil.YoutubeHelp. A missing record leaves the stored value as it was, and a
 * cancelled read is only logged.
 */
package com.allavia.smsforwarder.Screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.allavia.smsforwarder.Model.BasicDetails;
import com.allavia.smsforwarder.Utils.L;
import com.allavia.smsforwarder.Utils.PrefsUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Launcher. Asks once for the app's BasicDetails record, whose help video link the dashboard's
 * drawer opens, and goes straight on to the dashboard without waiting for the answer.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used in the callback because this activity has finished
        // before the read can answer.
        final Context context = getApplicationContext();
        FirebaseDatabase.getInstance().getReference("BasicDetails").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                BasicDetails basicDetails = dataSnapshot.getValue(BasicDetails.class);
                if (basicDetails != null) {
                    PrefsUtil.with(context).write(PrefsUtil.YoutubeHelp, basicDetails.Youtubehelp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                L.e("BasicDetails: " + databaseError.getMessage());
            }
        });
        startActivity(new Intent(this, MainDashBoard.class));
        finish();
    }
}
