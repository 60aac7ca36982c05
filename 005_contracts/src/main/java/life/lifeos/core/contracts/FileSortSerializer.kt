/*
 * Gives OpenEnumSerializer FileSort.of to read strings and raw to write them.
 */
package life.lifeos.core.contracts

object FileSortSerializer : OpenEnumSerializer<FileSort>("FileSort", FileSort.Companion::of, { it.raw })
