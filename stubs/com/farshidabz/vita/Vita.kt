// Stand-in for the vita library (ViewModel scopes), which no registry serves here. Single gives the
// owner's own instance; Multiple gives one instance shared by every live owner that asks for it,
// cleared once the last of them is destroyed.
package com.farshidabz.vita

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Multiple scopes are keyed by the ViewModel class, so every owner asking for the same class
 * shares one store. startVita must run before any getViewModel call, since the factory reads the
 * lateinit application; calling it again forgets all shared scopes.
 */
sealed class VitaOwner {
    class Single(val owner: ViewModelStoreOwner) : VitaOwner()
    class Multiple(val owner: LifecycleOwner) : VitaOwner()
}

class Vita internal constructor() {
    private lateinit var application: Application
    private val sharedScopes = HashMap<Class<*>, SharedScope>()

    private class SharedScope : ViewModelStoreOwner {
        private val store = ViewModelStore()
        val owners = HashSet<LifecycleOwner>()
        override fun getViewModelStore() = store
    }

    internal fun start(app: Application) {
        application = app
        sharedScopes.clear()
    }

    fun with(owner: VitaOwner) = Provider(owner)

    inner class Provider(val owner: VitaOwner) {
        inline fun <reified T : ViewModel> getViewModel(): T = getViewModel(T::class.java)

        fun <T : ViewModel> getViewModel(type: Class<T>): T {
            val factory = ViewModelProvider.AndroidViewModelFactory(application)
            return when (owner) {
                is VitaOwner.Single -> ViewModelProvider(owner.owner, factory).get(type)
                is VitaOwner.Multiple -> ViewModelProvider(sharedScope(type, owner.owner), factory).get(type)
            }
        }
    }

    private fun sharedScope(type: Class<*>, owner: LifecycleOwner): SharedScope {
        val scope = sharedScopes.getOrPut(type) { SharedScope() }
        if (scope.owners.add(owner)) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    scope.owners.remove(owner)
                    if (scope.owners.isEmpty() && sharedScopes[type] === scope) {
                        sharedScopes.remove(type)
                        scope.viewModelStore.clear()
                    }
                }
            })
        }
        return scope
    }
}

val vita = Vita()

fun Application.startVita() = vita.start(this)
