package life.lifeos.feature.skills

// Whether toggles are available, and the id of the item currently busy, if any.
class ToggleAccess(val available: Boolean, val busyId: String?)
