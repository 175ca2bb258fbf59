/*
 * Keeps two images, the user icon and the lost-found photo, both in static fields and as JPEG
 * files in the "campushouse" folder on external storage. setUserIcon with a URL shows the stored
 * file or else downloads the icon through Volley and saves it. setLostFoundPhoto reads the memory
 * copy first, then the file. setUserIcon with a bitmap updates memory and disk together.
 * saveUserIcon is synchronized, so writes from different threads run one at a time. BitmapCache is
 * a byte-bounded LRU cache for Volley's ImageLoader.
 */
package com.evtanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.evtanex.communication.CommunicationOut;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserIconUtil {

    /**
     * Source codes that saveUserIcon uses to pick the target file. GALLERY writes the camera file
     * name.
     */
    public static final int GALLERY = 0xa0;
    public static final int LOST_FOUND = 0xa1;
    public static final int NORMAL = 0xa2;
    public static final String USER_ICON_FILE_NAME = "CampusManagerIcon.jpg";
    public static final String USER_ICON_FILE_NAME_LOSTFOUND = "LostFoundPhoto.jpg";
    public static final String USER_ICON_FILE_NAME_CAMERA = "CampusManagerIconCamera.jpg";
    /**
     * Static fields, so one copy is shared by every caller for the life of the process.
     */
    private static Bitmap userIconBitmap;
    private static Bitmap lostFoundPhoto;

    public static void setUserIcon(String url, ImageView imageView) {
        // Reads the file, not userIconBitmap, so an icon set only in memory is not shown here.
        File userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME);
        if (userIcon.exists()) {
            userIconBitmap = BitmapFactory.decodeFile(userIcon.getAbsolutePath());
            imageView.setImageBitmap(userIconBitmap);
        }
        else {
            // No file yet, so the icon is fetched from the network, and the download writes the
            // file that later calls read.
            loadAndSetUserIcon(url, imageView);
        }
    }

    public static void loadAndSetUserIcon(String url, final ImageView imageView) {
        // Max width and height of 0 mean no downscaling. On error the listener does nothing, so
        // the view keeps its current image.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Volley delivers responses on the main thread by default, so the view can be
                // updated directly.
                imageView.setImageBitmap(response);
                try {
                    // Writes the file only. userIconBitmap is left as it was.
                    saveUserIcon(response, NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CommunicationOut.getRequestQueue().add(imageRequest);
    }

    /**
     * Memory copy first, then the file. With neither, the view is left unchanged. setUserIcon with
     * LOST_FOUND writes the file and replaces this memory copy.
     */
    public static void setLostFoundPhoto(ImageView imageView) {
        if (lostFoundPhoto != null) {
            LogUtil.e("内存头像", "set");
            imageView.setImageBitmap(lostFoundPhoto);
        }
        else {
            File userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME_LOSTFOUND);
            if (userIcon.exists()) {
                lostFoundPhoto = BitmapFactory.decodeFile(userIcon.getAbsolutePath());
                imageView.setImageBitmap(lostFoundPhoto);
            }
        }
    }

    /**
     * NORMAL and LOST_FOUND also update their in-memory copy. An IOException is printed and not
     * rethrown.
     */
    public static void setUserIcon(Bitmap bitmap, int source) {
        try {
            // GALLERY and any other code skip the memory update and only write the file.
            switch (source) {
                case NORMAL:
                    userIconBitmap = bitmap;
                    break;
                case LOST_FOUND:
                    lostFoundPhoto = bitmap;
                    break;
            }
            saveUserIcon(bitmap, source);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void saveUserIcon(Bitmap bitmap, int source) throws IOException {
        File userIcon = null;
        // source must be NORMAL, LOST_FOUND or GALLERY. Any other value leaves userIcon null, and
        // exists() then throws NullPointerException.
        switch (source) {
            case NORMAL:
                userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME);
                break;
            case LOST_FOUND:
                userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME_LOSTFOUND);
                break;
            case GALLERY:
                userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME_CAMERA);
                break;
        }
        if (userIcon.exists()) {
            userIcon.delete();
        }
        // The campushouse folder must already exist, or FileOutputStream throws
        // FileNotFoundException.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(userIcon));
        // Quality 100 gives the largest JPEG, and JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Removes only the user-icon file and keeps the memory copy. Returns false when the file is
     * absent or cannot be deleted.
     */
    public static boolean deleteUserIconFile() {
        File userIcon = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME);
        if (userIcon.exists()) {
            return userIcon.delete();
        }
        else {
            return false;
        }
    }

    public static boolean hasSdcard(){
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts, so MEDIA_MOUNTED_READ_ONLY gives false.
        if(state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }



    public static class BitmapCache implements ImageLoader.ImageCache{

        private LruCache<String,Bitmap> mCache;
        public BitmapCache(){
            // The budget is 4 × 1024 × 1024 = 4,194,304 bytes. Example: a 256×256 ARGB_8888 bitmap
            // takes 256 × 4 × 256 = 262,144 bytes, so 16 such entries fill the cache.
            int maxSize = 4*1024*1024;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measures each entry in bytes, so maxSize is a byte limit rather than an
                    // entry count. The least recently used bitmaps are evicted once the total
                    // exceeds it.
                    return bitmap.getRowBytes()*bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Keyed by the cache-key string that Volley's ImageLoader passes in. Returns null on a
            // miss, and ImageLoader then requests the image.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url,bitmap);
        }
    }
}
