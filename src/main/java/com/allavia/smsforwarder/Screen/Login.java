/*
 * Declares an activity with no behavior beyond AppCompatActivity.
 */
package com.allavia.smsforwarder.Screen;

import androidx.appcompat.app.AppCompatActivity;

public class Login extends AppCompatActivity
{
}
