/*
 * Wire operation with one required file, an optional caption and optional rows of buttons. The
 * caption is written even when null, while the null buttons default is left out under default
 * settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramWireOperationDocument(
    public val buttons: List<List<TelegramWireButton>>? = null,
    @EncodeDefault public val caption: TelegramWireText? = null,
    public val file: TelegramWireFile,
) : TelegramWireOperation
