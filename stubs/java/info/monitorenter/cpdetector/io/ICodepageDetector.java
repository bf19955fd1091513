// Stand-in for cpdetector (info.monitorenter.cpdetector): one way of telling a document's charset.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public interface ICodepageDetector {

    /** The charset of the document, or null when this detector cannot tell. */
    Charset detectCodepage(URL document) throws IOException;
}
