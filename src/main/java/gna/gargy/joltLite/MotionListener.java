package gna.gargy.joltLite;

/*
 * Interface used to notify vibration/motion consummers of the event.
 */
public interface MotionListener 
{
	/**
	 * Called when motion is detected. JoltService ignores the value.
	 */
	void onMove(float acceleration);
}
