// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider): InputProvider and its
// ExtendProvider, the "+" panel entries of the conversation input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    public static abstract class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
