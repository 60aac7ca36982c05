package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.contracts.SecretRequestField
import life.lifeos.core.contracts.SecretRequestState
import life.lifeos.core.contracts.SecretRequestTarget
import life.lifeos.core.contracts.SecretRequestTargetOwnMcpHeader
import life.lifeos.core.contracts.SecretRequestTargetOwnerSecretLabel
import life.lifeos.core.contracts.SecretRequestTargetTaskSourceKey
import life.lifeos.core.contracts.SecretRequestView
import life.lifeos.core.contracts.TaskSourceProvider
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Presentation read-model for a [SecretRequestView]. Classifies the artifact
 * once: whether it is Pending-and-KNOWN (only then do the inline fill fields render), which
 * manage surface applies once Filled-and-KNOWN, the localized state key, and the localized
 * "stored in" target line. Every authored string is a keyed unit through the [Localizer].
 */
class SecretRequestFace(
    val view: SecretRequestView,
) {
    /** Known target and every requested field is one that can be filled inline. */
    val known: Boolean = knownTarget(view.target) && view.fields.all { it in FILLABLE_FIELDS }
    /**
     * Expired, Revoked and Unknown states are neither pending nor filled, so they get no fill
     * fields and no manage action.
     */
    val pending: Boolean = view.state == SecretRequestState.Pending

    /** Show the inline fill fields ONLY for a Pending request with a fully-known target. */
    val fillable: Boolean = pending && known

    val filled: Boolean = view.state == SecretRequestState.Filled

    /** Manage action, only for a Filled request with a known target. */
    val manage: SecretRequestManage? =
        if (filled && known) {
            // An own-MCP-header target counts as known, so it can be filled inline, but once
            // Filled it has no manage surface and yields null.
            when (view.target) {
                is SecretRequestTargetOwnerSecretLabel -> SecretRequestManage.Secrets
                is SecretRequestTargetTaskSourceKey -> SecretRequestManage.Tasks
                else -> null
            }
        } else {
            null
        }

    /**
     * An unrecognized state still renders, using the Unavailable key.
     */
    val stateKey = when (view.state) {
        SecretRequestState.Pending -> StringKeys.conversationArtifactsSecretRequestStatePending
        SecretRequestState.Filled -> StringKeys.conversationArtifactsSecretRequestStateFilled
        SecretRequestState.Expired -> StringKeys.conversationArtifactsSecretRequestStateExpired
        SecretRequestState.Revoked -> StringKeys.conversationArtifactsSecretRequestStateRevoked
        is SecretRequestState.Unknown ->
            StringKeys.conversationArtifactsSecretRequestStateUnavailable
    }

    fun storedIn(localizer: Localizer): String = when (val t = view.target) {
        is SecretRequestTargetOwnerSecretLabel ->
            localizer.text(
                StringKeys.conversationArtifactsSecretRequestTargetOwnerSecretLabel,
                mapOf("label" to t.label),
            )
        is SecretRequestTargetOwnMcpHeader ->
            localizer.text(
                StringKeys.conversationArtifactsSecretRequestTargetOwnMcpHeader,
                mapOf("header" to t.header, "slug" to t.slug),
            )
        is SecretRequestTargetTaskSourceKey -> {
            val providerKey = providerKey(t.provider)
            if (providerKey != null) {
                localizer.text(
                    StringKeys.conversationArtifactsSecretRequestTargetTaskSourceKey,
                    mapOf("provider" to localizer.text(providerKey)),
                )
            } else {
                localizer.text(StringKeys.conversationArtifactsSecretRequestTargetUnknown)
            }
        }
        else -> localizer.text(StringKeys.conversationArtifactsSecretRequestTargetUnknown)
    }

    private companion object {
        /**
         * One requested field outside this set makes the whole request not known. With an empty
         * field list, all() is true, so only the target decides.
         */
        val FILLABLE_FIELDS: Set<SecretRequestField> = setOf(
            SecretRequestField.Email,
            SecretRequestField.BaseUrl,
            SecretRequestField.Workspace,
        )

        /**
         * Task-source targets are known only when their provider has a key. This matches storedIn,
         * so a fillable request never shows the unknown target line.
         */
        fun knownTarget(target: SecretRequestTarget): Boolean = when (target) {
            is SecretRequestTargetOwnerSecretLabel -> true
            is SecretRequestTargetOwnMcpHeader -> true
            is SecretRequestTargetTaskSourceKey -> providerKey(target.provider) != null
            else -> false
        }

        fun providerKey(provider: TaskSourceProvider) = when (provider) {
            TaskSourceProvider.Linear ->
                StringKeys.conversationArtifactsSecretRequestProviderLinear
            TaskSourceProvider.Jira -> StringKeys.conversationArtifactsSecretRequestProviderJira
            TaskSourceProvider.Plane -> StringKeys.conversationArtifactsSecretRequestProviderPlane
            // Trello has no provider key, so a Trello task-source target counts as unknown: it
            // never gets fill fields or a manage surface, and its stored-in line is the generic
            // unknown one.
            TaskSourceProvider.Trello, is TaskSourceProvider.Unknown -> null
        }
    }
}
