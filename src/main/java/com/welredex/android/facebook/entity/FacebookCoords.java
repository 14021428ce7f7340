/*
 * A mutable holder for one checkin position. Each field has a plain getter and a setter with no
 * checks, so a value is returned exactly as it was stored.
 */
package com.welredex.android.facebook.entity;

/**
 * This class represents the FacebookCoords of a checkin
 * 
 * @field mLatitude, mLongitude, mAltitude
 *             The position where the checkin was made
 * @field mAccuracy, mAltitudeAccuracy
 *             The accuracy of the position and of the altitude
 * @field mHeading, mSpeed
 *             The direction and speed of travel
 * @field mTimestamp
 *             The time of the position
 * */ 
public class FacebookCoords {
	/**
	 * All fields start at 0 until set, so an unset position reads as latitude 0, longitude 0 and
	 * cannot be told apart from a real one.
	 */
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;
	private double mAccuracy;
	private double mAltitudeAccuracy;
	private double mHeading;
	private double mSpeed;
	/**
	 * The only long field here; the code fixes no unit for it.
	 */
	private long mTimestamp;
	
	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
	public double getAltitude() { return mAltitude; }
	public double getAccuracy() { return mAccuracy; }
	public double getAltitudeAccuracy() { return mAltitudeAccuracy; }
	public double getHeading() { return mHeading; }
	public double getSpeed() { return mSpeed; }
	public long getTimestamp() { return mTimestamp; }
	
	/**
	 * Setters accept any double, including NaN or values outside the usual latitude range.
	 */
	public void setLatitude(double latitude) { mLatitude = latitude; }
	public void setLongitude(double longitude) { mLongitude = longitude; }
	public void setAltitude(double altitude) { mAltitude = altitude; }
	public void setAccuracy(double accuracy) { mAccuracy = accuracy; }
	public void setAltitudeAccuracy(double altitudeAccuracy) { mAltitudeAccuracy = altitudeAccuracy; }
	public void setHeading(double heading) { mHeading = heading; }
	public void setSpeed(double speed) { mSpeed = speed; }
	public void setTimestamp(long timestamp) { mTimestamp = timestamp; }
}
