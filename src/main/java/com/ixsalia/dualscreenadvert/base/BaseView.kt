package com.ixsalia.dualscreenadvert.base

/**
 * Combines g.l.a.b with the show and hide loading calls.
 */
interface BaseView<E>: g.l.a.b<E>, LoadingView
