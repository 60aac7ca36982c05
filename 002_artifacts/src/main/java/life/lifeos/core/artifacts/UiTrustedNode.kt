/*
 * Turns a generic UiNode into one of eight typed nodes, but only when its type is known, every
 * prop key is allowed for that type, and each value passes a check for that type. `of` first
 * checks prop keys against PROPS, then `typed` picks a builder by the type string; each builder
 * reads values through string, strings and flag and returns null on the first failed check. Fixed
 * sets limit which strings may appear in credential kinds, field lists, scopes and approval
 * choices.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.UiNode

/**
 * Typed, trusted UI nodes built from a [UiNode] whose type and props belong to a closed
 * vocabulary. Any node outside that vocabulary yields no trusted node.
 */
@Immutable
public sealed interface UiTrustedNode {
    /**
     * Copied unchanged from the source node's id by every builder.
     */
    public val id: String

    public data class SecretField(override val id: String, val label: String, val fields: List<String>, val name: String?, val scope: String?) : UiTrustedNode

    public data class CredentialForm(override val id: String, val kind: String, val site: String, val fields: List<String>) : UiTrustedNode

    public data class CaptchaInput(override val id: String, val choices: List<String>, val multiSelect: Boolean) : UiTrustedNode

    public data class Clarify(override val id: String, val choices: List<String>, val multiSelect: Boolean) : UiTrustedNode

    public data class Approval(override val id: String, val command: String?, val choices: List<String>) : UiTrustedNode

    public data class ScreenShare(override val id: String, val site: String) : UiTrustedNode

    public data class DocumentView(override val id: String, val aspect: Float) : UiTrustedNode

    public data class HtmlFrame(override val id: String, val aspect: Float) : UiTrustedNode

    public companion object {
        // Allowed prop names for each trusted node type.
        private val PROPS: Map<String, Set<String>> =
            mapOf(
                "SecretField" to setOf("label", "fields", "name", "scope"),
                "CredentialForm" to setOf("kind", "site", "fields"),
                "CaptchaInput" to setOf("choices", "multiSelect"),
                "Clarify" to setOf("choices", "multiSelect"),
                "Approval" to setOf("command", "choices"),
                "ScreenShare" to setOf("site"),
                "DocumentView" to setOf("aspect"),
                "HtmlFrame" to setOf("aspect"),
            )

        /**
         * Used only when the aspect prop is absent; it equals about 1.778.
         */
        private const val DEFAULT_ASPECT = 16f / 9f
        private const val MAX_SIDE = 100
        private val SECRET_FIELDS = setOf("email", "baseUrl", "workspace", "scope")
        private val VARIABLE_SCOPES = setOf("agent", "owner")
        private val CREDENTIAL_KINDS = setOf("save_login", "identifier", "code", "session_payload")
        private val CREDENTIAL_FIELDS = setOf("identifier", "password", "code", "payload")
        private val APPROVAL_CHOICES = setOf("once", "always", "deny")

        /** Returns the typed node when every prop of [node] is allowed for its type and the values validate; otherwise null. */
        public fun of(node: UiNode): UiTrustedNode? =
            node
                .takeIf { it.props.keys.all { key -> key in PROPS[node.type].orEmpty() } }
                ?.let { typed(node) }

        /**
         * An unknown type has an empty allowed set in `of`, so it gets here only with no props;
         * the else branch then rejects it.
         */
        private fun typed(node: UiNode): UiTrustedNode? =
            when (node.type) {
                "Clarify" -> node.choices()?.let { Clarify(node.id, it, node.flag("multiSelect")) }
                "DocumentView" -> node.aspect()?.let { DocumentView(node.id, it) }
                "CaptchaInput" -> node.choices()?.let { CaptchaInput(node.id, it, node.flag("multiSelect")) }
                "SecretField" -> node.secretField()
                "HtmlFrame" -> node.aspect()?.let { HtmlFrame(node.id, it) }
                "CredentialForm" -> node.credentialForm()
                "Approval" ->
                    node.closed("choices", APPROVAL_CHOICES)?.takeIf { it.isNotEmpty() }
                        ?.let { Approval(node.id, node.string("command"), it) }
                "ScreenShare" -> node.string("site")?.let { ScreenShare(node.id, it) }
                else -> null
            }

        /**
         * Label is required, but an empty fields list passes because closed accepts an empty list.
         * A name or scope prop with a non-null value must validate, or the whole node is rejected
         * rather than the prop being dropped.
         */
        private fun UiNode.secretField(): SecretField? {
            val label = string("label") ?: return null
            val fields = closed("fields", SECRET_FIELDS) ?: return null
            // A name that is present but empty rejects the node instead of being treated as
            // missing.
            val name = if (props["name"] != null) string("name")?.takeIf { it.isNotEmpty() } ?: return null else null
            val scope = if (props["scope"] != null) string("scope")?.takeIf { it in VARIABLE_SCOPES } ?: return null else null
            return SecretField(id, label, fields, name, scope)
        }

        /**
         * A `return null` inside the argument list leaves the function early, so no partial form
         * is built; unlike SecretField, an empty fields list is rejected here.
         */
        private fun UiNode.credentialForm(): CredentialForm? =
            CredentialForm(
                id = id,
                kind = string("kind")?.takeIf { it in CREDENTIAL_KINDS } ?: return null,
                site = string("site") ?: return null,
                fields = closed("fields", CREDENTIAL_FIELDS)?.takeIf { it.isNotEmpty() } ?: return null,
            )

        // Parses "w:h" with both sides in 1..MAX_SIDE; an absent aspect falls back to 16:9.
        private fun UiNode.aspect(): Float? {
            if (props["aspect"] == null) return DEFAULT_ASPECT
            // For example, "4:3" maps to [4, 3] and gives about 1.333. "abc" maps to [null], so w
            // is null and the result is null.
            val parts = string("aspect")?.split(':')?.map { it.toIntOrNull() } ?: return null
            val w = parts.getOrNull(0) ?: return null
            val h = parts.getOrNull(1) ?: return null
            // The size check comes after getOrNull, so "16:9:1" still fails because it has three
            // parts; "0:5" fails the range check.
            return (parts.size == 2 && w in 1..MAX_SIDE && h in 1..MAX_SIDE).let { if (it) w.toFloat() / h else null }
        }

        /**
         * Every choice must be non-empty, yet an empty list passes; only the Approval branch also
         * requires at least one entry.
         */
        private fun UiNode.choices(): List<String>? = strings("choices").takeIf { it.all(String::isNotEmpty) }

        /**
         * Duplicates are kept and an empty list passes, so callers that need entries add their own
         * isNotEmpty check.
         */
        private fun UiNode.closed(name: String, allowed: Set<String>): List<String>? =
            strings(name).takeIf { it.all(allowed::contains) }
    }
}
