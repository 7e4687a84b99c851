/*
 * Contract for a view that receives its presenter of type T.
 */
package com.birreco.modules.base

interface BaseView<T> {
    fun setPresenter(presenter: T)
}
