package com.ixsalia.newopentable.dialog

/**
 * The table list dialog's server work (areas, tables, a table's order, open, add dishes, move, merge, release):
 * the open-table calls of OpenTableRepository, off the main thread.
 */
class TableListDialogPresenter : OpenTableActions by OpenTableRepository()
