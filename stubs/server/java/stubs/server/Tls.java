// Stand-in for the app's servers (not the real service): its TLS certificate and the trust in it.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A self-signed certificate for the stand-in host names (SAN dns entries), made by keytool into
 * target/stubs-server/ at the first start (again when a host name is missing from it), and a trust
 * store holding it that becomes the JVM's default trust store (javax.net.ssl.trustStore).
 */
final class Tls {

    static final Path DIR = Paths.get("target", "stubs-server");
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final String ALIAS = "stand-in";

    private Tls() {
    }

    /**
     * Makes the certificate when needed, trusts it JVM-wide and returns the servers' SSLContext.
     * The JDK explicitly (SunJSSE), since Robolectric puts Conscrypt first among the providers.
     */
    static SSLContext setUp(Set<String> hostNames) throws Exception {
        Path keyStoreFile = DIR.resolve("server.p12");
        Path trustStoreFile = DIR.resolve("truststore.p12");
        X509Certificate certificate = Files.exists(keyStoreFile) ? certificate(load(keyStoreFile)) : null;
        if (certificate == null || !dnsNames(certificate).containsAll(hostNames)) {
            Files.createDirectories(DIR);
            Files.deleteIfExists(keyStoreFile);
            keytool(keyStoreFile, hostNames);
            certificate = certificate(load(keyStoreFile));
        }
        KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, certificate);
        try (OutputStream out = Files.newOutputStream(trustStoreFile)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keys.init(load(keyStoreFile), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        firstEngineWithoutConscrypt(context);
        return context;
    }

    /**
     * SunJSSE fills its tables of curves (sun.security.ssl.NamedGroup) once, at its first engine,
     * from the first provider of EC parameters; with Robolectric's Conscrypt first that throws and
     * leaves SunJSSE unusable for the JVM. So the first engine is made with Conscrypt out of the list.
     */
    private static void firstEngineWithoutConscrypt(SSLContext context) {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                Security.removeProvider("Conscrypt");
                try {
                    context.createSSLEngine();
                } finally {
                    Security.insertProviderAt(providers[i], i + 1);
                }
                return;
            }
        }
        context.createSSLEngine();
    }

    private static void keytool(Path keyStoreFile, Set<String> hostNames) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder("SAN=");
        for (String name : hostNames) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
        }
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in servers", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static KeyStore load(Path file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    private static X509Certificate certificate(KeyStore store) throws Exception {
        return (X509Certificate) store.getCertificate(ALIAS);
    }

    private static Set<String> dnsNames(X509Certificate certificate) throws Exception {
        Set<String> names = new HashSet<>();
        Collection<List<?>> entries = certificate.getSubjectAlternativeNames();
        if (entries != null) {
            for (List<?> entry : entries) {
                if (Integer.valueOf(2).equals(entry.get(0))) { // 2: dNSName
                    names.add((String) entry.get(1));
                }
            }
        }
        return names;
    }
}
