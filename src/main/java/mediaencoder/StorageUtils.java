package mediaencoder;

import android.os.Environment;
import android.os.StatFs;

/**
 * Espaço da memória interna (partição de dados), em bytes.
 */
public abstract class StorageUtils {

    public static long getTotalInternalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getFreeInternalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
