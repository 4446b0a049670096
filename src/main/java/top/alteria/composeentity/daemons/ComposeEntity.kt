package top.alteria.composeentity.daemons

/**
 * Provides information about the library. Use {@code ComposeEntity.version()} to
 * retrieve the current version of the library.
 */
object ComposeEntity {

    /**
     * Finds the current library version.
     *
     * @return the semantic version of the library.
     */
    fun version() = "2.0.53"
}
