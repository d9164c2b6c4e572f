package mediaencoder;

import android.graphics.Bitmap;

/**
 * Um quadro do vídeo e o instante em que ele aparece.
 */
public class TimedBitmap {

    public final Bitmap bitmap;
    public final long timestampUs;

    public TimedBitmap(Bitmap bitmap, long timestampUs) {
        this.bitmap = bitmap;
        this.timestampUs = timestampUs;
    }
}
