package life.lifeos.feature.settings.hermes

import life.lifeos.core.network.ApiError

/**
 * Session identity read between two generation checks; if the generation changes while the tenant
 * is read, [ApiError.SessionChanged] is thrown.
 */
data class HermesSessionContext(
    val generation: Long,
    val userId: String?,
    val tenantId: String?,
) {
    companion object {
        suspend fun read(
            generation: () -> Long,
            userId: () -> String?,
            tenantId: suspend () -> String?,
        ): HermesSessionContext {
            val expected = generation()
            val owner = userId()
            val tenant = tenantId()
            // If the generation moved during these reads, owner and tenant may come from different
            // sessions, so throwing avoids returning a mixed context.
            if (generation() != expected) throw ApiError.SessionChanged
            return HermesSessionContext(expected, owner, tenant)
        }
    }
}
