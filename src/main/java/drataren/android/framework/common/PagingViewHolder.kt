package drataren.android.framework.common

import android.view.View

/**
 * A row of a PagingDetectAdapter; header and footer rows are PagingViewHolders too.
 */
abstract class PagingViewHolder<M>(itemView: View) : RecyclerViewHolder<M>(itemView)
