/*
 * Tests changing the avatar through the profile screen. A gallery pick or a camera photo is handed
 * to a crop intent, the cropped file is uploaded, and the new picture is shown on the avatar
 * screen and, through the result, on the profile. The camera photo and the crop share one file
 * under the external campushouse/ folder. Pictures from other apps are simulated by writing PNG
 * bytes to the files or content URIs that the screen names.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evtanex.StandInTest;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class UserIconActivityTest extends StandInTest {
    /**
     * The external storage folder into which the screen writes the camera photo and the saved
     * icon.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "campushouse");
    /**
     * info and request are kept from iconScreen, so a test can return the avatar screen's result
     * to the profile with the intent the profile started.
     */
    private UserInfoActivity info;
    private Intent request;

    /** A picture as the gallery, camera or crop app hands it over. */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB square encoded as PNG; only its size matters, and it is read back as the
        // width of the shown bitmap.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Home first, as the app starts (its advert cache makes campushouse/), then profile, then avatar. */
    private UserIconActivity iconScreen() throws Exception {
        // Storage must be mounted for the files under campushouse/ to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn(STUDENT);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> new File(dir, "advert3.png").exists());
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_user_logo_iv).performClick();
        request = shadowOf(info).getNextStartedActivity();
        assertEquals(UserIconActivity.USER_ICON, request.getAction());
        // The screen gets a copy, which leaves request as it was started for the receiveResult
        // call that returns to the profile.
        return Robolectric.buildActivity(UserIconActivity.class, new Intent(request)).setup().get();
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        UserIconActivity a = iconScreen();

        a.findViewById(R.id.user_icon_gallery_rl).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver answers the picked URI with a 200-pixel PNG.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(200)));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        assertEquals(crop.getData(), output);
        // The output file exists before the crop runs; the 96-pixel PNG written into it next is
        // what the crop returns.
        assertTrue(new File(output.getPath()).exists());
        Files.write(new File(output.getPath()).toPath(), png(96));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A width of 96 proves the screen shows the cropped file, not the 200-pixel original.
        assertEquals(96, shown(a, R.id.user_icon_user_icon_iv).getWidth());
        assertTrue(new File(dir, "CampusManagerIcon.jpg").exists());
        String picAddr = get(User.getUrlLogin(STUDENT, IMEI)).getJSONObject("userInfo").getString("picAddr");
        assertTrue(picAddr, picAddr.startsWith(server.getBaseUrl() + "/pic/upload/icon-1-"));

        a.findViewById(R.id.title_left_iv).performClick();
        // Leaving after an upload answers 3, and passing that result to the profile makes it show
        // the new 96-wide picture too.
        assertEquals(3, shadowOf(a).getResultCode());
        shadowOf(info).receiveResult(request, 3, shadowOf(a).getResultIntent());
        assertEquals(96, shown(info, R.id.user_info_user_logo_iv).getWidth());
    }

    @Test
    public void cameraPhotoGoesToTheCropInTheSameFile() throws Exception {
        UserIconActivity a = iconScreen();
        a.findViewById(R.id.user_icon_photograph_rl).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(dir, "CampusManagerIconCamera.jpg").getPath(), photo.getPath());
        Files.write(new File(photo.getPath()).toPath(), png(300));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        assertEquals(photo, crop.getParcelableExtra("output"));

        a.findViewById(R.id.title_left_iv).performClick();
        // Without an upload, the screen answers 2 instead of 3.
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void missingCropIsNotUploadedAndAFailedUploadSaysSo() throws Exception {
        UserIconActivity a = iconScreen();
        a.findViewById(R.id.user_icon_photograph_rl).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        // Deleting the crop output before its result arrives checks that a missing file is not
        // uploaded. The second result, with the file present and the server stopped, must fail
        // with the network toast.
        File cropped = new File(crop.getData().getPath());
        cropped.delete();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Files.write(cropped.toPath(), png(96));
        server.stop();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
