/*
 * Changes the process-wide defaults of HttpsURLConnection so that connections created after nuke()
 * accept any server certificate chain and any host name.
 */
package zm.gov.mcdss.swlapp;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes HttpsURLConnection trust every certificate and host name. SyncSWLData calls it only for
 * the local test servers.
 */
public class NukeSSLCerts {

    public void nuke() {
        try {
            // An X509TrustManager accepts a chain by returning without throwing, so both check
            // methods accept everything; getAcceptedIssuers names no issuers.
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            // If the context cannot be built or initialised, the trace is printed and the earlier
            // defaults stay in place; the caller is not told.
            e.printStackTrace();
        }
    }
}
