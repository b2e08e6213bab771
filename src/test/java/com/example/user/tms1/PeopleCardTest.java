/*
 * Tests follow the driver ID-card flow across three screens, handing each screen the intent that
 * the previous one started. The flow goes from the credentials menu to the upload screen and then
 * to the card scanner. The test calls the scanner's camera callback directly with a generated
 * JPEG, confirms the picture, and checks the upload that the fake server recorded under its
 * "people" state. A second test confirms with no picture taken and expects the screen to stay open
 * with nothing sent.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.example.user.tms1.UI.DriverCredentialsModifyActivity;
import com.example.user.tms1.UI.ScanCardActivity;
import com.example.user.tms1.UI.UploadCardActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import me.pqpo.smartcameralib.SmartCameraView;
import tmsserver.TmsServer;

/** Driver ID documents: from the documents menu to the card scan, whose picture is uploaded. */
public class PeopleCardTest extends TmsTestBase {

    @Test
    public void aScannedIdCardIsUploaded() {
        DriverCredentialsModifyActivity menu = Robolectric.buildActivity(DriverCredentialsModifyActivity.class).setup().get();
        // Tapping the ID-card entry starts the upload screen with the action "id_card", which sets
        // that screen's title and purpose.
        menu.findViewById(R.id.id_card_fl).performClick();
        Intent upload = shadowOf(menu).getNextStartedActivity();
        assertEquals("id_card", upload.getAction());

        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, upload).setup().get();
        assertEquals("上传身份证", ((TextView) card.findViewById(R.id.title_tv)).getText().toString());
        card.findViewById(R.id.front_iv).performClick();
        // The front picture is requested from the scanner with request code 1001.
        ShadowActivity.IntentForResult scan = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(1001, scan.requestCode);

        ScanCardActivity scanner = Robolectric.buildActivity(ScanCardActivity.class, scan.intent).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64 by 40 bitmap, compressed to JPEG at quality 90, stands in for the camera
        // shot.
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        SmartCameraView camera = scanner.findViewById(R.id.smart_camera_view);
        // Calling the view's callback directly skips the camera preview. A null camera is passed
        // because only the bytes are used here.
        camera.callback.onPictureTaken(null, jpeg.toByteArray());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.result_ll).getVisibility());
        scanner.findViewById(R.id.confirm_btn).performClick();
        waitFor(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        JsonArray uploads = server.state("people").getAsJsonArray("uploads");
        assertEquals(1, uploads.size());
        JsonObject stored = uploads.get(0).getAsJsonObject();
        assertTrue(stored.get("size").getAsInt() > 0);
        assertTrue(TmsServer.str(stored, "name").startsWith("IMG_"));
        // The scanner's result intent is handed back to the upload screen, as the system does when
        // the scanner finishes.
        shadowOf(card).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        card.findViewById(R.id.back_fl).performClick();
        assertTrue(card.isFinishing());
    }

    @Test
    public void confirmingBeforeAPictureIsTakenSendsNothing() {
        ScanCardActivity scanner = Robolectric.buildActivity(ScanCardActivity.class,
                new Intent(UploadCardActivity.DRIVE_CARD)).setup().get();
        scanner.findViewById(R.id.confirm_btn).performClick();

        // The screen stays open and the upload list stays empty, so a confirm with no picture does
        // nothing.
        assertFalse(scanner.isFinishing());
        assertEquals(0, server.state("people").getAsJsonArray("uploads").size());
    }
}
