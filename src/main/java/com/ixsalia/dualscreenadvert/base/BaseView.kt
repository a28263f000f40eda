package com.ixsalia.dualscreenadvert.base

import com.trello.rxlifecycle2.LifecycleProvider

/**
 * Combines LifecycleProvider with the show and hide loading calls.
 */
interface BaseView<E>: LifecycleProvider<E>, LoadingView
