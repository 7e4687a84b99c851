package com.sollavia.ui.extensions

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's view through the binding class's static bind(View). Read before the
 * fragment has a view (in onCreateView), it inflates the layout instead. The binding is kept
 * until the view lifecycle is destroyed.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val fragment: Fragment,
    private val viewBindingClass: Class<T>
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val view = fragment.view
        val newBinding = viewBindingClass.cast(
            if (view != null) viewBindingClass.getMethod("bind", View::class.java).invoke(null, view)
            else viewBindingClass.getMethod("inflate", LayoutInflater::class.java).invoke(null, fragment.layoutInflater)
        )!!
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) binding = null
            })
            binding = newBinding
        }
        return newBinding
    }
}
