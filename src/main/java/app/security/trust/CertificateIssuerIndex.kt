package app.security.trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

/**
 * Indexes a Certificate chain by Subject DN, to help with finding and verifying certificate issuer signatures.
 *
 * @param caCerts Certificate chain to index.
 */
class CertificateIssuerIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    /**
     * Built once at construction. Insertion order is kept, so certificates that share a Subject
     * are tried in the order they were passed.
     */
    @JvmField
    val certsBySubject = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()
        .let { map ->
            for (c in caCerts) {
                val s = c.subjectX500Principal
                // Several CA certificates can share one DN. An equal certificate passed twice is
                // stored only once.
                val list = map.getOrPut(s) { LinkedHashSet() }
                list.add(c)
            }
            map
        }

    override fun findByIssuerAndSignature(certificate: X509Certificate): X509Certificate? {
        // Gets Cert certificate Issuer Principal
        val certIssuer = certificate.issuerX500Principal

        // Find matching CA Certificates:
        val caCerts = certsBySubject[certIssuer].orEmpty()

        if (caCerts.isNotEmpty()) {
            // Handles different cert authorities with the same Subject:
            for (c in caCerts) {
                // Any failed check, such as a key that does not match the signature, moves on to
                // the next candidate.
                try {
                    certificate.verify(c.publicKey)
                    return c
                }
                catch (e: Exception) {
                    // Ignore
                    continue
                }
            }
        }

        // Reached when no Subject matches the issuer DN or no candidate key verifies.
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is CertificateIssuerIndex && other.certsBySubject == this.certsBySubject
    }

    override fun hashCode(): Int {
        return certsBySubject.hashCode()
    }
}
