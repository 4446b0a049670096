/*
 * A marker interface with no members.
 */
package top.alteria.composeentity.daemons

interface FormField
