/*
 * Gives OpenEnumSerializer the serial name, AppSource::of as the parser and raw as the string
 * form.
 */
package life.lifeos.core.contracts

public object AppSourceSerializer : OpenEnumSerializer<AppSource>(
    "AppSource", AppSource::of, { it.raw },
)
