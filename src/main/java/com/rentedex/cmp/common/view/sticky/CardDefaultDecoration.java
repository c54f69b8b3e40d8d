/*
 * Sticky group headers and dividers as in the base decoration, except that rows the listener marks
 * as related get no divider gap and no divider line. The builder has no click-listener setter, so
 * header taps still count as handled but notify no one.
 */
package com.rentedex.cmp.common.view.sticky;

/**
 * The sticky group headers of an invoice list, with no divider above a deputy invoice.
 */
public class CardDefaultDecoration extends PowerfulStickyDecoration {

    private CardDefaultDecoration(CardDefaultListener listener) {
        super(listener);
    }

    public static class Builder {
        private final CardDefaultDecoration decoration;

        private Builder(CardDefaultListener listener) {
            decoration = new CardDefaultDecoration(listener);
        }

        public static Builder init(CardDefaultListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            decoration.groupHeight = groupHeight;
            return this;
        }

        public Builder setGroupBackground(int color) {
            decoration.setGroupBackground(color);
            return this;
        }

        public Builder setDivideColor(int color) {
            decoration.setDivideColor(color);
            return this;
        }

        public Builder setDivideHeight(int divideHeight) {
            decoration.divideHeight = divideHeight;
            return this;
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            decoration.cacheEnable = cacheEnable;
            return this;
        }

        public Builder setHeaderCount(int headerCount) {
            decoration.headerCount = headerCount;
            return this;
        }

        /**
         * Returns the same instance each time, so settings made after build() still change it.
         */
        public CardDefaultDecoration build() {
            return decoration;
        }
    }

    @Override
    boolean isRelated(int position) {
        // The cast holds because the constructor only takes a CardDefaultListener; position
        // already has the header count subtracted.
        return ((CardDefaultListener) listener).isRelateInvoice(position);
    }
}
