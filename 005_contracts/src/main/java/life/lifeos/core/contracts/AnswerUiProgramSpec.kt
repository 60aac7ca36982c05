/*
 * Defines the kotlinx.serialization JSON model for an answer UI program, delegating layout blocks,
 * the library field and the tree to custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only library, program and text are required when decoding; the other fields default to null.
 * EncodeDefault makes version always appear in output, even when it holds the default 2.
 */
@Serializable
data class AnswerUiProgramSpec(
    @SerialName("applied")
    val applied: Boolean? = null,
    @SerialName("attachments")
    val attachments: List<AnswerUiAttachment>? = null,
    @SerialName("images")
    val images: List<AnswerUiImage>? = null,
    @SerialName("layout")
    val layout: List<@Serializable(with = AnswerUiLayoutBlockSerializer::class) AnswerUiLayoutBlock>? = null,
    @SerialName("library")
    @Serializable(with = UiLibrarySerializer::class)
    val library: UiLibrary,
    @SerialName("program")
    val program: String,
    @SerialName("revision")
    val revision: Long? = null,
    @SerialName("text")
    val text: String,
    // Decoded leniently so that a malformed tree does not fail the whole spec
    @SerialName("tree")
    @Serializable(with = AnswerUiProgramSpecTreeTolerantSerializer::class)
    val tree: UiTree? = null,
    @SerialName("version")
    @EncodeDefault
    val version: Long = 2L
)
