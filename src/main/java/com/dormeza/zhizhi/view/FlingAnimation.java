/*
 * Turns a fling's starting velocity into per-frame moves that slow down on each call. Each update
 * converts the elapsed milliseconds into a distance, reports it to the listener, then decays the
 * velocity until it counts as stopped.
 */
package com.dormeza.zhizhi.view;

public class FlingAnimation extends android.view.animation.Animation implements Animation {
	
	private float velocityX;
	private float velocityY;
		
	private float factor = 0.95f;
	private float threshold = 10.0f;
	
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long duration) {
		// Velocity is in units per second, so 1000 px/s over a 16 ms frame gives a 16 px move.
		float seconds = duration / 1000.0f;
		
		float moveX = velocityX * seconds;
		float moveY = velocityY * seconds;
		
		// Decay is applied per call, not per unit of time, so frame rate changes how quickly the
		// fling slows.
		velocityX *= factor;
		velocityY *= factor;
		
		boolean active = true;
		// Stops as soon as either axis drops to the threshold, so a mostly horizontal fling ends
		// at once because of its small vertical velocity.
		if (Math.abs(velocityX) <= threshold || Math.abs(velocityY) <= threshold) {
			active = false;
		}
		
		// The last frame's move is still reported before onComplete.
		if (listener != null) {
			listener.onMove(moveX, moveY);
			if (!active) {
				listener.onComplete();
			}
		}
		
		return active;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
