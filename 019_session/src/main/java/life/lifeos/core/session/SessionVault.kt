/*
 * Persists the refresh credential and the signed-in user as bytes in a SecureStore. The keys
 * include the host, so each host keeps its own pair. save writes the credential first and then the
 * user as contract JSON. user() decodes that JSON back and reports absent or undecodable data as
 * Missing instead of throwing.
 */
package life.lifeos.core.session

import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.contractJson

class SessionVault(
    private val store: SecureStore,
    host: String,
) {
    /**
     * The host is embedded in both keys, so host api gives lifeos.refresh.api and lifeos.user.api.
     */
    private val credentialKey = "lifeos.refresh.$host"
    private val userKey = "lifeos.user.$host"

    val durable: Boolean get() = store.durable

    fun credential(): String? = store.read(credentialKey)?.decodeToString()

    fun user(): StoredUser {
        val stored = store.read(userKey) ?: return StoredUser.Missing("absent")
        val user = try {
            contractJson.decodeFromString(AuthUser.serializer(), stored.decodeToString())
        } catch (error: IllegalArgumentException) {
            return StoredUser.Missing("undecodable")
        }
        return StoredUser.Present(user)
    }

    fun save(issued: IssuedSession) {
        // If this write succeeds but the user write throws, the new credential sits beside the
        // previously stored user.
        store.write(credentialKey, issued.refreshCredential.encodeToByteArray())
        store.write(
            userKey,
            contractJson.encodeToString(AuthUser.serializer(), issued.session.user).encodeToByteArray(),
        )
    }

    fun clear() {
        // Delete every key regardless, then report the first failure with
        // the rest attached.
        val keys = listOf(credentialKey, userKey)
        keys.mapNotNull { key ->
            try {
                store.delete(key)
                null
            } catch (error: Exception) {
                error
            }
        }
            .reduceOrNull { first, rest -> first.apply { addSuppressed(rest) } }
            ?.let { throw it }
    }
}
