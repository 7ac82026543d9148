/*
 * Robolectric tests of the sign-in chain, from Auth through ProfileUserName and ProfileDisplayName
 * to Profile. clickLogin opens Auth and presses login, after which the button must be hidden.
 * facebookAnswers then takes the authorize request Auth started and feeds a result back: on
 * success a token with a 3600-second expiry, otherwise no data. Each step's outcome is read from
 * SharedState preferences and the service's profiles map. The tests therefore depend on the keys
 * sRapAuthToken, sId, sUserName, sDisplayName and sHasProfile.
 */
package com.ixtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtator.util.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

public class SignInTest extends AppTest {

    private Auth clickLogin() {
        Auth auth = Robolectric.buildActivity(Auth.class).setup().get();
        auth.findViewById(R.id.btn_login).performClick();
        // The login button is hidden while sign-in runs; the mistake cases check that it comes
        // back.
        assertEquals(View.GONE, auth.login_btn.getVisibility());
        return auth;
    }

    /** Hands the Facebook app's answer back to Auth, as the host does. */
    private void facebookAnswers(Auth auth, int result, String token) {
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        // The authorize request is queued both as a result request and as an ordinary started
        // activity. Removing it here leaves only what Auth starts afterwards for the later checks.
        assertEquals(request.intent, shadowOf(auth).getNextStartedActivity());
        Intent data = new Intent().putExtra("access_token", token).putExtra("expires_in", "3600");
        // A null token means no data at all, which is how a cancelled sign-in comes back.
        shadowOf(auth).receiveResult(request.intent, result, token == null ? null : data);
    }

    @Test
    public void newUserSignsInAndChoosesUsername() throws Exception {
        Auth auth = clickLogin();
        facebookAnswers(auth, Activity.RESULT_OK, "fb-token-1");
        awaitStarted(auth, ProfileUserName.class);
        assertTrue(auth.isFinishing());
        String rapId = SharedState.getPref("sRapAuthToken");
        // 36 is the length of a UUID in text form, 32 hex digits and 4 hyphens, which is what the
        // service hands out for a token.
        assertEquals(36, rapId.length());
        // The & 0x7fffffffL keeps the low 31 bits, so the id is never negative: a hash of -5 gives
        // 2147483643.
        assertEquals(String.valueOf("fb-token-1".hashCode() & 0x7fffffffL), SharedState.getPref("sId"));
        // A first sign-in has no profile yet, which is why ProfileUserName opens rather than
        // Profile.
        assertEquals(false, SharedState.getBoolPref("sHasProfile"));
    }

    @Test
    public void newUserChoosesUsernameThenCreatesProfile() throws Exception {
        Auth auth = clickLogin();
        facebookAnswers(auth, Activity.RESULT_OK, "fb-token-2");
        // awaitStarted hands back the intent Auth started, so the next activity is built with the
        // same extras.
        Intent chooseName = awaitStarted(auth, ProfileUserName.class);

        ProfileUserName username = Robolectric.buildActivity(ProfileUserName.class, chooseName).setup().get();
        username.txtUsername.setText("reporter");
        clickMenu(username, R.id.menu_save);
        Intent editProfile = awaitStarted(username, ProfileDisplayName.class);
        // The user name is stored before the display-name step, whose save sends it to the
        // service.
        assertEquals("reporter", SharedState.getPref("sUserName"));

        ProfileDisplayName profile = Robolectric.buildActivity(ProfileDisplayName.class, editProfile).setup().get();
        profile.dispname.setText("Ann Reporter");
        profile.userbio.setText("Writes about her town.");
        clickMenu(profile, R.id.menu_save);
        awaitStarted(profile, Profile.class);
        awaitToast("User profile created.");
        // The service keys profiles by the stored token, so the saved profile is found under
        // sRapAuthToken.
        StubService.Profile stored = service.profiles.get(SharedState.getPref("sRapAuthToken"));
        assertEquals("reporter", stored.UserName);
        assertEquals("Ann Reporter", stored.DisplayName);
        assertEquals("Writes about her town.", stored.About);
    }

    @Test
    public void storedTokenSkipsSignIn() throws Exception {
        // A known user whose profile is only on the service: it is fetched, then Profile opens.
        StubService.Profile known = new StubService.Profile();
        known.UserName = "known";
        known.DisplayName = "Known User";
        known.About = "";
        // The profile exists only under this token on the service, so Auth has to fetch it to
        // learn the names checked below.
        service.profiles.put("rap-known", known);
        SharedState.setPref("sRapAuthToken", "rap-known");
        Auth auth = Robolectric.buildActivity(Auth.class).setup().get();
        awaitStarted(auth, Profile.class);
        assertEquals("Known User", SharedState.getPref("sDisplayName"));
        assertEquals("known", SharedState.getPref("sUserName"));
        // Once the user name is stored, Profile opens at once.
        auth = Robolectric.buildActivity(Auth.class).setup().get();
        // Checked without waiting: with sUserName stored, Auth starts Profile during setup itself.
        assertEquals(Profile.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void signInMistakes() throws Exception {
        // Cancelled: the button comes back.
        Auth auth = clickLogin();
        facebookAnswers(auth, Activity.RESULT_CANCELED, null);
        awaitToast("Login cancelled.");
        assertEquals(View.VISIBLE, auth.login_btn.getVisibility());
        assertTrue(auth.login_btn.isEnabled());

        // A token that the service refuses: a toast, nothing stored, and the button comes back.
        auth = clickLogin();
        // A token that is only whitespace, which the service answers with its NO_USER id instead
        // of a new one. Auth must store nothing.
        facebookAnswers(auth, Activity.RESULT_OK, " ");
        awaitToast("There was a problem logging you in");
        assertNull(SharedState.getPref("sRapAuthToken"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertEquals(View.VISIBLE, auth.login_btn.getVisibility());
        assertTrue(auth.login_btn.isEnabled());

        // The exchange fails: the button comes back too.
        service.failing.put("/Profile.svc/User/", 500);
        Auth failed = clickLogin();
        facebookAnswers(failed, Activity.RESULT_OK, "fb-token-3");
        // The failure arrives later than the click, so the test waits for the button to come back
        // enabled.
        waitUntil(() -> failed.login_btn.getVisibility() == View.VISIBLE && failed.login_btn.isEnabled());
        assertNull(SharedState.getPref("sRapAuthToken"));

        // No connection while looking up the profile of a stored token.
        SharedState.setPref("sRapAuthToken", "rap-offline");
        setOnline(false);
        auth = Robolectric.buildActivity(Auth.class).setup().get();
        // Offline, the lookup of a stored token gives this toast and leaves Auth on the login
        // screen.
        awaitToast(auth.getString(R.string.noconn_retry));
        assertEquals(View.VISIBLE, auth.login_btn.getVisibility());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void usernameMistakes() throws Exception {
        StubService.Profile taken = new StubService.Profile();
        taken.UserName = "taken";
        service.profiles.put("rap-other", taken);
        SharedState.setPref("sRapAuthToken", "rap-new");
        ProfileUserName username = Robolectric.buildActivity(ProfileUserName.class).setup().get();
        // An empty name is refused at once, before any dialog or request.
        clickMenu(username, R.id.menu_save);
        assertEquals("Please provide a username in the box above.", ShadowToast.getTextOfLatestToast());

        // The check for a free name ignores case, so this name clashes with the stored profile's.
        username.txtUsername.setText("taken");
        clickMenu(username, R.id.menu_save);
        awaitToast("Username unavailable, please try another.");
        // ProfileUserName.dialog is static, so it can be checked from here; it must close after
        // the answer.
        waitUntil(() -> !ProfileUserName.dialog.isShowing());
        assertNull(SharedState.getPref("sUserName"));

        // The service can't be reached: the dialog goes, and nothing is stored.
        service.failing.put("/UgcUserProfile.svc/available/free", 0);
        username.txtUsername.setText("free");
        clickMenu(username, R.id.menu_save);
        waitUntil(() -> !ProfileUserName.dialog.isShowing());
        assertNull(SharedState.getPref("sUserName"));

        setOnline(false);
        clickMenu(username, R.id.menu_save);
        assertEquals(username.getString(R.string.noconn_retry), ShadowToast.getTextOfLatestToast());
        // Offline, no later save opens the next screen.
        assertNull(shadowOf(username).getNextStartedActivity());
    }

    @Test
    public void editProfileUpdatesIt() throws Exception {
        signedIn("rap-known");
        SharedState.setPref("sUserName", "known");
        SharedState.setPref("sDisplayName", "Old Name");
        // With sHasProfile set, saving updates the profile, as the toast at the end shows, rather
        // than creating it.
        SharedState.setBoolPref("sHasProfile", true);
        ProfileDisplayName profile = Robolectric.buildActivity(ProfileDisplayName.class).setup().get();
        // The field starts filled from the stored display name.
        assertEquals("Old Name", profile.dispname.getText().toString());

        setOnline(false);
        clickMenu(profile, R.id.menu_save);
        assertEquals(profile.getString(R.string.noconn_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(ProfileDisplayName.dialog.isShowing());
        // Offline, the save never reaches the service.
        assertTrue(service.profiles.isEmpty());

        // The service refuses the post: the user is told, and stays here.
        setOnline(true);
        service.failing.put("/UgcUserProfileHandler.ashx", 500);
        clickMenu(profile, R.id.menu_save);
        awaitToast("Profile not created, please try again later.");
        assertNull(shadowOf(profile).getNextStartedActivity());
        // Clearing the failures lets the next save through.
        service.failing.clear();

        profile.dispname.setText("New Name");
        clickMenu(profile, R.id.menu_save);
        awaitStarted(profile, Profile.class);
        awaitToast("User profile updated.");
        // The update is stored under the same token, and the new name is also kept locally.
        assertEquals("New Name", service.profiles.get("rap-known").DisplayName);
        assertEquals("New Name", SharedState.getPref("sDisplayName"));
    }
}
