/*
 * Robolectric tests of TakePic, which takes, shares and sends photos, and of PhotoReview, which
 * downloads and shows one. TakePic gets its picture three ways: from a camera result, from a
 * shared-image intent, and again after it is recreated. The takePicture helpers sign in, take the
 * camera request that TakePic starts during setup, write the photo bytes to the file named by its
 * EXTRA_OUTPUT URI, and only then deliver RESULT_OK. Results are checked through shows, the toasts
 * and the photos and images the in-memory service recorded.
 */
package com.ixtator.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

public class PhotoTest extends AppTest {

    /**
     * True only when the ImageView holds a BitmapDrawable with a bitmap. Any other drawable, or
     * none, counts as not shown, so a placeholder never passes.
     */
    private static boolean shows(Activity activity, int imageId) {
        Drawable shown = ((ImageView) activity.findViewById(imageId)).getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
    }

    /** Opens TakePic from Profile, and the camera writes its picture and answers. */
    private TakePic takePicture() throws Exception {
        return takePicture(jpeg()).get();
    }

    private ActivityController<TakePic> takePicture(byte[] photo) throws Exception {
        signedIn("rap-camera");
        ActivityController<TakePic> controller = Robolectric.buildActivity(TakePic.class).setup();
        TakePic pic = controller.get();
        // Robolectric removes the request from its queue when it is read, so it can be taken only
        // once per activity.
        ShadowActivity.IntentForResult camera = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result Intent delivered below is empty, so the picture can reach TakePic only
        // through the file at this URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(photo);
        }
        // receiveResult matches the pending request by its intent, so the same camera intent must
        // be passed back.
        shadowOf(pic).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return controller;
    }

    @Test
    public void takePictureAndSendIt() throws Exception {
        TakePic pic = takePicture();
        assertTrue(shows(pic, R.id.userphoto));
        assertEquals(View.VISIBLE, pic.findViewById(R.id.date_label).getVisibility());
        ((EditText) pic.findViewById(R.id.txttitle)).setText("Weather");
        ((EditText) pic.findViewById(R.id.txtdesc)).setText("Storm clouds");
        // A startActivityForResult call is also queued as an ordinary started activity. Dropping
        // the camera intent here leaves the activity that sending opens as the next one queued.
        shadowOf(pic).getNextStartedActivity();
        clickMenu(pic, R.id.menu_send);
        awaitStarted(pic, Profile.class);
        awaitToast("Your photo has been submitted");
        // The upload progress dialog is a static field on TakePic, so its final progress of 100
        // can still be read after the activity moves on to Profile.
        assertEquals(100, TakePic.dialog.getProgress());
        StubService.Photo sent = service.photos.get(0);
        // The description field ends up as Caption and the title as Blurb: the upload sends the
        // title as the topic, and the service's addPhoto stores the topic in Blurb.
        assertEquals("Storm clouds", sent.Caption);
        assertEquals("Weather", sent.Blurb);
        // The uploaded bytes are kept under the path part of the photo's Url, so a null here means
        // no image part reached the service.
        assertNotNull(service.image(sent.Url));
    }

    @Test
    public void cameraPhotoIsShownAgainAfterRotation() throws Exception {
        // An 8 megapixel photo: its decoded bitmap alone would pass the 1 MB binder limit.
        ActivityController<TakePic> controller = takePicture(jpeg(3264, 2448));
        Bundle state = new Bundle();
        // The saved state is flattened into a Parcel to measure it. A full bitmap kept in the
        // Bundle would push it past 1024 * 1024 bytes.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue("saved state of " + parcel.dataSize() + " bytes", parcel.dataSize() < 1024 * 1024);
        parcel.recycle();
        TakePic again = controller.recreate().get();
        waitUntil(() -> shows(again, R.id.userphoto));
        // 816 is 3264 / 4, so after recreation the picture is decoded again at a quarter of its
        // width rather than at full size.
        assertEquals(816, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.userphoto)).getDrawable()).getBitmap().getWidth());
        // No new camera request after recreation: the picture comes back from saved state, not
        // from a second capture.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void sharedImageIsShown() throws Exception {
        signedIn("rap-camera");
        File shared = new File(Environment.getExternalStorageDirectory(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(jpeg());
        }
        // An ACTION_SEND of a file URI in external storage, the way another app shares an image.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        TakePic pic = Robolectric.buildActivity(TakePic.class, send).setup().get();
        waitUntil(() -> shows(pic, R.id.userphoto));
        // A shared image is shown without TakePic opening the camera.
        assertNull(shadowOf(pic).getNextStartedActivityForResult());
    }

    @Test
    public void blankFieldsAndNoConnectionAreRefused() throws Exception {
        TakePic pic = takePicture();
        ((EditText) pic.findViewById(R.id.txttitle)).setText("Weather");
        clickMenu(pic, R.id.menu_send);
        // With only the title filled in, the send is refused before any network check.
        assertEquals("Please provide a topic and a caption for your image.", ShadowToast.getTextOfLatestToast());
        setOnline(false);
        clickMenu(pic, R.id.menu_send);
        assertEquals(pic.getString(R.string.noconn_retry_long), ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the service.
        assertTrue(service.photos.isEmpty());
    }

    @Test
    public void photoIsDownloadedAndShown() throws Exception {
        byte[] image = jpeg();
        StubService.Photo photo = service.addPhoto("rap-camera", "Sunset", "Weather", image);
        // The extras are filled from a photo already stored on the service, so PhotoReview has a
        // real URL to fetch.
        Intent intent = new Intent().putExtra("photoTitle", photo.Caption).putExtra("photoBody", photo.Blurb)
                .putExtra("photoDate", photo.CreatedOn).putExtra("photoUrl", photo.Url);
        PhotoReview review = Robolectric.buildActivity(PhotoReview.class, intent).setup().get();
        waitUntil(() -> shows(review, R.id.photo));
        // The progress dialog was created for the download and is dismissed once the picture is
        // shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File saved = new File(Environment.getExternalStorageDirectory(), "data/mynews24_imagereview.jpg");
        // The downloaded bytes are also written unchanged to this fixed file in external storage.
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

        setOnline(false);
        PhotoReview offline = Robolectric.buildActivity(PhotoReview.class, intent).setup().get();
        assertEquals("No connection, please try again later", ShadowToast.getTextOfLatestToast());
        // Offline, PhotoReview shows a toast and finishes instead of staying open empty.
        assertTrue(offline.isFinishing());
    }
}
