/*
 * Serializable record of an incoming file with its id, name and size, which is held as a Double;
 * its kind goes through CompanyTelegramIncomingFileKindSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompanyTelegramIncomingFile(
    @SerialName("fileId")
    val fileId: String,
    @SerialName("kind")
    @Serializable(with = CompanyTelegramIncomingFileKindSerializer::class)
    val kind: CompanyTelegramIncomingFileKind,
    @SerialName("name")
    val name: String,
    @SerialName("size")
    val size: Double,
)
