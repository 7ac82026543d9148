/*
 * Runs the login flow. A button press starts Facebook authorization with a list of permissions.
 * The profile returned by the Graph "me" request is saved to SharedState preferences, and the
 * Facebook access token is exchanged through UserTools.getRapAuthToken for a backend token that
 * comes back through the RestCallback methods. A valid token is stored as sRapAuthToken, and
 * checkForProfile then opens Profile, loads the remote profile first, or sends the user to
 * ProfileUserName to create one. If a token is already stored when the screen is created, the
 * Facebook step is skipped.
 */
package com.ixtator.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.ixtator.data.UserTools;
import com.ixtator.util.ConnectivityCheck;
import com.ixtator.util.Logger;
import com.ixtator.util.RestCallback;
import com.ixtator.util.SharedState;
import com.ixtator.util.ThreadPoolManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth extends Activity implements RestCallback<String>, View.OnClickListener {
    ImageButton login_btn;
    ProgressBar progressBar;
    /**
     * When true, the flow finishes without opening Profile and passes the flag on to
     * ProfileUserName.
     */
    boolean noProfileLaunch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader);

        Logger.info("Auth called");

        // Attach a reference to the button and progress spinner we've got.
        login_btn = (ImageButton) findViewById(R.id.btn_login);
        progressBar = (ProgressBar) findViewById(R.id.auth_progbar);

        // Hide the progress spinner at first.
        progressBar.setVisibility(View.GONE);

        // Attach an event listener to the login button.
        login_btn.setOnClickListener(this);

        Bundle extra = getIntent().getExtras();
        // Only the presence of a non-null string under this key matters; its value is never read.
        if ((extra != null) &&
                (getIntent().getExtras().getString("noProfileLaunch") != null)) {
            noProfileLaunch = true;
        }

        // Check for a stored auth token in shared preferences storage.
        // If it is there, we can use it.
        if (SharedState.getPref("sRapAuthToken") != null) {
            // The profile check starts straight away, with the login button still visible and the
            // spinner hidden.
            checkForProfile();
            Logger.info("Auth.checking profile");
        }
    }

    /*
     * Authorize user to FB.
     * Also retrieve user info
     */
    public void authUser() {
        // Captured so the background task can pass this activity as the RestCallback for the token
        // exchange.
        final Auth auth = this;

        // The result of authorization reaches this listener through onActivityResult, which hands
        // the activity result to authorizeCallback.
        SharedState.getFacebook().authorize(this,
            new String[] {
                "email", "publish_stream",
                "user_location",              // Location
                "user_birthday",              // Birthday
                "user_education_history",     // Education
                "user_relationships",         // Relationship
                "user_religion_politics",     // Political views
                "user_likes",                 // Likes
                "user_interests"              // Interests
            },
        new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                Logger.info("FB: Facebook auth completed successfully." + values);
                Logger.info("Access token received.");
                // The Graph request is blocking network I/O, so it runs on the shared thread pool
                // instead of the main thread, and the token exchange is started from that thread
                // too.
                ThreadPoolManager.getThreadPool().submit(new Runnable() {
                    public void run() {
                        try {
                            String fbJsonResponse = SharedState.getFacebook().request("me", values, "GET");
                            // Issues the same request a second time, only to log its result.
                            Logger.info("FB deets: " + SharedState.getFacebook().request("me", values, "GET"));
                            JSONObject json = Util.parseJson(fbJsonResponse);
                            // getString throws JSONException when a key is absent, which ends this
                            // task in the catch below before the token exchange starts.
                            SharedState.setPref("sName", json.getString("name"));
                            SharedState.setPref("sId", json.getString("id"));
                            SharedState.setPref("sEmail", json.getString("email"));
                            SharedState.setPref("sLink", json.getString("link"));

                            Logger.info("FB name - " + json.getString("name"));
                            // Passes this activity as the callback, so the result returns through
                            // onRestCallbackComplete or onRestCallbackError.
                            UserTools.getRapAuthToken(getResources().getString(R.string.FBAppId), SharedState.getFacebook().getAccessToken(), SharedState.getFacebook().getAccessExpires(), auth);
                        }
                        catch (FileNotFoundException e) {
                            Logger.info("FB: file not found Exception");
                            e.printStackTrace();
                        }
                        catch (MalformedURLException e) {
                            Logger.info("FB: malformed url Exception");
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            Logger.info("FB: IO Exception");
                            e.printStackTrace();
                        }
                        catch (FacebookError e) {
                            Logger.info("FB - Facebook error " + e);
                            e.printStackTrace();
                        }
                        catch (JSONException e) {
                            Logger.info("FB - JSON exception" + e);
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onFacebookError(FacebookError e) {
                Logger.info("FB - Facebook error " + e);
				// The failure is reported with a toast made from the application context.
				Toast.makeText(SharedState.getAppContext(), "Facebook authentication failed, please try again later. ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(DialogError e) {
                Logger.info("FB - Dialog Error");
				Toast.makeText(SharedState.getAppContext(), "Facebook authentication failed, please try again later. ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Logger.info("FB - User cancelled auth");
				Toast.makeText(SharedState.getAppContext(), "Login cancelled.", Toast.LENGTH_SHORT).show();
	            // Re-enables and shows the login button and hides the spinner, undoing onClick so
	            // the user can try again.
	            login_btn.setEnabled(true);
	            login_btn.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent params) {
        super.onActivityResult(requestCode, resultCode, params);
        // Needed so that the authorization started in authUser delivers its result to the
        // DialogListener.
        SharedState.getFacebook().authorizeCallback(requestCode, resultCode, params);
        Logger.info("FB: Facebook auth callback completed successfully.");
    }

    @Override
    public void onRestCallbackComplete(String token) {

        // Invalid data - notify user
        // FIXME: Localize string.
        Logger.info("Rap Token received.");
        // Null, empty and this fixed value are all refused. Nothing is stored, and the flow stops
        // with a toast and the login button back.
        if (token == null || token.equals("00000000-0000-0000-0000-000000000000") || token.equals("")) {
            Logger.info("Invalid data when retrieving RAP token. " + token);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast misc_error = Toast.makeText(getApplicationContext(), "There was a problem logging you in", Toast.LENGTH_SHORT);
                    misc_error.show();
                    login_btn.setEnabled(true);
                    login_btn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            return;
        }

        // Stored before the profile check, so a later start of this screen finds it and skips the
        // Facebook step.
        SharedState.setPref("sRapAuthToken", token);

        checkForProfile();
    }

    /**
     * A stored sUserName means the profile is already held locally: open Profile unless
     * noProfileLaunch is set, then finish. Otherwise the profile is fetched from the backend.
     * Called both from onCreate and after a token arrives.
     */
    public void checkForProfile() {

        if (SharedState.getPref("sUserName") == null) {
            //Already logged in - Get the rest of profile data.
            getRemoteProfile();
        } else {
            // After successfully updating the profile locally, go into the profile screen
            if (!noProfileLaunch) {
                Intent intent = new Intent(this, Profile.class);
                startActivity(intent);
            }
            finish();
        }
    }


    public void getRemoteProfile() {

        // Connectivity is tested before any request; when offline, the button is shown again and
        // the spinner hidden, with a retry toast.
        ConnectivityCheck connCheck = new ConnectivityCheck();
        Boolean conn = connCheck.CheckConnection(getApplicationContext());

        if (conn) {
            // The callback decides by the sHasProfile preference as read when the check completes,
            // and moves all UI work to the main thread with runOnUiThread.
            final Auth auth = this;
            //User Logged in, but no prefs. Let's look for profile on backend.
            UserTools.getUserProfile(new UserTools.HasProfileCheck() {
                public void OnHasProfile() {

                    if (SharedState.getBoolPref("sHasProfile") == true) {
                        //Already have a profile - send to the profile screen.
                        auth.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!noProfileLaunch) {
                                    Intent intent = new Intent(auth, Profile.class);

                                    startActivity(intent);
                                }
                                auth.finish();
                            }
                        });
                    } else {
                        //Just logged in to FB, go through the profile creation steps.
                        auth.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(auth, ProfileUserName.class);

                                if (noProfileLaunch) {
                                    // Forwards the flag to ProfileUserName; only a non-null value
                                    // is tested by this screen's own check.
                                    intent.putExtra("noProfileLaunch", "novaluerequired");
                                }

                                startActivity(intent);
                                auth.finish();
                            }
                        });
                    }
                }
            });
        } else {
            //No connection - Device is not currently online
            login_btn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Logger.info("No connection");
            Toast.makeText(this, getString(R.string.noconn_retry), Toast.LENGTH_SHORT).show();
        }

        return;
    }

    public void onRestCallbackError(String v) {
        Logger.info("onRestCallback error - RAP token. " + v);
        // A failed exchange is refused like an empty token.
        onRestCallbackComplete(null);
    }

    public void onClick(View v) {
        // Only the login button is handled; clicks on any other view are ignored.
        if (v == login_btn) {
            // Disable the login button so that the user can't press it again while he's logging in.
            login_btn.setEnabled(false);
            // Then obscure the button from view and show a progress spinner.
            login_btn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
			authUser();
        }
    }
}
