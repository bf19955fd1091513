// Stand-in for cpdetector (info.monitorenter.cpdetector): US-ASCII when no byte has the high bit set.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

public class ASCIIDetector implements ICodepageDetector {

    /**
     * A new detector each call; cpdetector returns one shared instance.
     */
    public static ASCIIDetector getInstance() {
        return new ASCIIDetector();
    }

    @Override
    public Charset detectCodepage(URL document) throws IOException {
        InputStream in = document.openStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b >= 0x80) {
                    return null;
                }
            }
        } finally {
            in.close();
        }
        return Charset.forName("US-ASCII");
    }
}
