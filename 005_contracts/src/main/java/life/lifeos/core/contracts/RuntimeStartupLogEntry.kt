/*
 * Holds one log record as a kotlinx.serialization data class whose JSON keys match its property
 * names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires every field except sourceConfig. sourceConfig defaults to null, and
 * EncodeDefault makes it appear as an explicit null even when the format drops defaults. Source
 * and stream go through their own serializers. Ordinal, restartCount and segment are Doubles, so a
 * restart count of 3 encodes as 3.0.
 */
@Serializable
data class RuntimeStartupLogEntry(
    @SerialName("archiveAttemptId")
    val archiveAttemptId: String,
    @SerialName("at")
    val at: String,
    @SerialName("container")
    val container: String,
    @SerialName("gap")
    val gap: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("ordinal")
    val ordinal: Double,
    @SerialName("podUid")
    val podUid: String,
    @SerialName("restartCount")
    val restartCount: Double,
    @SerialName("segment")
    val segment: Double,
    @SerialName("source")
    @Serializable(with = RuntimeStartupLogEntrySourceSerializer::class)
    val source: RuntimeStartupLogEntrySource,
    @SerialName("sourceConfig")
    @EncodeDefault
    val sourceConfig: String? = null,
    @SerialName("sourceRelease")
    val sourceRelease: String,
    @SerialName("stream")
    @Serializable(with = RuntimeStartupLogEntryStreamSerializer::class)
    val stream: RuntimeStartupLogEntryStream,
    @SerialName("text")
    val text: String,
    @SerialName("truncated")
    val truncated: Boolean
)
