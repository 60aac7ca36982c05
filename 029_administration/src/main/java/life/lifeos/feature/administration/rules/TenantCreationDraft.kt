package life.lifeos.feature.administration.rules

import kotlin.Pair
import life.lifeos.core.contracts.CreateTenantInput

/**
 * A tenant creation being composed — name, primary-administrator email, and the
 * request already built for it, if any. See [intent].
 */
data class TenantCreationDraft(
    val name: String = "",
    val email: String = "",
    private val pending: CreateTenantInput? = null,
) {
    val trimmedName: String get() = name.trim()
    val trimmedEmail: String get() = email.trim()

    /** Both fields filled; only then can a tenant be created. */
    val isComplete: Boolean get() = trimmedName.isNotEmpty() && trimmedEmail.isNotEmpty()

    /**
     * The request to send for a user confirmation, and the draft holding it.
     *
     * Reuses [pending] while its name and email still match the trimmed fields;
     * otherwise builds a new request under a fresh id and keeps it in the
     * returned draft.
     */
    fun intent(newRequestId: () -> String): Pair<TenantCreationDraft, CreateTenantInput> {
        // Compared against the trimmed fields, so an edit that only adds surrounding spaces still
        // reuses the request and its id.
        val reusable = pending?.takeIf {
            it.name == trimmedName && it.email == trimmedEmail
        }
        if (reusable != null) return this to reusable

        val request = CreateTenantInput(
            newRequestId(),
            trimmedEmail,
            trimmedName,
        )
        // Keep the returned draft: calling intent again on the old draft builds another request
        // under another id.
        return copy(pending = request) to request
    }
}
