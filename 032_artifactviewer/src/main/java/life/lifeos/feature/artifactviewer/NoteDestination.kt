package life.lifeos.feature.artifactviewer

import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/** Composer drafts, localization and logging used when sending a note on. */
public class NoteDestination(
    public val drafts: ComposerDrafts,
    public val localizer: Localizer,
    public val logger: Logger,
)
