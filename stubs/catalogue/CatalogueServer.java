// Stand-in for the catalogue server, an outside program that can't be had here. Installed in the
// JVM as the https handler by the start and the tests only, it answers the catalogue address with
// the JSON file it is given, and fails for any other address or when it is given none.
package catalogue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CatalogueServer extends URLStreamHandler {
    public static final String ADDRESS = "https://content-host.example/cplao.json";
    // Kept in a system property: each Robolectric sandbox loads its own copy of this class, while
    // the JVM holds one handler.
    private static final String SERVED = "catalogue.served";

    /** Serves file at the catalogue address from now on; null serves nothing. */
    public static synchronized void serve(File file) {
        if (System.getProperty(SERVED) == null) {
            URL.setURLStreamHandlerFactory(p -> p.equals("https") ? new CatalogueServer() : null);
        }
        System.setProperty(SERVED, file == null ? "" : file.getAbsolutePath());
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String served = System.getProperty(SERVED, "");
        if (served.isEmpty() || !url.toString().equals(ADDRESS)) {
            throw new IOException("No route to " + url);
        }
        return new URLConnection(url) {
            @Override
            public void connect() {
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return new FileInputStream(served);
            }
        };
    }
}
