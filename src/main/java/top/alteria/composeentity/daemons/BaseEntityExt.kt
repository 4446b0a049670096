/*
 * Wraps a linked value of generic type T_EXT under link.
 */
package top.alteria.composeentity.daemons

interface BaseEntityExt <T_EXT>{
    var link: T_EXT
}
