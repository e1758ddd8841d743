/*
 * Holds an RSA private key in PKCS#8 form, stored Base64-encoded and XOR-masked, and signs strings
 * with it. The constructor joins the key pieces and passes them through decode, which
 * Base64-decodes, XORs each byte with a repeating pass phrase and re-encodes to Base64.
 * getSignature then Base64-decodes that text, builds the private key through KeyFactory and
 * returns the Base64 signature of the input's bytes.
 */
package data.io.net;

import data.io.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignatureHelper
{
    /**
   * Assembles the scrambled private key and unscrambles it.
   */
    public SignatureHelper() {
      StringBuilder buf = new StringBuilder();
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");
      buf.append("");

      // decode returns Base64 text rather than raw bytes, so getSignature must Base64-decode it
      // again on each call.
      encodedPrivateKey = SignatureHelper.decode(buf.toString());
    }

    final String KEY_FACTORY_ALGORITHM = "RSA";
    final String SIGNATURE_ALGORITHM = "";
    final String encodedPrivateKey;


    /**
     * Generates a signature over the inSignedString argument.
     *
     * @param inSignedString  The string to sign.
     *
     * @return The signature is returned in a string containing Base64-encoded data.
     */
    public String getSignature(String inSignedString) throws GeneralSecurityException, KeyException
    {
        // generate a key for signing.
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);

        // The key is rebuilt from the stored text on every call; nothing is cached between
        // signatures.
        byte[] keyBits = Base64.decode(encodedPrivateKey, 0);

        PrivateKey privateKey = keyFactory.generatePrivate(
            new PKCS8EncodedKeySpec(keyBits));

        Signature processor = Signature.getInstance("");

        processor.initSign(privateKey);
        // getBytes() uses the platform default charset, so the signed bytes for non-ASCII input
        // depend on that charset.
        processor.update(inSignedString.getBytes());

        return new String(Base64.encode(processor.sign(), 0));
    }

    public static String decode(String s) {
      byte[] data = Base64.decode(s.getBytes(), 0);
      byte[] pass = "".getBytes();

      // j wraps around the pass bytes: with a 3-byte pass, data bytes 0, 1, 2, 3 are XORed with
      // pass bytes 0, 1, 2, 0.
      for (int i = 0, j = 0; i < data.length; i++) {
        data[i] ^= pass[j++];
        if (j >= pass.length) j = 0;
      }

      // XOR with the same pass undoes itself, so masking and unmasking use this one routine.
      return new String(Base64.encode(data, 0));
    }
}
