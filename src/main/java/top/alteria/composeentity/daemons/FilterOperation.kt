/*
 * Models a filter on one column as a closed set of operations. Each one turns a column name into a
 * SQL fragment with ? placeholders and supplies the values to bind to them, in order. A caller
 * must use toSqlCondition and getArgs together, binding the values by position, because the
 * fragment holds no values itself. isOn is mutable state kept on each instance and is not read
 * anywhere in this code.
 */
package top.alteria.composeentity.daemons

sealed class FilterOperation {
    abstract val displayName: String // 显示名称
    abstract val symbol: String      // SQL操作符
    abstract var isOn: Boolean    // 操作是否开启

    /**
     * The field text is placed into the SQL as it is given; for example,
     * Equals(5).toSqlCondition("age") gives "age = ?".
     */
    abstract fun toSqlCondition(field: String): String // 转换为SQL条件
    /**
     * The list order matches the order of the ? placeholders in the fragment, so the caller can
     * bind the values by position.
     */
    abstract fun getArgs(): List<Any>          // 获取SQL参数

    // 等值操作
    data class Equals(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Equals"

        override val symbol: String = "="

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 在列表中操作
    data class InList(val values: List<Any>, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "In List"

        override val symbol: String = "IN"

        override fun toSqlCondition(field: String): String {
            // Writes one placeholder per element: values [1, 2, 3] on field "id" give "id IN (?,
            // ?, ?)", and an empty list gives "id IN ()".
            return "$field $symbol (${values.joinToString(", ") { "?" }})"
        }

        /**
         * Returns the list held by this instance, so it has the same length and order as the
         * placeholders.
         */
        override fun getArgs(): List<Any> = values
    }

    // 不在列表中操作
    data class NotInList(val values: List<Any>, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Not In List"

        override val symbol: String = "NOT IN"

        override fun toSqlCondition(field: String): String {
            // Builds its placeholders the same way as InList, but with the NOT IN operator.
            return "$field $symbol (${values.joinToString(", ") { "?" }})"
        }

        override fun getArgs(): List<Any> = values
    }

    // 大于操作
    data class GreaterThan(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Greater Than"

        override val symbol: String = ">"

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 小于操作
    data class LessThan(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Less Than"

        override val symbol: String = "<"

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 小于等于操作
    data class LessThanOrEqual(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Less Than Or Equal"

        override val symbol: String = "<="

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 大于等于操作
    data class GreaterThanOrEqual(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Greater Than Or Equal"

        override val symbol: String = ">="

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 不等于操作
    data class NotEquals(val value: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Not Equals"

        override val symbol: String = "<>"

        override fun toSqlCondition(field: String): String {
            return "$field $symbol ?"
        }

        override fun getArgs(): List<Any> = listOf(value)
    }

    // 模糊查询
    data class Like(val value: String, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Like"
        override val symbol: String = "LIKE"
        override fun toSqlCondition(field: String): String {
            // The value is bound unchanged, so any % or _ wildcards must already be inside it; for
            // example, Like("ab%") matches text that starts with "ab".
            return "$field $symbol ?"
        }
        /**
         * Narrowing the return type to List<String> is allowed because Kotlin's List is covariant.
         */
        override fun getArgs(): List<String> = listOf(value)
    }

    // 范围查询
    data class Between(val start: Any, val end: Any, override var isOn: Boolean = true) : FilterOperation() {
        override val displayName: String = "Between"
        override val symbol: String = "BETWEEN"
        override fun toSqlCondition(field: String): String {
            // Writes BETWEEN directly rather than using symbol, which has the same text; with args
            // [10, 20] it matches values from 10 to 20, both ends included.
            return "$field BETWEEN ? AND ?"
        }
        /**
         * start must come before end here, because SQL BETWEEN expects the lower bound first.
         */
        override fun getArgs(): List<Any> = listOf(start, end)
    }
}
