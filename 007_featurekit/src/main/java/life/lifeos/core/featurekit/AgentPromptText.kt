package life.lifeos.core.featurekit

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AgentPromptRule

/**
 * The string key of the message shown when an [AgentPromptRule] problem holds
 * a prompt submit back.
 */
val AgentPromptRule.Problem.messageKey: StringKey
    get() =
        when (this) {
            AgentPromptRule.Problem.Empty -> StringKeys.conversationNativePromptSettingsEmpty
            // Nul and TooLarge share one message; the when has no else, so a new problem needs its
            // own branch.
            AgentPromptRule.Problem.Nul, AgentPromptRule.Problem.TooLarge -> StringKeys.errorsInvalidAgentPrompt
        }
