package life.lifeos.feature.settings.hermes

/** A field with a one-tap copy affordance. */
internal class CopyFieldSpec(val id: String, val secure: Boolean = false)
