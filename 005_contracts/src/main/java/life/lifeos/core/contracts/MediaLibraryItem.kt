/*
 * Holds one media library entry for a room as a serializable record, keeping its id as raw JSON of
 * any shape.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class MediaLibraryItem(
    @EncodeDefault val artifact: MediaLibraryArtifact? = null,
    val createdAt: String,
    val draftGroupId: String? = null,
    val id: JsonElement,
    @EncodeDefault val jobId: String? = null,
    @Serializable(with = MediaKindSerializer::class) val kind: MediaKind,
    @EncodeDefault val messageId: String? = null,
    val prompt: String? = null,
    val roomId: String,
    @EncodeDefault val settledAt: String? = null,
    @Serializable(with = MediaStageSerializer::class) val stage: MediaStage? = null,
    @Serializable(with = MediaJobStatusSerializer::class) val status: MediaJobStatus,
    val title: String? = null,
)
