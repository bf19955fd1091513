// Stand-in for cpdetector (info.monitorenter.cpdetector): a Unicode charset told by the byte order mark.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

    /**
     * Builds a new detector per call; cpdetector's getInstance gives one shared instance.
     */
    public static UnicodeDetector getInstance() {
        return new UnicodeDetector();
    }

    @Override
    public Charset detectCodepage(URL document) throws IOException {
        byte[] bom = new byte[3];
        int n;
        InputStream in = document.openStream();
        try {
            n = in.read(bom);
        } finally {
            in.close();
        }
        if (n >= 3 && (bom[0] & 0xff) == 0xef && (bom[1] & 0xff) == 0xbb && (bom[2] & 0xff) == 0xbf) {
            return Charset.forName("UTF-8");
        }
        if (n >= 2 && (bom[0] & 0xff) == 0xfe && (bom[1] & 0xff) == 0xff) {
            return Charset.forName("UTF-16BE");
        }
        if (n >= 2 && (bom[0] & 0xff) == 0xff && (bom[1] & 0xff) == 0xfe) {
            return Charset.forName("UTF-16LE");
        }
        return null;
    }
}
