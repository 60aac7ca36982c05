package life.lifeos.feature.administration.support

/** The content column a page sits in. */
internal enum class PageColumn { Form, Readable }
