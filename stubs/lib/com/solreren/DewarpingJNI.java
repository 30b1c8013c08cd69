// Stand-in for the native dewarping library (libdewarping, loaded through com.solreren.DewarpingJNI),
// whose .so is not in this tree. A plain stand-in that lets the correction flow run: it checks the
// picture and answers status 0 with the neutral correction (X 101, Y 33, step 19, no offsets).
package com.solreren;

public class DewarpingJNI {
    private static final int DATA_LEN = 1257;
    private static final int ERROR_BAD_INPUT = -1;

    public static String getVersion() {
        return "stand-in";
    }

    public static int[] process(int[] argb, int width, int height, int dewarpingType) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return new int[]{ERROR_BAD_INPUT};
        }
        int[] result = new int[DATA_LEN + 1];
        result[1] = 101;
        result[2] = 33;
        result[3] = 19;
        return result;
    }
}
