/*
 * Declares one operation, saveReferense, for reference screens to provide.
 */
package top.alteria.composeentity.daemons

interface ReferenceUI {
    fun saveReferense()
}
