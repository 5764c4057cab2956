/*
 * Collects free-text feedback and posts it to the server. onCreate wires the back icon, both
 * buttons and their surrounding layouts to onClick. The cancel and back controls close the screen,
 * while the send controls check connectivity and non-empty text before calling SendFeedback.
 * SendFeedback shows a wait dialog that the user can't dismiss and posts the stored email and hash
 * with tag "FEEDBACK" and the text. The Volley callbacks then close the dialog and show a custom
 * toast, and only a reply whose "success" field is true closes the screen.
 */
package com.talbetix.weight.tracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback_activity extends AppCompatActivity implements View.OnClickListener
{

    private static final String TAG = feedback_activity.class.getSimpleName();

    EditText etxtFeedback;
    TextView txtTitle;
    TextView txtHeaderLabel;
    Button btnSend, btnCancel;
    ImageView imgback, imgicon;
    /**
     * Each button sits inside a layout that also listens for clicks, so a tap on the button or on
     * the area around it acts the same.
     */
    RelativeLayout layoutbtnSend, layoutbtnCancel;


    //Progress Dialog
    private ProgressDialog pDialog;

    //Database Connection
    RegistrationUtilDAO regdao;


    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // The action bar is hidden because the layout's own title text, icon and back image take
        // its place.
        getSupportActionBar().hide();

        //Initialize
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.send_feedback));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_feedback);

        //Create the back button
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        //Progress Dialog
        pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
        // With both cancel options off, the user can't dismiss the wait dialog, so only hideDialog
        // closes it, from the response or error callback.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        // The DAO supplies the email and hash that getParams sends with each feedback post.
        regdao = new RegistrationUtilDAO(this);

        txtHeaderLabel = (TextView) findViewById(R.id.txtHeaderLabel);
        etxtFeedback = (EditText) findViewById(R.id.etxtFeedback);
        layoutbtnSend = (RelativeLayout) findViewById(R.id.layoutbtnSend);
        layoutbtnCancel = (RelativeLayout) findViewById(R.id.layoutbtnCancel);


        btnSend = (Button) findViewById(R.id.btnSend);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutbtnSend.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the stored fields, so a click from any other view
        // does nothing.
        if (v == imgback || v == btnCancel || v == layoutbtnCancel)
        {
            finish();
        }

        else if (v == btnSend || v == layoutbtnSend)
        {
            //Check for connection
            if(!isNetworkAvailable())
            {
                ShowToast(getResources().getString(R.string.check_connection), R.drawable.nowifi);
            }

            else
            {
                //Check if any data has been entered
                if(etxtFeedback.getText().length() > 0)
                {
                    SendFeedback();
                }

                else
                {
                    ShowToast(getResources().getString(R.string.write_feedback), R.drawable.feedback_black);
                }

            }

        }
    }


    //Shows a toast
    private void ShowToast(String stringmsg, int img)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, since a toast view is not attached to this activity's layout.
        View customView = inflater.inflate(R.layout.custom_toast_view, null);

        Toast toast = new Toast(getBaseContext());
        TextView textView = (TextView) customView.findViewById(R.id.txtToastText);

        ImageView imgView = (ImageView) customView.findViewById(R.id.imgToastImage);
        imgView.setImageResource(img);
        textView.setText(stringmsg);

        toast.setView(customView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    //Check if a proper network connection is available
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null means there is no active network. A connected network still doesn't guarantee that
        // the request succeeds, and the error callback covers that case.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    //Send User Message
    private void SendFeedback()
    {
        // Tag used to cancel the request
        String tag_string_req = "send feedback";

        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();

        // Posts to AppConfig.URL_GET_INFO, and the dialog stays up until one of the two listeners
        // below runs.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + response.toString());
                hideDialog();

                try
                {
                    JSONObject jObj = new JSONObject(response);
                    // Invalid JSON, or a "success" field that is missing or can't be read as a
                    // boolean, throws JSONException. The catch below then shows the same generic
                    // error as a false result.
                    boolean success = jObj.getBoolean("success");

                    if (success)
                    {
                        ShowToast(getResources().getString(R.string.thanks_feedback), R.drawable.feedback_black);
                        // The thanks toast is queued before finish(), so it still appears as the
                        // screen closes.
                        finish();
                    }


                    else
                    {
                        ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    }

                }


                catch (JSONException e)
                {
                    ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    // JSON error
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf is used because a VolleyError may carry no message. On a network
                // error the dialog closes and the generic error is shown.
                Log.e(TAG, String.valueOf(error.getMessage()));

                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the feedback text is
                // read at that point rather than when SendFeedback started.
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "FEEDBACK");
                params.put("feedback", etxtFeedback.getText().toString());
                return params;
            }

        };

        // Each attempt times out after 8000 ms, and the retry count and backoff multiplier use
        // Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    private void showDialog()
    {
        // The isShowing checks make both helpers harmless to call twice, for example hideDialog
        // after the dialog has already closed.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog()
    {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
