/*
 * Serializable wrapper that carries a single code string through kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class AppleNativeCode(val code: String)
