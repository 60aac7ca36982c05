/*
 * Builds an ApiError.Failure from a bare failure code and picks its retry policy by which fixed
 * set holds the code. Sets are checked in order: retry-after, then uncertain, then never. Any code
 * that is not listed gets Unknown("unknown"). Every failure is built with an empty map and 0L.
 */
package life.lifeos.core.featurekit.commands

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

internal object NativeCommandFailure {
    const val UNCONFIRMED = "runtime_outcome_uncertain"
    const val UNAVAILABLE = "native_command_unavailable"

    /**
     * Codes mapped to FailureRetry.After. UNAVAILABLE's value appears here as a literal, so
     * renaming that constant does not change this set.
     */
    private val retryAfter = setOf(
        "native_command_unavailable",
        "native_commands_unavailable",
        "native_skills_unavailable",
        "native_session_not_ready",
        "native_chat_unavailable",
        "runtime_updating",
        "managed_profile_desired_set_pending",
        "command_evidence_pending",
        "runtime_refused",
        "skills_hub_unavailable",
    )
    /**
     * Codes mapped to FailureRetry.Uncertain; UNCONFIRMED is included by reference.
     */
    private val uncertain = setOf(
        UNCONFIRMED,
        "binding_changed_after_dispatch",
        "history_reconciliation_uncertain",
    )
    /**
     * Codes mapped to FailureRetry.Never.
     */
    private val never = setOf(
        "skill_content_changed",
        "skill_content_too_large",
        "skill_guard_rejected",
        "skill_name_taken",
        "skill_release_owned",
        "skill_proposal_not_pending",
        "native_skill_revision_conflict",
        "native_skill_not_found",
        "native_skill_config_invalid",
        "agent_memory_revision_conflict",
        "agent_memory_content_blocked",
        "agent_memory_limit_exceeded",
        "catalog_revision_mismatch",
        "native_binding_changed",
        "invalid_chat_command",
        "invalid_chat_command_arguments",
        "unknown_chat_command",
        "authorization_revoked",
        "chat_command_conflict",
        "room_busy",
        "runtime_failed",
    )

    /**
     * Example: of("room_busy") gives retry Never, and of("other_code") gives Unknown("unknown").
     * No code appears in two sets, so the order of the checks never changes the result.
     */
    fun of(code: String): ApiError.Failure = ApiError.Failure(
        ApiFailure(
            code,
            emptyMap(),
            when (code) {
                in retryAfter -> FailureRetry.After
                in uncertain -> FailureRetry.Uncertain
                in never -> FailureRetry.Never
                else -> FailureRetry.Unknown("unknown")
            },
            0L,
        ),
    )
}
