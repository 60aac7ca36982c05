package life.lifeos.core.callmedia

import life.lifeos.core.contracts.CallIceServer

/**
 * Projection of the signaled `CallIceServer` list: servers without any
 * non-blank URL are dropped, credential fields default to empty.
 */
internal data class IceServerSpec(
    val urls: List<String>,
    val username: String,
    val password: String,
) {
    companion object {
        fun of(servers: List<CallIceServer>): List<IceServerSpec> =
            servers.mapNotNull { server ->
                val urls = server.urls.filter { it.isNotBlank() }
                // Blank URLs are removed one by one. A server left with none, such as ["", " "],
                // is dropped rather than kept empty.
                if (urls.isEmpty()) {
                    null
                } else {
                    // Credential becomes password.
                    IceServerSpec(
                        urls = urls,
                        username = server.username.orEmpty(),
                        password = server.credential.orEmpty(),
                    )
                }
            }
    }
}
