/*
 * Drives the article screens against the stub service: writing and sending from the editor,
 * previewing HTML and sending from the preview, leaving while a send is in flight, refusing empty
 * fields or no connection, and the review screen's display, share and scroll. The tests pick menu
 * items, then wait for started activities, toasts and stored articles.
 */
package com.ixtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtator.util.ThreadPoolManager;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

public class ArticleTest extends AppTest {

    /**
     * Supplies a draft through the articleTitle and articleBody extras, which the preview and
     * review screens read.
     */
    private static Intent draft(String title, String body) {
        return new Intent().putExtra("articleTitle", title).putExtra("articleBody", body);
    }

    @Test
    public void writeAndSendArticle() throws Exception {
        signedIn("rap-writer");
        ArticleEdit edit = Robolectric.buildActivity(ArticleEdit.class).setup().get();
        edit.artTitle.setText("Flood on \"Main\" Street");
        edit.artBody.setText("Water rose.\nShops closed.");
        clickMenu(edit, R.id.menu_preview);
        Intent preview = awaitStarted(edit, ArticlePreview.class);
        // The preview intent carries the body as typed, newline intact, unlike the escaped copy
        // that the service receives.
        assertEquals("Water rose.\nShops closed.", preview.getStringExtra("articleBody"));

        clickMenu(edit, R.id.menu_send);
        awaitStarted(edit, Profile.class);
        awaitToast(edit.getString(R.string.art_submitsuccess));
        StubService.Article sent = service.articles.get(0);
        assertEquals("rap-writer", sent.user);
        // The editor sends the title and body HTML-escaped: each quote becomes &quot; and the
        // single newline becomes two <br> tags.
        assertEquals("Flood on &quot;Main&quot; Street", sent.Title);
        assertEquals("Water rose.<br><br>Shops closed.", sent.Body);
    }

    @Test
    public void previewShowsHtmlEditsAndSends() throws Exception {
        signedIn("rap-writer");
        ArticlePreview preview = Robolectric.buildActivity(ArticlePreview.class,
                draft("A <b>bold</b> move", "Council votes.")).setup().get();
        // The preview renders the title's HTML, so the <b> tags do not appear in the shown text.
        assertEquals("A bold move", preview.txtTitle.getText().toString());

        clickMenu(preview, R.id.menu_edit);
        Intent edit = awaitStarted(preview, ArticleEdit.class);
        // The edit intent is replayed into a new editor to check that both fields come back filled
        // in as the preview shows them.
        ArticleEdit editor = Robolectric.buildActivity(ArticleEdit.class, edit).setup().get();
        assertEquals("A bold move", editor.artTitle.getText().toString());
        assertEquals("Council votes.", editor.artBody.getText().toString());

        clickMenu(preview, R.id.menu_send);
        awaitStarted(preview, Profile.class);
        assertTrue(preview.isFinishing());
        // The preview sends the title as it received it, tags included, not the rendered text on
        // screen.
        assertEquals("A <b>bold</b> move", service.articles.get(0).Title);
    }

    @Test
    public void leavingWhilePostingClosesTheDialogAndFreesTheWorker() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getThreadPool();
        // Threads already busy from earlier tests are counted, so the last check only waits for
        // this test's worker to finish.
        int busy = pool.getActiveCount();
        signedIn("rap-writer");
        ActivityController<ArticleEdit> controller = Robolectric.buildActivity(ArticleEdit.class).setup();
        ArticleEdit edit = controller.get();
        edit.artTitle.setText("Late");
        edit.artBody.setText("Sent while leaving.");
        // The send starts inside the block, and pause, stop and destroy all run before the block
        // lets go of the service.
        synchronized (service) {
            // The service answers only once the screen is gone.
            clickMenu(edit, R.id.menu_send);
            controller.pause().stop().destroy();
            // The progress dialog must be gone once the screen is destroyed, even though the post
            // has not finished.
            assertFalse(edit.dialog.isShowing());
        }
        // Once the lock is released the post completes, and its success toast still appears
        // although the editor is gone.
        awaitToast(edit.getString(R.string.art_submitsuccess));
        assertEquals("Late", service.articles.get(0).Title);
        // The worker's looper ends a few seconds after its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> pool.getActiveCount() <= busy);
    }

    @Test
    public void emptyFieldsAndNoConnectionAreRefused() throws Exception {
        signedIn("rap-writer");
        ArticleEdit edit = Robolectric.buildActivity(ArticleEdit.class).setup().get();
        clickMenu(edit, R.id.menu_preview);
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.empty_head)));
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.empty_desc)));
        edit.artTitle.setText("Title");
        clickMenu(edit, R.id.menu_send);
        // With only the title filled in, sending is refused with the body's toast and no screen is
        // started.
        assertEquals(edit.getString(R.string.empty_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());

        // From here the network check reports no connection, so each send is refused before it
        // reaches the service.
        setOnline(false);
        ArticlePreview preview = Robolectric.buildActivity(ArticlePreview.class, draft("T", "B")).setup().get();
        clickMenu(preview, R.id.menu_send);
        assertEquals(preview.getString(R.string.noconn_retry_long), ShadowToast.getTextOfLatestToast());
        edit.artBody.setText("Body");
        clickMenu(edit, R.id.menu_send);
        assertEquals(edit.getString(R.string.noconn_retry_long), ShadowToast.getTextOfLatestToast());
        assertTrue(service.articles.isEmpty());
    }

    @Test
    public void reviewShowsSharesAndKeepsScroll() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            body.append("Paragraph ").append(i).append("<br>");
        }
        Intent intent = draft("Storm", body.toString()).putExtra("articleDate", "2026-12-18 10:00")
                .putExtra("articleUrl", "http://content.example/News/Articles/7").putExtra("articleAuthor", "Ann Reporter");
        ActivityController<ArticleReview> controller = Robolectric.buildActivity(ArticleReview.class, intent).setup();
        ArticleReview review = controller.get();
        assertEquals("Storm", review.txtTitle.getText().toString());
        assertEquals("2026-12-18 10:00", review.txtDate.getText().toString());
        assertEquals("Ann Reporter", review.txtAuthor.getText().toString());

        clickMenu(review, R.id.menu_share);
        // The share goes through a chooser, so the actual send intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Storm http://content.example/News/Articles/7", share.getStringExtra(Intent.EXTRA_TEXT));

        review.sView.scrollTo(0, 300);
        // Recreating the activity, as on a configuration change, gives a new review that must
        // restore the 300 scroll offset.
        review = controller.recreate().get();
        waitUntil(() -> true);
        assertEquals(300, review.sView.getScrollY());
    }
}
