/*
 * Declares one hook that detail screens implement to save their record.
 */
package top.alteria.composeentity.daemons

interface DetailsUI {
    fun saveDetail()
}
