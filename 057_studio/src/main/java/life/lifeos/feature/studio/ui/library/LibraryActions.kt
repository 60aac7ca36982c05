package life.lifeos.feature.studio.ui.library

import life.lifeos.feature.studio.model.Work

/**
 * What the Library can do, bundled together. [open] is always wired; [create] is optional.
 */
class LibraryActions(val open: (Work) -> Unit, val create: LibraryCreate?)
