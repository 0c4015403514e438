/*
 * Registers a JCA provider named "AndroidKeyStore" so app code that asks for that key store, for
 * AES key generation or for the AES/CBC/PKCS7Padding cipher can run on the JVM test host. The
 * generator puts each new key into the static KEYS map under its spec's alias, and the key store
 * reads, lists and deletes that same map, so KeyStore.getKey finds a generated key by its alias.
 * The cipher passes every call on to a SunJCE cipher. install() must run before the app looks up
 * any of these services.
 */
package drataren.workmates.account;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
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

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The device's key store ("AndroidKeyStore"), the host's part that Robolectric lacks: AES keys kept in memory. */
public final class HostKeyStore extends Provider {
    /**
     * Keys by alias, shared by Store and Generator for the life of the JVM and never written
     * anywhere. ConcurrentHashMap rejects a null alias or key with a NullPointerException.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    /**
     * The JCA creates each mapped class by reflection, which is why the nested classes are public
     * and static and have public no-argument constructors.
     */
    private HostKeyStore() {
        super("AndroidKeyStore", "1.0", "the device key store of the test host");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", Aes.class.getName());
    }

    /**
     * Adds the provider only when none of that name is registered, so calls from several tests add
     * it once. Lookups that name the provider still find it even though addProvider ranks it last.
     */
    static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new HostKeyStore());
    }

    public static class Store extends java.security.KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Storing and loading do nothing, so KeyStore.load, which the KeyStore API requires before
         * use, leaves the keys already in KEYS in place.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * AES key generator that also stores what it makes. The requested key size is ignored, and
     * every key is 16 bytes (128 bits).
     */
    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        /**
         * Only this init sets the alias, and only from a KeyGenParameterSpec, since any other spec
         * throws ClassCastException. Without it, alias stays null and KEYS.put throws
         * NullPointerException.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { alias = ((KeyGenParameterSpec) params).getKeystoreAlias(); }
        @Override protected void engineInit(int keysize, SecureRandom random) { }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[16];
            // A new SecureRandom is used here, and the random source passed to init is ignored.
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored before it is returned, so the key store can give back the same key by alias
            // later. A second key under that alias replaces the first.
            KEYS.put(alias, key);
            return key;
        }
    }

    /** AES/CBC with PKCS#7 padding, which for AES's 16-byte blocks is the JDK's PKCS#5 padding. */
    public static class Aes extends CipherSpi {
        /**
         * The wrapped JDK cipher. IVs, parameters and padding checks all come from SunJCE.
         */
        private final Cipher cipher;

        public Aes() throws Exception {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }

        /**
         * With no IV given, SunJCE makes one when encrypting and refuses to decrypt without one.
         * engineGetIV then returns that IV so it can be kept with the ciphertext.
         */
        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return cipher.update(input, offset, len); }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
            return cipher.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len, output, outputOffset);
        }
    }
}
