/*
 * Reads a stream to its end and builds a String, choosing the charset by searching text first
 * decoded with the platform default.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取输入流的方法
 *
 */
public class ReadInputStreamUtils {
    /**
     *
     * @param in 输入流
     * @return 输出转成的字符串
     */
    public static String getInfo(InputStream in) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks; read returns -1 only at end of stream. An IOException
            // yields null.
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = in.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            // Bytes are re-decoded as gb2312 only if the text contains GB2312 and not the first
            // marker; otherwise the default decoding is returned.
            String s = new String(baos.toByteArray());
            if (s.contains("uft-8")) {
                return s;
            } else if(s.contains("GB2312")){
                return new String(baos.toByteArray(),"gb2312");
            }else {
                return  new String(baos.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
