package life.lifeos.core.featurekit.exports

import life.lifeos.core.featurekit.transfers.TransferCenter
import life.lifeos.core.strings.Localizer

/**
 * The export outlets handed to the shared screens.
 *
 * @property transfers the transfer inbox an export is written into.
 * @property notify reports a finished export with its entity and a flag.
 * @property localizer yields the active localizer.
 */
public class ExportOutlet(
    public val transfers: TransferCenter,
    public val notify: (entity: String, foreground: Boolean) -> Unit,
    public val localizer: () -> Localizer,
)
