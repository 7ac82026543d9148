/*
 * Checks the profile screen's two tabs against content planted in the stub service: tab 0 lists
 * only the signed-in user's articles and photos with their counts, tab 1 lists everyone's, and
 * tapping a row opens the matching review screen with its extras. Empty results show prompts to
 * write or take a photo, and failed loads show the empty messages with a -- count.
 */
package com.ixtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtator.util.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubservice.StubService;

public class ContentListsTest extends AppTest {

    /**
     * The tab pref is set before the activity is built, so the profile opens straight on that tab:
     * 0 for the user's own content, 1 for everyone's.
     */
    private Profile openTab(int tab) {
        signedIn("rap-me");
        SharedState.setPref("sDisplayName", "Me Myself");
        SharedState.setIntPref("sCurrentProfileTab", tab);
        return Robolectric.buildActivity(Profile.class).setup().get();
    }

    private static Intent tap(Profile profile, int listId) {
        AdapterView<?> list = (AdapterView<?>) profile.findViewById(listId);
        // Clicks the first row with a freshly bound view, so the item click handler runs as it
        // would for a real tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(profile).getNextStartedActivity();
    }

    private static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static void awaitRows(Profile profile, int listId, int rows) throws Exception {
        AdapterView<?> list = (AdapterView<?>) profile.findViewById(listId);
        // Loading happens on worker threads, so this waits until the list is shown, has an adapter
        // and holds exactly the expected number of rows.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    @Test
    public void myContentShowsTheUsersOwnContent() throws Exception {
        // Another user's article is planted so that a count of 1 shows the tab keeps only the
        // signed-in id's content.
        service.addArticle("rap-other", "Theirs", "Not mine", "Topic");
        service.addArticle("rap-me", "Mine", "My story", "Topic");
        StubService.Photo photo = service.addPhoto("rap-me", "Sunset", "Weather", jpeg());
        Profile profile = openTab(0);
        awaitRows(profile, R.id.userarticles, 1);
        awaitRows(profile, R.id.photoGridView, 1);
        // Waits for the picture spinner to hide, then checks that a picture was set.
        waitUntil(() -> profile.findViewById(R.id.fbpic_prog).getVisibility() == View.GONE);
        assertNotNull(((ImageView) profile.findViewById(R.id.userpicture)).getDrawable());
        assertEquals("Me Myself", text(profile, R.id.userfullname));
        assertEquals("1", text(profile, R.id.usrarticles));
        assertEquals("1", text(profile, R.id.usrphotos));

        Intent article = tap(profile, R.id.userarticles);
        assertEquals(ArticleReview.class.getName(), article.getComponent().getClassName());
        assertEquals("Mine", article.getStringExtra("articleTitle"));
        assertEquals("My story", article.getStringExtra("articleBody"));
        Intent picture = tap(profile, R.id.photoGridView);
        assertEquals(PhotoReview.class.getName(), picture.getComponent().getClassName());
        // Compared with the address the stub assigned when it stored the photo.
        assertEquals(photo.Url, picture.getStringExtra("photoUrl"));
        assertEquals("Sunset", picture.getStringExtra("photoTitle"));
    }

    @Test
    public void myContentEmptyOffersToWriteOrTakePhoto() throws Exception {
        Profile profile = openTab(0);
        View writeButton = profile.findViewById(R.id.noarticlebtn);
        View photoButton = profile.findViewById(R.id.nophotobtn);
        // The prompts appear after the loads return, so the test waits before checking and
        // clicking them.
        waitUntil(() -> writeButton.getVisibility() == View.VISIBLE && photoButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noarticlemsg).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.nophotomsg).getVisibility());
        writeButton.performClick();
        awaitStarted(profile, ArticleEdit.class);
        photoButton.performClick();
        awaitStarted(profile, TakePic.class);
    }

    @Test
    public void allContentShowsEveryonesContent() throws Exception {
        // A stub profile gives the author a display name, which the list passes on as the
        // articleAuthor extra.
        StubService.Profile author = new StubService.Profile();
        author.DisplayName = "Ann Reporter";
        service.profiles.put("rap-ann", author);
        service.addArticle("rap-me", "Mine", "My story", "Topic");
        StubService.Article theirs = service.addArticle("rap-ann", "Hers", "Her story", "Topic");
        service.addPhoto("rap-ann", "Harbour", "Boats", jpeg());
        Profile profile = openTab(1);
        // Two rows, because the everyone tab includes the user's own article too.
        awaitRows(profile, R.id.articlelist, 2);
        awaitRows(profile, R.id.allPhotoGrid, 1);

        Intent article = tap(profile, R.id.articlelist);
        assertEquals("Hers", article.getStringExtra("articleTitle"));
        assertEquals(theirs.ArticleUrl, article.getStringExtra("articleUrl"));
        assertEquals("Ann Reporter", article.getStringExtra("articleAuthor"));
        assertEquals("Harbour", tap(profile, R.id.allPhotoGrid).getStringExtra("photoTitle"));
    }

    @Test
    public void allContentFailedLoadShowsMessages() throws Exception {
        service.addArticle("rap-ann", "Hers", "Her story", "Topic");
        // Both content requests for this tab fail at the stub, even though an article exists.
        service.failing.put("/News/Articles/Community/", 0);
        service.failing.put("/UGC/LatestPictures/News/", 0);
        Profile profile = openTab(1);
        waitUntil(() -> profile.findViewById(R.id.noarticlemsg).getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.nophotomsg).getVisibility() == View.VISIBLE);
        // A failed load shows -- instead of a count and hides the list.
        assertEquals("--", text(profile, R.id.usrarticles));
        assertEquals(View.GONE, profile.findViewById(R.id.articlelist).getVisibility());
    }
}
