/*
 * Holds the values a user types in answer to one credential request and turns them into an answer.
 * edit stores values only for requested fields and publishes each change through values. ready and
 * invalid check those values against per-field limits. take builds the answer and clears the
 * draft, while decline clears it and returns a refusal. supported decides up front whether the
 * request's kind and field list can be handled at all.
 */
package life.lifeos.feature.conversation.logic

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.ExecutionCredentialField
import life.lifeos.core.contracts.ExecutionCredentialKind
import life.lifeos.core.contracts.ExecutionCredentialRequest

internal class ExecutionCredentialDraft(val request: ExecutionCredentialRequest) {
    private val mutable = MutableStateFlow<Map<ExecutionCredentialField, String>>(emptyMap())
    val values: StateFlow<Map<ExecutionCredentialField, String>> = mutable.asStateFlow()
    val supported: Boolean
        get() = supported(request)

    // Every requested field is either a valid value or an empty optional one.
    val ready: Boolean
        get() = supported && request.fields.all { field ->
            val value = mutable.value[field].orEmpty()
            (optional(field) && value.isEmpty()) || valid(field, value)
        }

    fun edit(field: ExecutionCredentialField, value: String) {
        // Edits to fields the request did not ask for are dropped, so ready and take only ever see
        // requested fields.
        if (field in request.fields) mutable.value = mutable.value + (field to value)
    }

    fun invalid(field: ExecutionCredentialField): Boolean {
        val value = mutable.value[field]
        // A missing or empty field is not flagged, so an untouched form shows no errors, yet ready
        // still counts an empty required field as not ready.
        return !value.isNullOrEmpty() && !valid(field, value)
    }

    fun take(requestId: String): AnswerExecutionCredential? {
        if (!ready) return null
        // The map is read before clear, so the answer keeps the values while the draft is emptied.
        // Every supported field set includes a required field, so a second take returns null until
        // that field is refilled.
        val values = mutable.value
        clear()
        // An empty Otp is allowed because it is optional, and it is sent as null. Fields the
        // request did not list also come out null.
        return AnswerExecutionCredential(
            identifier = values[ExecutionCredentialField.Identifier],
            password = values[ExecutionCredentialField.Password],
            code = values[ExecutionCredentialField.Code],
            otp = values[ExecutionCredentialField.Otp]?.ifEmpty { null },
            secret = values[ExecutionCredentialField.Secret],
            requestId = requestId,
        )
    }

    fun decline(requestId: String): AnswerExecutionCredential {
        clear()
        return refusal(requestId)
    }

    fun clear() {
        mutable.value = emptyMap()
    }

    // Keeps only the identifier, dropping every secret value.
    fun clearSecrets() {
        mutable.value = mutable.value.filterKeys { it == ExecutionCredentialField.Identifier }
    }

    companion object {
        fun supported(request: ExecutionCredentialRequest): Boolean {
            val fields = request.fields.toSet()
            // A field listed twice makes the request unsupported. For example, [Identifier,
            // Identifier] gives a set of size 1 against a list of size 2.
            if (fields.size != request.fields.size) return false
            return when (request.kind) {
                ExecutionCredentialKind.Identifier -> fields == setOf(ExecutionCredentialField.Identifier)
                ExecutionCredentialKind.Password -> fields == setOf(ExecutionCredentialField.Password)
                // SaveLogin accepts the identifier alone, the identifier with a password, or both
                // plus Otp. The identifier with Otp but no password is rejected.
                ExecutionCredentialKind.SaveLogin -> fields in SAVE_LOGIN_FIELDS
                ExecutionCredentialKind.Code -> fields == setOf(ExecutionCredentialField.Code)
                ExecutionCredentialKind.Secret -> fields == setOf(ExecutionCredentialField.Secret)
                ExecutionCredentialKind.SessionPayload,
                is ExecutionCredentialKind.Unknown,
                -> false
            }
        }

        fun optional(field: ExecutionCredentialField) = field == ExecutionCredentialField.Otp

        // Non-blank, within the field's code point limit and free of control characters.
        private fun valid(field: ExecutionCredentialField, value: String): Boolean {
            val limit = when (field) {
                ExecutionCredentialField.Identifier -> 320
                ExecutionCredentialField.Password -> 1024
                ExecutionCredentialField.Code -> 64
                ExecutionCredentialField.Otp -> 512
                ExecutionCredentialField.Secret -> 2_000
                ExecutionCredentialField.Payload,
                is ExecutionCredentialField.Unknown,
                -> return false
            }
            // Length counts code points, so a surrogate pair counts as one toward the limit. A
            // value made only of spaces fails.
            return value.isNotBlank() && value.codePointCount(0, value.length) <= limit && value.none(Char::isISOControl)
        }

        fun refusal(requestId: String) = AnswerExecutionCredential(
            declined = true,
            requestId = requestId,
        )

        // Field sets accepted for a save-login request.
        private val SAVE_LOGIN_FIELDS = setOf(
            setOf(ExecutionCredentialField.Identifier, ExecutionCredentialField.Password),
            setOf(ExecutionCredentialField.Identifier),
            setOf(ExecutionCredentialField.Identifier, ExecutionCredentialField.Password, ExecutionCredentialField.Otp),
        )
    }
}
