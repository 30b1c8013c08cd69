// Stand-in for the older native image-correction library (com.solreren.image_correction), whose
// .so is not in this tree. A plain stand-in that lets the legacy correction screen run: it checks
// the picture and answers status 0 with the neutral correction (X 101, Y 33, step 19, no offsets).
package com.solreren.image_correction;

public class ImageCorrectionNative {
    private static final int DATA_LEN = 1257;
    private static final ImageCorrectionNative INSTANCE = new ImageCorrectionNative();

    public static ImageCorrectionNative getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public int[] nativeImageProcessing(int[] argb, int width, int height) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return new int[]{-1};
        }
        int[] result = new int[DATA_LEN + 1];
        result[1] = 101;
        result[2] = 33;
        result[3] = 19;
        return result;
    }
}
