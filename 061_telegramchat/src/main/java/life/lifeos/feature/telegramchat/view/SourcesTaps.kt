package life.lifeos.feature.telegramchat.view

import life.lifeos.feature.telegramchat.model.SavedSource

/** Tap callbacks for saved sources. */
class SourcesTaps(
    val open: (SavedSource) -> Unit,
    val reload: () -> Unit,
    val more: () -> Unit,
)
