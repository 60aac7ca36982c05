/*
 * Serializable body of a report request that names its subject by id and kind, with a reason and
 * optional extras.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when reason, subjectId or subjectKind is missing, while absent clientRequestId or
 * comment keys decode as null.
 */
@Serializable
data class UgcReportRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String? = null,
    @SerialName("comment")
    val comment: String? = null,
    @SerialName("reason")
    @Serializable(with = UgcReportReasonSerializer::class)
    val reason: UgcReportReason,
    @SerialName("subjectId")
    val subjectId: String,
    @SerialName("subjectKind")
    @Serializable(with = UgcReportSubjectKindSerializer::class)
    val subjectKind: UgcReportSubjectKind,
)
