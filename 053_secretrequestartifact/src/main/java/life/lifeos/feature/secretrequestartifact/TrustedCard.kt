package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.observability.Logger

/// The card for one request: the host's logger and the callback that
/// refuses the request.
class TrustedCard(
    val logger: Logger,
    val refuse: () -> Unit,
)
