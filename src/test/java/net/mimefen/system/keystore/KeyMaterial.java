/*
 * Generates RSA keys with X.509 certificates for tests and writes them out as PEM text or keystore
 * bytes. create makes one certificate, self-signed as an authority when there is no issuer,
 * otherwise signed with the issuer's key. toPem and toKeyStore then serialize the key with
 * whatever certificates the caller passes, so the caller decides which chain travels with it.
 */
package net.mimefen.system.keystore;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Key material that the tests make: an RSA key pair with a certificate, issued by another or
 * self-signed.
 */
public record KeyMaterial(KeyPair keyPair, X509Certificate certificate) {

  /**
   * @param subject the common name; also the DNS name of the certificate
   * @param issuer  the issuing material, or null for a self-signed certificate authority
   */
  public static KeyMaterial create(String subject, KeyMaterial issuer) throws Exception {
    // A fresh 2048-bit key pair on every call, so each KeyMaterial has its own key.
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    final KeyPair keyPair = generator.generateKeyPair();
    final X500Name name = new X500Name("CN=" + subject);
    final long now = System.currentTimeMillis();
    // Issuer name comes from the issuer certificate's subject; serial is the current millisecond
    // time; validity runs from 60,000 ms before now to 86,400,000 ms (one day) after.
    final JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
        issuer == null ? name : new X500Name(issuer.certificate.getSubjectX500Principal().getName()),
        BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000L), name, keyPair.getPublic());
    // Critical basic constraints with CA set only when self-signed, so issued certificates are end
    // entities.
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(issuer == null));
    builder.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(subject.matches("[0-9.]+") ? GeneralName.iPAddress : GeneralName.dNSName, subject)));
    // The issuer's private key signs issued certificates, which is what links them to the
    // authority's certificate.
    final KeyPair signer = issuer == null ? keyPair : issuer.keyPair;
    final X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
    return new KeyMaterial(keyPair, certificate);
  }

  /**
   * @param keyPassword encrypts the key when not null
   * @return the certificates and then the private key as PEM
   */
  public String toPem(String keyPassword, X509Certificate... certificates) throws Exception {
    final StringWriter writer = new StringWriter();
    // Certificates are written in the order given, before the key.
    try (JcaPEMWriter pem = new JcaPEMWriter(writer)) {
      for (X509Certificate x509Certificate : certificates) {
        pem.writeObject(x509Certificate);
      }
      if (keyPassword == null) {
        pem.writeObject(keyPair.getPrivate());
      } else {
        // Encrypts the key with AES-256-CBC from the password; a reader needs the same password to
        // get the key back.
        pem.writeObject(keyPair.getPrivate(),
            new JcePEMEncryptorBuilder("AES-256-CBC").build(keyPassword.toCharArray()));
      }
    }
    return writer.toString();
  }

  /**
   * @return a keystore of the type with this key under the alias, protected by the passwords
   */
  public byte[] toKeyStore(String type, String alias, String storePassword, String keyPassword,
                           X509Certificate... chain) throws Exception {
    final KeyStore keyStore = KeyStore.getInstance(type);
    // Loading with null starts an empty store of the given type.
    keyStore.load(null, null);
    // keyPassword must not be null, since toCharArray is called on it; the chain is stored exactly
    // as passed.
    keyStore.setKeyEntry(alias, keyPair.getPrivate(), keyPassword.toCharArray(), chain);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    keyStore.store(out, storePassword.toCharArray());
    return out.toByteArray();
  }
}
