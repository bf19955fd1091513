// Stand-in for cpdetector (info.monitorenter.cpdetector): charset guessing handed on to jchardet.
package info.monitorenter.cpdetector.io;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

public class JChardetFacade implements ICodepageDetector {

    /**
     * A new facade each call, while cpdetector keeps a single shared one.
     */
    public static JChardetFacade getInstance() {
        return new JChardetFacade();
    }

    @Override
    public Charset detectCodepage(URL document) throws IOException {
        final String[] found = new String[1];
        nsDetector detector = new nsDetector();
        detector.Init(new nsICharsetDetectionObserver() {
            public void Notify(String charset) {
                found[0] = charset;
            }
        });
        byte[] buf = new byte[4096];
        boolean ascii = true;
        InputStream in = document.openStream();
        try {
            int len;
            while ((len = in.read(buf)) > 0 && found[0] == null) {
                if (ascii) {
                    ascii = detector.isAscii(buf, len);
                }
                if (!ascii && detector.DoIt(buf, len, false)) {
                    break;
                }
            }
        } finally {
            in.close();
        }
        detector.Done();
        if (found[0] == null || !Charset.isSupported(found[0])) {
            return null;
        }
        return Charset.forName(found[0]);
    }
}
