// Stand-in for OkGo 2's com.lzy.okgo.callback.FileCallback: streams the answer body into
// <external storage>/download/<fileName>, reporting downloadProgress; the result is that File.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileName;

    /**
     * Only this named-file constructor is given; OkGo's FileCallback also has constructors that
     * take a folder, or no name, in which case it takes the name from the answer.
     */
    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        long start = System.currentTimeMillis();
        long last = start;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - last >= 200) {
                    last = now;
                    report(current, total, start);
                }
            }
        } finally {
            response.close();
        }
        report(current, total < 0 ? current : total, start);
        return file;
    }

    private void report(long current, long total, long start) {
        long elapsed = Math.max(1, System.currentTimeMillis() - start);
        float fraction = total > 0 ? current * 1f / total : 0;
        long speed = current * 1000 / elapsed;
        OkGo.runOnMain(() -> downloadProgress(current, total, fraction, speed));
    }
}
