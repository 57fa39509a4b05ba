// Stand-in for the image-cropper library, written for this app.
// Only the members the app calls are provided.
package com.theartofdev.edmodo.cropper;

/**
 * Here only a holder for Guidelines; the library's CropImageView is a View, and its Guidelines
 * also has OFF and ON.
 */
public class CropImageView {

    /** Guidelines setting; the app only passes {@link #ON_TOUCH}. */
    public enum Guidelines {
        ON_TOUCH
    }
}
