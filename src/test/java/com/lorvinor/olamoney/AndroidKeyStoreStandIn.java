/*
 * Registers a JCA provider named "AndroidKeyStore" with two services: a KeyStore and an AES
 * KeyGenerator. Both work on the one static KEYS map. Generator takes the alias and key size from
 * a KeyGenParameterSpec, makes random AES key bytes and stores the key under that alias. Store
 * then lists, returns and deletes keys from the same map. install() registers the provider at most
 * once per JVM, and nothing in this class clears the map, so keys stay for the life of the JVM.
 */
package com.lorvinor.olamoney;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the phone's "AndroidKeyStore" (the device's part, which the JVM lacks): AES keys
 * made by its KeyGenerator from a KeyGenParameterSpec are kept in memory under the spec's alias.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    /**
     * A concurrent map, so keys can be made and read from app threads and the test thread at the
     * same time.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        // The name has to be exactly "AndroidKeyStore", so that lookups naming that provider or
        // that KeyStore type reach this one.
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the device key store");
        // JCA services are given as "Type.Algorithm" mapped to a class name, and the class is
        // created by reflection; this is why Store and Generator are public static classes with
        // no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /**
     * The method is synchronized and checks for an existing provider first, so calls from several
     * test classes register it only once.
     */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        /**
         * Loading and storing do nothing, so the usual load(null) before use succeeds, and keys
         * live only in KEYS.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * The key is cast to SecretKey, so only secret keys can be stored this way.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            // Raw key bytes are always taken as an AES key.
            KEYS.put(alias, new SecretKeySpec(key, "AES"));
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        /**
         * 256 bits is used when the spec gives no positive size, which makes a 32-byte key.
         */
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // A KeyGenParameterSpec, read by name: it may come from another class loader.
            try {
                // The spec's methods are looked up by name and not through a cast, because the
                // spec class may come from another class loader.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
                // A size of 0 or less keeps the current value; for example, a spec with 128 gives
                // 128 bits and a 16-byte key.
                bits = size > 0 ? size : bits;
            } catch (ReflectiveOperationException e) {
                // A parameter object without these two methods is rejected as an invalid argument.
                throw new IllegalArgumentException(e);
            }
            // A null random source keeps the SecureRandom made when the object was created.
            if (random != null) {
                this.random = random;
            }
        }

        @Override protected void engineInit(SecureRandom random) { this.random = random; }
        /**
         * The size is in bits and is divided by 8 when the key is made.
         */
        @Override protected void engineInit(int keysize, SecureRandom random) { bits = keysize; this.random = random; }

        @Override
        protected SecretKey engineGenerateKey() {
            // The key length in bytes is bits / 8: 256 gives 32 bytes and 128 gives 16.
            byte[] key = new byte[bits / 8];
            random.nextBytes(key);
            SecretKey secret = new SecretKeySpec(key, "AES");
            // Storing the key under the spec's alias replaces any earlier key with that alias, and
            // Store returns it from then on.
            KEYS.put(alias, secret);
            return secret;
        }
    }
}
