package life.lifeos.core.telegram

import life.lifeos.core.network.ApiClient
import life.lifeos.core.sync.HubWatchParts

/**
 * Telegram groups: the group API and the group bindings, bundled.
 */
class TelegramGroups(client: ApiClient, private val hints: HubWatchParts) {
	/** The group API, backed by [client]. */
	val api = TelegramGroupApi(client)

	/** Group bindings, built on [api] and the hub watch hints. */
	val bindings = TelegramGroupBindings(api, hints)
}
