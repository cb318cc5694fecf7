// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider): ImageInputProvider, the "picture" entry.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
