package life.lifeos.core.featurekit

import life.lifeos.core.strings.StringKey

/**
 * An action carried by a notice: the string key of its title, the test id of its button and the
 * handler run when it is picked.
 */
public class NoticeAction(
    public val titleKey: StringKey,
    public val testId: String,
    public val perform: () -> Unit,
)
