package life.lifeos.core.featurekit.imports

import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.core.strings.Localizer

/** What a feature uses to hand a finished import back to the app and raise a notice. */
class ImportOutlet(
    val shares: ShareInbox,
    val posting: RoomPosting,
    val notify: (message: String, success: Boolean) -> Unit,
    val localizer: () -> Localizer,
)
