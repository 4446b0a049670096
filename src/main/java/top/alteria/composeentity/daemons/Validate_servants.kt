/*
 * Checks that an id is positive, for both Long and Int: the result is true only above zero, so
 * zero and negative ids fail.
 */
package top.alteria.composeentity.daemons

//validate that id is > 0
fun id_validate(id: Long): Boolean {
      return if (id > 0) {
        true
    } else {
        false
    }
}
    fun id_validate(id: Int): Boolean {
      return if (id > 0) {
        true
    } else {
        false
    }
}
