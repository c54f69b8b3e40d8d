package com.rentedex.cmp.common.view.sticky;

/**
 * The groups of an invoice list: besides name and header, each row's invoice id and whether it is
 * a deputy listed right under its main invoice (no divider between them).
 */
public interface CardDefaultListener extends PowerGroupListener {
    long getItemId(int position);

    boolean isRelateInvoice(int position);
}
