package com.briledor.freetech.tajmahalphoto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part: MediaStore.Images.Media.getBitmap decodes the picture behind the Uri, as a
 * device does (Robolectric's own answers a blank picture).
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream even when decoding throws; undecodable data yields
        // null, which is passed on.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
