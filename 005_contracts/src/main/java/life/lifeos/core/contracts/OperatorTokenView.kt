package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** An operator token as listed; the secret is shown only once, on creation. */
@Serializable
data class OperatorTokenView(
    val createdAt: String,
    val id: String,
    val kind: OperatorTokenKind,
    val label: String,
)
