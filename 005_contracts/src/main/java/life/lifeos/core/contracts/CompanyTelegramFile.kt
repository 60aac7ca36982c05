/*
 * Serializable file payload with name, data string, send kind and a caption that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CompanyTelegramFile(
    val caption: String? = null,
    val data: String,
    val name: String,
    val sendAs: CompanyTelegramFileKind,
)
