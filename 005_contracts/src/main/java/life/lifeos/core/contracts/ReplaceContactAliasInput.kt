/*
 * Serializable input holding one optional alias string that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ReplaceContactAliasInput(@SerialName("alias") @EncodeDefault val alias: String? = null)
