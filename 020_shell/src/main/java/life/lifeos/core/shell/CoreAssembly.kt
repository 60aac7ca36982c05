package life.lifeos.core.shell

import kotlinx.coroutines.Dispatchers
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.observability.Logger

/** Builds an API client from [ApiParts], running on the default dispatcher. */
internal fun processApiClient(parts: ApiParts, logger: Logger): AuthorizedApiClient =
    AuthorizedApiClient(
        transport = parts.transport,
        factory = parts.factory,
        tokens = parts.tokens,
        upgrade = parts.upgrade,
        logger = logger,
        executor = Dispatchers.Default,
        serverClock = parts.serverClock,
    )
