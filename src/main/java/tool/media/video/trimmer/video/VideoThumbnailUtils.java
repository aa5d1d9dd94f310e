package tool.media.video.trimmer.video;

import android.graphics.Bitmap;

/**
 * Placeholder video helpers: no thumbnail is produced and the duration and
 * size getters return fixed values.
 */
public final class VideoThumbnailUtils {

    /**
     * Returns null every time, so callers must handle a missing bitmap before drawing or scaling
     * it.
     */
    public static Bitmap createVideoThumbnail() {
        return null;

    }

    /**
     * Fixed at 1 rather than 0, so division by duration never hits zero.
     */
    public int getDuration(){
        return 1;
    }
    public int getVideoWidth(){
        return 1;
    }
    public int getVideoHeight(){
        return 1;
    }

}
