/*
 * getDeviceId writes a random UUID string to a file in the app's private files directory when the
 * file is absent. It then reads back the whole file and returns it, so later calls return the same
 * text.
 */
package cn.dorralin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 设备标识: 安装后第一次调用时生成, 保存在应用的files目录下, 以后一直不变
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Static synchronized, so concurrent first calls in one process cannot both create the file.
     */
    public synchronized static String getDeviceId(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes());
                out.close();
            }
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        } catch (Exception e) {
            // Any I/O failure is rethrown unchecked, so callers get no fallback id.
            throw new RuntimeException(e);
        }
    }
}
