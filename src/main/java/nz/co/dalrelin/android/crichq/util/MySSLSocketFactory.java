/*
 * Builds an Apache HTTP SSL socket factory from a trust store and adds nothing to it.
 */
package nz.co.dalrelin.android.crichq.util;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Socket factory for the Apache HTTP client over a given trust store. It keeps the normal
 * certificate and host name checks of {@link SSLSocketFactory}.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The superclass constructor uses the trust store and can throw any of the four declared
        // exceptions, which pass to the caller.
        super(truststore);
    }
}
