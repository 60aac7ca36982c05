package life.lifeos.feature.settings.support

/**
 * Loading label, test tag prefix and retry callback used by [LoadableContent] while content is
 * loading, has failed, or is stale.
 */
internal data class LoadPlaceholder(
    val loading: String,
    val testId: String,
    val retry: () -> Unit,
)
