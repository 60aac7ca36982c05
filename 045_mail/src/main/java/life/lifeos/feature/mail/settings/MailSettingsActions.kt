package life.lifeos.feature.mail.settings

import life.lifeos.core.contracts.MailAccount

/**
 * The commands a settings surface can issue, behind one indirection.
 */
public class MailSettingsActions(
    public val connect: (String?) -> Unit,
    public val disconnect: (MailAccount) -> Unit,
)
