package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** An email draft artifact. */
@Serializable
data class EmailDraftArtifact(
    val accountId: String,
    val draftId: String,
    @EncodeDefault val schemaVersion: Long = 1,
)
