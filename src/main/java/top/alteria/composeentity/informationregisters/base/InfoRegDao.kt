/*
 * Declares an InfoRegDao class that has no members or behaviour.
 */
package top.alteria.composeentity.informationregisters.base

class InfoRegDao {
}
