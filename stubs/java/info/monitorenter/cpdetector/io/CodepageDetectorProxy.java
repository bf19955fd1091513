// Stand-in for cpdetector (info.monitorenter.cpdetector): asks its detectors in turn, the first answer wins.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy implements ICodepageDetector {

    private final List<ICodepageDetector> mDetectors = new ArrayList<ICodepageDetector>();

    /**
     * A fresh proxy with no detectors each call; cpdetector's getInstance returns one shared
     * proxy.
     */
    public static CodepageDetectorProxy getInstance() {
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return mDetectors.add(detector);
    }

    @Override
    public Charset detectCodepage(URL document) throws IOException {
        for (ICodepageDetector detector : mDetectors) {
            Charset charset = detector.detectCodepage(document);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
