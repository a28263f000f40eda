package com.ixsalia.ui.recycleview.pagingrecyclerview

/**
 * The request of a paged list: the page to fetch and its size. Subclasses add their filters and
 * return copies, so a changed request is a new instance. The base's own fields are transient: a subclass's
 * overriding properties are the ones serialised (Gson refuses two fields of one name).
 */
abstract class PagingRequestParams(@Transient open val limit: Int, @Transient open val page: Int) {

    abstract fun copyEntity(): PagingRequestParams

    abstract fun nextPage(): PagingRequestParams

    /** A copy that starts again from the first page. */
    abstract fun refresh(): PagingRequestParams
}
