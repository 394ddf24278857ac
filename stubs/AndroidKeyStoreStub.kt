// Stand-in for the device's Android Keystore, which Robolectric does not have; compiled for the
// tests only. A java.security.Provider named "AndroidKeyStore": its KeyGenerator "AES" takes a
// KeyGenParameterSpec and keeps the new key in memory under the spec's alias, and its KeyStore
// finds the key again by that alias. Tests insert it before each test and remove it after.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in for tests") {
    private val secretKeys = HashMap<String, SecretKey>()

    init {
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?) = Store()
        })
        putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?) = Generator()
        })
    }

    inner class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            val generator = KeyGenerator.getInstance("AES", "SunJCE")
            // Only the spec's alias and key size are used here. The real Android Keystore also
            // enforces the spec's purposes, block modes and padding on the key, and its keys give
            // null from getEncoded, unlike this SunJCE key.
            generator.init(if (spec.keySize > 0) spec.keySize else 256)
            return generator.generateKey().also { synchronized(secretKeys) { secretKeys[spec.keystoreAlias] = it } }
        }
    }

    inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetKey(alias: String, password: CharArray?): Key? = synchronized(secretKeys) { secretKeys[alias] }
        override fun engineContainsAlias(alias: String) = synchronized(secretKeys) { alias in secretKeys }
        override fun engineIsKeyEntry(alias: String) = engineContainsAlias(alias)
        override fun engineAliases(): Enumeration<String> = synchronized(secretKeys) { Collections.enumeration(secretKeys.keys.toList()) }
        override fun engineSize() = synchronized(secretKeys) { secretKeys.size }
        override fun engineDeleteEntry(alias: String) = synchronized(secretKeys) { secretKeys.remove(alias); Unit }
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Storing a key throws here, while the real Android Keystore can import one through
         * setEntry with a KeyProtection.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()

        private fun unsupported(): Nothing = throw UnsupportedOperationException("the Android Keystore creates its keys itself")
    }
}
