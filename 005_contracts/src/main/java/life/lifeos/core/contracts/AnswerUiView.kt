/*
 * Models an answer's UI payload for kotlinx.serialization under fixed JSON keys; blocks, layout
 * entries, the library and the tree each decode through their own serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but version defaults to null, so omitted keys decode as null, while input lacking
 * version fails to decode.
 */
@Serializable
data class AnswerUiView(
    @SerialName("applied") val applied: Boolean? = null,
    @SerialName("attachments") val attachments: List<AnswerUiAttachment>? = null,
    @SerialName("blocks") val blocks: List<@Serializable(with = AnswerUiBlockSerializer::class) AnswerUiBlock>? = null,
    @SerialName("images") val images: List<AnswerUiImage>? = null,
    @SerialName("layout") val layout: List<@Serializable(with = AnswerUiLayoutBlockSerializer::class) AnswerUiLayoutBlock>? = null,
    @SerialName("library") val library: @Serializable(with = UiLibrarySerializer::class) UiLibrary? = null,
    @SerialName("program") val program: String? = null,
    @SerialName("revision") val revision: Long? = null,
    @SerialName("text") val text: String? = null,
    @SerialName("tree") val tree: @Serializable(with = AnswerUiViewTreeTolerantSerializer::class) UiTree? = null,
    @SerialName("version") val version: Double
)
