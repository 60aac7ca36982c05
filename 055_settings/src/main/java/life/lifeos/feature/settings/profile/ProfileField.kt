package life.lifeos.feature.settings.profile

/** The editable fields of the profile form. */
enum class ProfileField { Name, Handle }
