/*
 * Serializable record of a blocked person, holding its id, display name and block time as strings,
 * plus an optional handle and avatar revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps a null handle in the encoded output, while a null avatarRevision is left out
 * under default encoding settings.
 */
@Serializable
data class BlockedPerson(val avatarRevision:String? = null, val blockedAt:String, val displayName:String, @EncodeDefault val handle:String? = null, val id:String)
