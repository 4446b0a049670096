/*
 * Declares an empty class with no members.
 */
package top.alteria.composeentity.details.base

class CommonDetailsEntities {

}
