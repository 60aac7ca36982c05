package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.FillSecretRequestFields
import life.lifeos.core.contracts.SecretRequestField

/**
 * The draft the panel renders. The value lives only in this local state until it is
 * submitted.
 */
public data class SecretRequestDraft(
    /** The secret value, typed and transient. */
    public val value: String = "",
    /** One entry per requested [SecretRequestField] that has a typed answer. */
    public val fields: Map<SecretRequestField, String> = emptyMap(),
) {
    /**
     * Whether the draft may be submitted. Only the value gates it.
     */
    public val ready: Boolean
        get() = value.isNotBlank()

    /** A draft with the typed secret, clamped to 4096 characters. */
    public fun withValue(typed: String): SecretRequestDraft =
        copy(value = typed.take(4096))

    /** A draft with one field's answer, clamped to 512 characters. */
    public fun withField(field: SecretRequestField, typed: String): SecretRequestDraft =
        copy(fields = fields + (field to typed.take(512)))

    /**
     * The `FillSecretRequest` this draft submits. Only the fields the request asks for are
     * sent. A request asking for nothing submits no `fields` at all, so the body is exactly
     * the value.
     */
    public fun input(asked: List<SecretRequestField>): FillSecretRequest {
        // With nothing asked, only the value is sent and `fields` is not passed, even when the
        // draft holds typed answers.
        if (asked.isEmpty()) return FillSecretRequest(value = value)
        // A field is sent only when it is both asked for and typed; otherwise it is null. For
        // example, with asked [Email] and answers for Email and Workspace, only `email` is set.
        // Answers for fields other than these three are never sent.
        return FillSecretRequest(
            fields = FillSecretRequestFields(
                baseUrl = fields.inputOf(asked, SecretRequestField.BaseUrl),
                email = fields.inputOf(asked, SecretRequestField.Email),
                workspace = fields.inputOf(asked, SecretRequestField.Workspace),
            ),
            value = value,
        )
    }

    /**
     * The draft is shaped like a secret, so it never describes its value or answers: only
     * the names of the fields it holds.
     */
    override fun toString(): String = "SecretRequestDraft(fields=${fields.keys.map { it.raw }})"

    /** The field's answer, or null when the request does not ask for that field. */
    private fun Map<SecretRequestField, String>.inputOf(
        asked: List<SecretRequestField>,
        field: SecretRequestField,
    ): String? = this[field]?.takeIf { field in asked }
}
