package life.lifeos.core.observability

/** One arriving message, stripped to the fields the recorder needs. */
data class MessageArrival(
    val messageId: String,
    val roomPurpose: String,
    val role: MessageAuthorRole,
    val createdAtEpochMillis: Long,
    val path: DeliveryPath,
)
