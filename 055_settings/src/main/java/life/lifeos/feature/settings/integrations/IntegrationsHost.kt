package life.lifeos.feature.settings.integrations

import kotlin.time.Duration

/**
 * The host-side seams a presentation needs but cannot own: the public origin,
 * clipboard write and opening the linked agent's chat, bundled so the feature
 * reads them by name instead of taking long positional lambda lists.
 *
 * [poll] is the refresh cadence; null when none was given.
 */
public class IntegrationsHost(
    /** The public origin Hermes must dial back to. */
    public val origin: String,
    public val copy: (String) -> Unit,
    public val openChat: (String) -> Unit,
    public val poll: Duration? = null,
)
