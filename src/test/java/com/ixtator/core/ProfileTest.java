/*
 * Robolectric tests of the Profile activity: its menu items, log-out, refresh and the restoring of
 * the last selected tab. open signs in, stores a user name, and waits until a fragment sits in
 * android.R.id.content. Profile does not have one there straight after setup, so every check on
 * the shown fragment also waits.
 */
package com.ixtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixtator.fragments.AllContent;
import com.ixtator.fragments.MyContent;
import com.ixtator.util.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTest {

    private Profile open() throws Exception {
        signedIn("rap-home");
        SharedState.setPref("sUserName", "home");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The first tab's fragment is not yet attached right after setup, so this waits for it.
        waitUntil(() -> shownFragment(profile) != null);
        return profile;
    }

    private static Fragment shownFragment(Profile profile) {
        // Each tab's fragment replaces the one in the activity's content view, so this always
        // returns the tab on screen.
        return profile.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        Profile profile = open();
        assertTrue(shownFragment(profile) instanceof MyContent);
        // Each menu item must start its own activity, checked one after another on the same
        // Profile.
        clickMenu(profile, R.id.menu_submitarticle);
        awaitStarted(profile, ArticleEdit.class);
        clickMenu(profile, R.id.menu_submitphoto);
        awaitStarted(profile, TakePic.class);
        clickMenu(profile, R.id.menu_editprofile);
        awaitStarted(profile, ProfileDisplayName.class);

        // Refresh loads what the service holds now.
        service.addArticle("rap-home", "Fresh", "News", "Topic");
        clickMenu(profile, R.id.menu_refresh);
        ListView list = (ListView) profile.findViewById(R.id.userarticles);
        // Exactly one item: the article added just above, for this user.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void logOutClearsTokenAndOpensAuth() throws Exception {
        Profile profile = open();
        // A token is set first so the test can see that log-out clears it.
        SharedState.getFacebook().setAccessToken("fb-token");
        clickMenu(profile, R.id.menu_exit);
        awaitStarted(profile, Auth.class);
        assertTrue(profile.isFinishing());
        assertFalse(profile.dialog.isShowing());
        // Log-out removes the stored sign-in token as well as the Facebook token, so Auth will not
        // skip sign-in next time.
        assertNull(SharedState.getPref("sRapAuthToken"));
        assertNull(SharedState.getFacebook().getAccessToken());
    }

    @Test
    public void lastTabIsReopened() throws Exception {
        Profile profile = open();
        // Tab index 1 is the AllContent tab, and choosing it stores 1 under sCurrentProfileTab.
        profile.getSupportActionBar().setSelectedNavigationItem(1);
        waitUntil(() -> shownFragment(profile) instanceof AllContent);
        assertEquals(1, SharedState.getIntPref("sCurrentProfileTab"));

        // A new Profile reads the stored tab index and reopens AllContent instead of the first
        // tab.
        Profile again = Robolectric.buildActivity(Profile.class).setup().get();
        waitUntil(() -> shownFragment(again) instanceof AllContent);
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
    }
}
