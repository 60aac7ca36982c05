/*
 * Describes a native skill catalog for a roomId: its items, pending proposals, two revision
 * strings, scope, toggle state and byte actions, with each property pinned to its JSON key by
 * @SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization treats every key as required and decoding
 * fails if any one is missing.
 */
@Serializable
data class NativeSkillCatalog(
    @SerialName("byteActions")
    val byteActions: NativeSkillByteActions,
    @SerialName("items")
    val items: List<NativeSkillItem>,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("pending")
    val pending: List<NativeSkillProposal>,
    @SerialName("revision")
    val revision: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("scope")
    val scope: NativeSkillCatalogScope,
    @SerialName("toggle")
    val toggle: NativeSkillCatalogToggle,
)
