package life.lifeos.feature.settings.sessions

import life.lifeos.core.contracts.AuthSessionSummary

/** Callbacks raised from the sessions list. */
class SessionsActions(
    val retry: () -> Unit,
    val ask: (AuthSessionSummary?) -> Unit,
)
