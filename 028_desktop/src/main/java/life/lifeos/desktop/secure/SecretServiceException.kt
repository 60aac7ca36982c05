package life.lifeos.desktop.secure

/**
 * A Secret Service (libsecret) call failed at the platform level and surfaced
 * [reason].
 */
internal class SecretServiceException(val reason: String) : IllegalStateException(reason)
