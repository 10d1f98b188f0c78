/*
 * Entry screen for sign-in by phone number. A device with a stored number goes straight to
 * MainActivity, or to LoadingActivity when an update is due. Otherwise confirmPhoneNaumber asks
 * the server through NetworkService for an auth code, waits on a one-shot receiver and switches
 * the layout to the code step. confirmSms then compares the typed code with the received one and,
 * on a match, stores it and opens LoadingActivity.
 */
package com.seldelio.intercomclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    private LinearLayout llPhoneNumber, llSmsPassword;
    protected String smsPassword;
    Activity context_;
    Dialog mOverlayDialog;

    EditText etPhoneNaumber, etSmsmPassword;

    @Override
    protected void onCreate(Bundle arg0) {
        // Passing null instead of arg0 means no saved view state is restored, so the screen always
        // starts at the phone-number step.
        super.onCreate(null);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_start);

        context_ = this;

        // read once: getNeedToUpdate marks today as updated, so a second read is always false
        boolean needToUpdate = LocalData.getNeedToUpdate();
        SendMail.sendMail("LocalData.GetCellolar(): " + LocalData.GetCellolar() + "\n LocalData.getNeedToUpdate(): " + needToUpdate);

        if (LocalData.GetCellolar() != null){

            if (!needToUpdate){
                Log.d("internerError", "StartActivity 1 to-->  MainActivity");
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            else {
                Log.d("internerError", "StartActivity 2 to-->  LoadingActivity");
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra("phoneNumber", LocalData.GetCellolar());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// kill all activity above StartActivity
                startActivity(intent);
                finish();
            }
        }

        etPhoneNaumber = (EditText) findViewById(R.id.etPhoneNamber);
        etSmsmPassword = (EditText) findViewById(R.id.etSmsmPassword);

        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnConfirmSms = (Button) findViewById(R.id.btnConfirmSms);


        App.keyboardUp(this, etPhoneNaumber);
        etPhoneNaumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter confirms, so one press triggers one request;
                // returning false leaves every other key to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                   confirmPhoneNaumber();
                    return true;
                }
                return false;
            }
        });

        etSmsmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.e("hh", "CellNumberActivity init LocalData.getAuthCode() != null to--> startNextActivity");

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    confirmSms();
                    return true;
                }
                return false;
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPhoneNaumber();
            }
        });

        btnConfirmSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSms();
            }
        });

        llPhoneNumber = (LinearLayout) findViewById(R.id.llPhonenumber);
        llSmsPassword = (LinearLayout) findViewById(R.id.llSmsPassword);
    }

    private void confirmSms() {
        String phoneNumber = etPhoneNaumber.getText().toString();
        String smsPasswordFromUser = etSmsmPassword.getText().toString();
        // smsPassword is null until the server reply arrives, and typed text is never null, so a
        // check before then never matches; a wrong code does nothing and leaves the user on the
        // code step.
        if (smsPasswordFromUser.equals(smsPassword)) {
            LocalData.SetAuthPassword(smsPassword);
            Intent intent = new Intent(StartActivity.this, LoadingActivity.class);
            intent.putExtra("phoneNumber", phoneNumber);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Pending reply receiver; non-null only while a request is waiting, and cleared both by the
     * first reply and by onDestroy.
     */
    BroadcastReceiver receiverAuth;
    private void confirmPhoneNaumber() {

        Log.e("DEV_QB", "StartActivity btnconfirm.onClick to--> ShowProgress");
        ShowProgress();

        // The request string is both the query sent and the broadcast action, so the reply reaches
        // only a filter built from the same number; number 12345 gives the action
        // "gettenantauth&cellular=12345".
        String request = "gettenantauth&cellular=" + etPhoneNaumber.getText().toString();

        receiverAuth = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HideProgress();

                // only one time
                if (receiverAuth != null){
                    // Unregistering inside onReceive and nulling the field keeps onDestroy from
                    // unregistering the same receiver again, which would throw
                    // IllegalArgumentException.
                    unregisterReceiver(receiverAuth);
                    receiverAuth = null;
                }
                // Code 0 is NetworkService's result for an HTTP 200 body; a missing extra defaults
                // to -1 and takes the error branch, which shows the error text NetworkService
                // sent.
                if (intent.getIntExtra("code", -1) == 0) {
                    String json = intent.getStringExtra("json");

                    // These two bodies are plain codes rather than JSON, and they keep the user on
                    // the phone step with a message.
                    if (json.equals("8404")) {
                        Toast.makeText(StartActivity.this, getResources().getString(R.string.er_inavalid_param), Toast.LENGTH_LONG).show();
                    } else if (json.equals("8405")) {
                        Toast.makeText(StartActivity.this, getResources().getString(R.string.er_tenant_not_found), Toast.LENGTH_LONG).show();
                    } else {
                        String phoneNumber = etPhoneNaumber.getText().toString();
                        // The layout switches before parsing, so a body without "authcode" still
                        // shows the code step while smsPassword stays unset and no code can match.
                        llSmsPassword.setVisibility(View.VISIBLE);
                        llPhoneNumber.setVisibility(View.GONE);
                        App.keyboardUp(context_, etSmsmPassword);
                        try {
                            JSONObject jObject = new JSONObject(json);
                            smsPassword = jObject.getString("authcode");
                            sendSMS(phoneNumber, smsPassword);

                            Log.d("DEV_QB", "StartActivity smsPassword received");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(StartActivity.this, getResources().getString(R.string.error) + " " + intent.getStringExtra("json"), Toast.LENGTH_LONG).show();
                }
            }
        };
        registerReceiver(receiverAuth, new IntentFilter(request));
        NetworkService.StartNetworkService(this.getApplicationContext(), request, request, "GET");
    }

    private void sendSMS(String phoneNumber, String smsPassword) {
    }


    @Override
    public void onBackPressed() {
        // Back from the code step returns to the phone step instead of leaving the screen; the
        // received code stays in smsPassword.
        if (llSmsPassword.getVisibility() == View.VISIBLE) {
            llSmsPassword.setVisibility(View.GONE);
            llPhoneNumber.setVisibility(View.VISIBLE);
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    void ShowProgress() {
        Log.e("DEV_QB", "ReportEntryFragment ShowProgress");
        // A non-cancelable dialog holding the progress layout; Back cannot dismiss it, so it stays
        // until HideProgress runs on the reply.
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen before any reply arrives; otherwise a later reply would reach
        // a receiver of a destroyed activity.
        if (receiverAuth != null){
            unregisterReceiver(receiverAuth);
            receiverAuth = null;
        }
        super.onDestroy();
    }

    public void HideProgress() {
        if (mOverlayDialog != null)
            mOverlayDialog.dismiss();
    }
}
