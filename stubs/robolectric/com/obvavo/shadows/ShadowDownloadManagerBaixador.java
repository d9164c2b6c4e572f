/*
 * Stand-in for the device's download service on the Robolectric side (a custom shadow): under
 * Robolectric DownloadManager never downloads. This one fetches each enqueued request's URL on a
 * thread of its own into the request's destination file and reports status, reason and progress
 * through query() as the device does.
 */
package com.obvavo.shadows;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(DownloadManager.class)
public class ShadowDownloadManagerBaixador extends ShadowDownloadManager {

    static class Baixada {
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int motivo;
        volatile long baixados, total = -1;
        Uri uri, destino;
        volatile boolean removida;
    }

    private static final AtomicLong proximoId = new AtomicLong();
    static final Map<Long, Baixada> baixadas = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        final long id = proximoId.incrementAndGet();
        ShadowRequest sr = Shadow.extract(request);
        final Baixada b = new Baixada();
        b.uri = sr.getUri();
        b.destino = sr.getDestination();
        baixadas.put(id, b);
        Thread t = new Thread(new Runnable() {
            @Override public void run() { baixar(b); }
        }, "download-" + id);
        t.setDaemon(true);
        t.start();
        return id;
    }

    static void baixar(Baixada b) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(b.uri.toString()).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            b.status = DownloadManager.STATUS_RUNNING;
            if (con.getResponseCode() != 200) {
                b.motivo = con.getResponseCode();
                b.status = DownloadManager.STATUS_FAILED;
                return;
            }
            b.total = con.getContentLengthLong();
            File arq = new File(b.destino.getPath());
            if (arq.getParentFile() != null) arq.getParentFile().mkdirs();
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(arq)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && !b.removida) {
                    out.write(buf, 0, n);
                    b.baixados += n;
                }
            }
            b.status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (Exception e) {
            // Every failure other than a non-200 response reports ERROR_CANNOT_RESUME, where the
            // device gives distinct reasons such as ERROR_FILE_ERROR. A request with no
            // destination also ends here, while the device would download it to its own storage.
            b.motivo = DownloadManager.ERROR_CANNOT_RESUME;
            b.status = DownloadManager.STATUS_FAILED;
        }
    }

    @Implementation
    @Override
    protected int remove(long... ids) {
        int n = 0;
        for (long id : ids) {
            Baixada b = baixadas.remove(id);
            // This only stops the copy loop; unlike the device, it does not delete the partly or
            // fully written file.
            if (b != null) { b.removida = true; n++; }
        }
        return n;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor c = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI});
        // Only the id filter is applied; a status filter set on the query is ignored, unlike on
        // the device.
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        for (Map.Entry<Long, Baixada> e : baixadas.entrySet()) {
            if (ids != null && !contem(ids, e.getKey())) continue;
            Baixada b = e.getValue();
            c.addRow(new Object[]{e.getKey(), b.status, b.motivo, b.baixados, b.total,
                    b.destino == null ? null : b.destino.toString(), b.uri.toString()});
        }
        return c;
    }

    private static boolean contem(long[] ids, long id) {
        for (long i : ids) if (i == id) return true;
        return false;
    }
}
