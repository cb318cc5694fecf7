// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider): InputProvider and its
// ExtendProvider, the "+" panel entries of the conversation input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    private final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public static abstract class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }

        /** the entry's title in the panel */
        public abstract CharSequence getTitle();
    }
}
