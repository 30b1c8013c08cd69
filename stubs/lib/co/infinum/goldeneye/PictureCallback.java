// Stand-in for GoldenEye's picture callback (co.infinum.goldeneye.PictureCallback).
package co.infinum.goldeneye;

import android.graphics.Bitmap;

public abstract class PictureCallback {
    public abstract void onPictureTaken(Bitmap picture);

    public abstract void onError(Throwable t);
}
