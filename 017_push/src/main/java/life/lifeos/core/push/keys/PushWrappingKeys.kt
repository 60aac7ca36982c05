package life.lifeos.core.push.keys

import javax.crypto.SecretKey

/**
 * The secret key that wraps the device key at rest: look up, create,
 * discard.
 */
interface PushWrappingKeys {
    /**
     * Null when no wrapping key exists yet; create() supplies one.
     */
    fun existing(): SecretKey?

    fun create(): SecretKey

    fun discard()
}
