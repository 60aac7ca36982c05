package life.lifeos.feature.settings.secrets

import life.lifeos.core.contracts.OwnerSecretRule
import life.lifeos.core.contracts.SecretRuleScope
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Display and validation helpers for stored secrets — pure, no Compose. */
internal object OwnerSecretText {
  /** The in-text token the agent writes to reference the secret. */
  fun token(label: String): String = "{{$label}}"

  /** A rule's scope, in words. Unknown scopes read as a room. */
  fun scopeKey(scope: SecretRuleScope) = when (scope) {
    SecretRuleScope.Agent -> StringKeys.settingsSecretsRuleScopeAgent
    // Unknown scopes share the room label here, though rulePlace shows an upgrade message for
    // them.
    SecretRuleScope.Room, is SecretRuleScope.Unknown -> StringKeys.settingsSecretsRuleScopeRoom
    SecretRuleScope.Account -> StringKeys.settingsSecretsRuleScopeAccount
  }

  /** Primary line for a rule row: the tool, plus its env var. */
  fun ruleTitle(rule: OwnerSecretRule): String {
    // An empty env counts as absent, so the title never ends in a bare dollar sign.
    val env = rule.env?.takeIf { it.isNotEmpty() }
    // The escaped dollar is literal: tool "terminal" with env "API_KEY" gives "terminal ·
    // $API_KEY".
    return if (env != null) "${rule.tool} · \$$env" else rule.tool
  }

  /** Secondary line for a rule row: where it applies. */
  fun rulePlace(rule: OwnerSecretRule, localizer: Localizer): String = when (rule.scope ?: SecretRuleScope.Room) {
    SecretRuleScope.Account -> localizer.text(StringKeys.settingsSecretsRuleAccountSub)
    SecretRuleScope.Agent -> localizer.text(StringKeys.settingsSecretsRuleAgentSub, mapOf("name" to (rule.agentName ?: "")))
    // A null scope also lands here, and a missing room title yields an empty line.
    SecretRuleScope.Room -> rule.roomTitle ?: ""
    is SecretRuleScope.Unknown -> localizer.text(StringKeys.nativeUpgradeMessage)
  }

  /** Normalize the allowed-hosts field into the list the store keeps. */
  fun hostList(text: String): List<String> =
    text.split(',', ' ', '\n', '\t').map { it.trim() }.filter { it.isNotEmpty() }

  /** The allowed-hosts field, re-joined for display. */
  fun hostText(hosts: List<String>?): String = (hosts ?: emptyList()).joinToString(", ")

  /** Can this value be stored? At least 3 characters once trimmed, at most 2000 in total. */
  fun valueFits(value: String): Boolean = value.trim().length >= 3 && value.length <= 2_000
}
