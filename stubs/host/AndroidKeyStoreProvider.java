package host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host stand-in for the device's hardware keystore ("AndroidKeyStore"), which a JVM lacks: the
 * KeyStore and the AES KeyGenerator of that name, keeping generated keys in memory under the alias
 * of their KeyGenParameterSpec. Tests install it with Security.addProvider.
 */
public final class AndroidKeyStoreProvider extends Provider {

  static final Map<String, Key> keys = new HashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "host stand-in for the device keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random = new SecureRandom();

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      this.spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[spec.getKeySize() > 0 ? spec.getKeySize() / 8 : 16];
      random.nextBytes(bytes);
      // This key holds its raw bytes, so getEncoded returns them, unlike a device keystore key,
      // whose material cannot be read and whose getEncoded gives null.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      keys.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
      return keys.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      keys.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(keys.keySet());
    }

    @Override
    public int engineSize() {
      return keys.size();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      keys.put(alias, key);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      // Always null in this stub; the platform keystore returns the entry's creation date.
      return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException("the device keystore is not written out");
    }
  }
}
