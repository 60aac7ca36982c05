/*
 * Carries a serializable UI description: a list of nodes and a root string, the library and origin
 * it comes from, plus optional live spec, requirements and state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Because of EncodeDefault, version is written even when it keeps its default of 1, while the
 * nullable fields default to null and may be absent when decoding.
 */
@Serializable
data class UiTree(
    @SerialName("library")
    val library: UiLibrary,
    @SerialName("live")
    val live: UiLiveSpec? = null,
    @SerialName("nodes")
    val nodes: List<UiNode>,
    @SerialName("origin")
    val origin: UiOrigin,
    @SerialName("requires")
    val requires: List<String>? = null,
    @SerialName("root")
    val root: String,
    @SerialName("state")
    val state: Map<String, JsonElement>? = null,
    @SerialName("version")
    @EncodeDefault
    val version: Long = 1L,
)
