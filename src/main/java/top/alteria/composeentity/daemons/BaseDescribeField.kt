/*
 * Abstract base supplying field defaults: not sortable, editable, and a no-op change callback.
 */
package top.alteria.composeentity.daemons

abstract class BaseDescribeField (
    override var useForSort: Boolean = false,
    override var readOnly: Boolean = false,
): BaseDescribeFieldObject {
    override var onChange: (Any) -> Unit = { }
}
