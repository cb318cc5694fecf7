// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider): CameraInputProvider, the "camera" entry.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
