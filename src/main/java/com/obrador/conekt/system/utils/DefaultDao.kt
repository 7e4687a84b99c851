/*
 * Declares insert, delete and update operations for elements of type R.
 */
package com.obrador.conekt.system.utils

interface DefaultDao<in R> {
    fun insert(element: R): Long

    fun insert(vararg element: R): List<Long>

    fun delete(element: R)

    fun update(element: R): Int

    fun update(vararg element: R): Int
}
