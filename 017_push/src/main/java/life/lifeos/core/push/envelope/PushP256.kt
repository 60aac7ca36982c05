package life.lifeos.core.push.envelope

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.PKCS8EncodedKeySpec

import javax.crypto.KeyAgreement

import life.lifeos.core.push.keys.PushDeviceKey

/**
 * The P-256 half of the Web Push encryption: decode a peer point into a JCA key,
 * derive the ECDH shared secret, and mint a fresh receiver key pair.
 *
 * Every public DECODE goes through full on-curve validation, so an off-curve
 * point is refused here instead of becoming a key.
 */
internal object PushP256 {
    /** SEC1-uncompressed P-256 point: the prefix byte plus two 32-byte coordinates. */
    const val POINT_BYTES = 65

    /** The Web Push auth_secret is always 16 bytes. */
    const val AUTH_SECRET_BYTES = 16

    private const val COORDINATE_BYTES = 32
    private const val ALGORITHM = "EC"

    /**
     * One shared generator serves both the key pairs and the auth secrets.
     */
    private val random = SecureRandom()

    /** The domain parameters of secp256r1, taken from the JCA itself. */
    private val parameters: ECParameterSpec by lazy {
        (generator().generateKeyPair().public as ECPublicKey).params
    }

    /** A fresh receiver key pair, minted as raw material to be persisted by the storage seam. */
    fun newDeviceKey(): PushDeviceKey {
        val pair = generator().generateKeyPair()

        val auth = ByteArray(AUTH_SECRET_BYTES).also(random::nextBytes)

        return PushDeviceKey(
            privateKeyPkcs8 = pair.private.encoded,
            publicKey = point(pair.public as ECPublicKey),
            authSecret = auth,
        )
    }

    /** Decodes a SEC1-uncompressed point and checks it lies on the curve.
     * Null on anything else. */
    fun publicKey(point: ByteArray): PublicKey? {
        // Only the uncompressed form is accepted, so any other length or prefix byte returns null.
        if (point.size != POINT_BYTES || point[0] != 0x04.toByte()) return null

        // Signum 1 reads the coordinate as unsigned. Without it, a high first byte would give a
        // negative value.
        val x = BigInteger(1, point.copyOfRange(1, 1 + COORDINATE_BYTES))
        val y = BigInteger(1, point.copyOfRange(1 + COORDINATE_BYTES, POINT_BYTES))
        val curve = parameters.curve
        val modulus = (curve.field as ECFieldFp).p
        // A coordinate must be below p. Otherwise a value of x + p would pass the mod-p curve
        // check as an alias of x.
        if (x >= modulus || y >= modulus) return null

        // Reject an off-curve point here, before it becomes a key.
        val lhs = y.pow(2).mod(modulus)
        // This checks the short Weierstrass equation y^2 = x^3 + a*x + b (mod p) with the curve's
        // own a and b.
        val rhs = x.pow(3).add(curve.a.multiply(x)).add(curve.b).mod(modulus)
        if (lhs != rhs) return null

        val spec = ECPublicKeySpec(ECPoint(x, y), parameters)
        return KeyFactory.getInstance(ALGORITHM).generatePublic(spec)
    }

    /** Decodes a PKCS#8 DER private key, the form [PushDeviceKey] stores. */
    fun privateKey(pkcs8: ByteArray): PrivateKey =
        KeyFactory.getInstance(ALGORITHM).generatePrivate(PKCS8EncodedKeySpec(pkcs8))

    /** The ECDH shared secret: the RFC 8291 IKM input. 32 bytes on P-256. */
    fun agree(privateKey: PrivateKey, publicKey: PublicKey): ByteArray {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(privateKey)
        // True marks this as the last phase, since two-party ECDH has only one.
        agreement.doPhase(publicKey, true)
        return agreement.generateSecret()
    }

    private fun generator(): KeyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM).apply {
        initialize(ECGenParameterSpec("secp256r1"), random)
    }

    /** Flattens a public key to the SEC1-uncompressed form. */
    private fun point(key: ECPublicKey): ByteArray {
        val out = ByteArray(POINT_BYTES)
        out[0] = 0x04
        // Each coordinate goes into a fixed 32-byte slot: x at offsets 1..32, y at 33..64.
        fixed(key.w.affineX).copyInto(out, 1)
        fixed(key.w.affineY).copyInto(out, 1 + COORDINATE_BYTES)
        return out
    }

    /** Fixed-width big-endian, left-padded. BigInteger.toByteArray is minimal. */
    private fun fixed(value: BigInteger): ByteArray {
        // toByteArray is two's complement. A coordinate with its top bit set gains a leading zero
        // byte (33 bytes), and a small one comes out shorter.
        val raw = value.toByteArray()
        val magnitude = if (raw.size == COORDINATE_BYTES + 1 && raw[0] == 0.toByte()) {
            raw.copyOfRange(1, raw.size)
        } else {
            raw
        }
        check(magnitude.size <= COORDINATE_BYTES) { "p256_coordinate_too_long" }
        // A shorter magnitude is left-padded with zeros. For example, a 31-byte value gets one
        // zero byte, which keeps it at 32 bytes.
        val out = ByteArray(COORDINATE_BYTES - magnitude.size)
        return out + magnitude
    }
}
