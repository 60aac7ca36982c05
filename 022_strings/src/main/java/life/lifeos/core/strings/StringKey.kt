package life.lifeos.core.strings

/**
 * Names one catalog text: a [StringKeys] name, or a dotted key a caller builds at run time
 * (`errors.<code>`, `media.kind.<kind>`), which [Catalog] reads as the same name in camel case.
 */
@JvmInline
public value class StringKey(public val value: String)
