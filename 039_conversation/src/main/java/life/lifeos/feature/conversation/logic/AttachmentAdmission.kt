/*
 * Result of AttachmentPolicy.admission: accepted indices into the adding list, and why any were
 * left out.
 */
package life.lifeos.feature.conversation.logic

/**
 * A null refusal means every index of the adding list was accepted.
 */
internal data class AttachmentAdmission(
    val accepted: List<Int>,
    val refusal: AttachmentRefusal?,
)
