package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger

/**
 * 离线 HTML 页的宿主依赖：日志，以及链接 / 视图不可用时的回调（默认不做任何事）。
 */
class OfflineHTMLHost(
    val logger: Logger,
    val onLinkUnavailable: () -> Unit = {},
    val onViewUnavailable: () -> Unit = {},
)
