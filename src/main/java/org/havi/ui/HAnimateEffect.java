/*
 * Controls a frame animation: start and stop, the current frame position, a repeat count
 * (REPEAT_INFINITE for no end), a delay, and a repeating or alternating play mode.
 */
package org.havi.ui;

/**
 * An animation of a sequence of frames.
 */
public interface HAnimateEffect
{
	int PLAY_REPEATING = 1;

	int PLAY_ALTERNATING = 2;

	int REPEAT_INFINITE = -1;

	void start();

	void stop();

	boolean isAnimated();

	void setPosition(int position);

	int getPosition();

	void setRepeatCount(int count);

	int getRepeatCount();

	void setDelay(int count);

	int getDelay();

	void setPlayMode(int mode);

	int getPlayMode();
}
