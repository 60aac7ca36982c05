package life.lifeos.feature.settings.secrets

import life.lifeos.core.contracts.CreateOwnerSecretRuleInput
import life.lifeos.core.contracts.SecretRuleScope

/**
 * The Add-a-rule form as a value. [input] maps a scope to its payload — null when a required
 * part is missing. Env is sent only for tools that take one.
 */
data class OwnerSecretRuleDraft(
    val scope: SecretRuleScope = SecretRuleScope.Room,
    val roomId: String? = null,
    val agentId: String? = null,
    val tool: String = "",
    val env: String = "",
) {
    val takesEnv: Boolean get() = OwnerSecretTools.takesEnv(tool)

    /**
     * A blank label is passed since readiness never depends on the label.
     */
    val ready: Boolean get() = input("") != null

    fun input(labelId: String): CreateOwnerSecretRuleInput? {
        val trimmedTool = tool.trim()
        if (trimmedTool.isEmpty()) return null
        // Env text is dropped for tools that don't take one, and a blank env is sent as null
        // rather than an empty string.
        val resolvedEnv = if (takesEnv) env.trim().ifEmpty { null } else null
        return when (scope) {
            SecretRuleScope.Account ->
                CreateOwnerSecretRuleInput(
                    labelId = labelId,
                    tool = trimmedTool,
                    scope = SecretRuleScope.Account,
                    env = resolvedEnv,
                )
            // Room and Agent scopes need their target id; without it there is no payload and the
            // form isn't ready.
            SecretRuleScope.Room -> roomId?.let {
                CreateOwnerSecretRuleInput(
                    labelId = labelId,
                    tool = trimmedTool,
                    roomId = it,
                    env = resolvedEnv,
                )
            }
            SecretRuleScope.Agent -> agentId?.let {
                CreateOwnerSecretRuleInput(
                    labelId = labelId,
                    tool = trimmedTool,
                    agentId = it,
                    scope = SecretRuleScope.Agent,
                    env = resolvedEnv,
                )
            }
            // A scope kind this client doesn't know: fail closed rather than guess.
            is SecretRuleScope.Unknown -> null
        }
    }
}
