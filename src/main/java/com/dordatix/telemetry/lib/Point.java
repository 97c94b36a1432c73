package com.dordatix.telemetry.lib;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.io.Serializable;

/**
 * Simple class to store latitude, longitude values. Also implements
 * the necessary methods for the haversine distance.
 */
public class Point implements Serializable {

    /**
     * Pi / 180.
     */
    private static final double DEG_TO_RAD = 0.017453292519943295d;
    /**
     * Both radii are in km, so the distance methods return km.
     */
    public static final double EARTH_EQUATORIAL_RADIUS = 6378.1d;
    public static final double EARTH_POLAR_RADIUS = 6356.8d;


    // DO NOT remove serialVersionUID !!
    private static final long serialVersionUID = 1L;


    public double latitude;

    public double longitude;

    public Point() {}

    /**
     * Example: latitude 1.5 and longitude 2.0 give "1.5:2.0".
     */
    public String getId() {
        return latitude + ":" + longitude;
    }

    public Point(double latitude, double longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Point) {
            // Exact double comparison: the coordinates must match bit for bit up to 0.0 == -0.0,
            // and a NaN coordinate never matches.
            return (latitude == ((Point)obj).latitude) && (longitude == ((Point)obj).longitude);
        }
        else return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so points that are equal above hash alike.
        return 31 * Double.hashCode(latitude + 0.0) + Double.hashCode(longitude + 0.0);
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return latitude + " " + longitude;
    }
    public double distanceToInMeter(Point remotePoint){
        // Same haversine result as distanceToInKm, scaled by 1000.
        return distanceToInKm(remotePoint) *1000d;
    }
    public double distanceToInKm(Point remotePoint){
        return haversineDistance(latitude, longitude, remotePoint.latitude, remotePoint.longitude);
    }
    public static double distance(double latitude, double longitude,double latitude2, double longitude2){
        return haversineDistance(latitude, longitude, latitude2, longitude2);
    }

    /**
     * Returns the distance between two coordinates on the earth's surface,
     * in km. Uses the haversine formula, with an earth radius adjusted by
     * the second latitude.
     */
    private static double haversineDistance(double latitude, double longitude, double latitude2, double longitude2) {

        double theta1 = latitude * DEG_TO_RAD;
        double theta2 = latitude2 * DEG_TO_RAD;
        double deltaTheta = theta2 - theta1;
        double deltaLambda= longitude2 * DEG_TO_RAD - longitude * DEG_TO_RAD;
        double a = sin(deltaTheta/2.0) * sin(deltaTheta/2.0) +
                cos(theta1) * cos(theta2) * sin(deltaLambda/2.0) * sin(deltaLambda/2.0);
        // The atan2 form stays well defined when a is close to 0 or 1, where asin(sqrt(a)) loses
        // precision.
        double c = 2 * atan2(sqrt(a), sqrt(1.0 - a));
        // The radius shrinks towards both poles and depends only on the second point's latitude:
        // 6378.1 km at 0°, about 6363.3 km at ±45°, and 6357.1 km at ±90°, close to
        // EARTH_POLAR_RADIUS.
        double r = EARTH_EQUATORIAL_RADIUS - 21.0d * Math.abs(sin(theta2));
        return r * c;
    }
    /**
     * Uses the fixed equatorial radius, so it returns slightly more than distanceToInKm for the
     * same two points once away from the equator.
     */
    public static double distance(Point startPoint, Point endPoint) {
        double dLat = Math.toRadians((endPoint.getLatitude() - startPoint
                .getLatitude())) ;
        double dLon = Math.toRadians((endPoint.getLongitude() - startPoint
                .getLongitude()));
        double a =   Math.sin(dLat / 2) *  Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(startPoint.getLatitude())) *
                        Math.cos(Math.toRadians(endPoint.getLatitude())) *
                        Math.sin(dLon / 2) *  Math.sin(dLon / 2);
        double  c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return EARTH_EQUATORIAL_RADIUS * c;
    }
}
