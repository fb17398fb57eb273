/*
 * Looks up a subscription row's price, type and discount texts and its subscribe button once, when
 * the holder is made, so binding a recycled row needs no further lookups.
 */
package net.dravafen.papertrell.bookshelf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The views of a subscription_listviewitems row.
 */
public class SubsMenuItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, for an adapter in this package to fill.
     */
    final PTextView tvSubsPrice;
    final PTextView tvSubsType;
    final PTextView tvDiscount;
    final PButton btnSubscribe;

    public SubsMenuItemViewHolder(View itemView) {
        super(itemView);
        tvSubsPrice = itemView.findViewById(R.id.tvSubsPrice);
        tvSubsType = itemView.findViewById(R.id.tvSubsType);
        tvDiscount = itemView.findViewById(R.id.tvDiscount);
        btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
    }
}
