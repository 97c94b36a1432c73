/*
 * Holds one trip as a mutable bean: ids, weather, advice, an encoded path, a Poi list, distance,
 * five scores, and start and end addresses and dates kept as strings. The no-argument constructor
 * leaves all reference fields null except the empty Poi list, so callers fill the trip through
 * setters. getDuration and the two address getters derive their results instead of returning
 * fields as stored.
 */
package com.quatador.stardrive.Data.Model;

import com.quatador.stardrive.Tools.Utility;

import java.util.ArrayList;

public class Trip {
    private String userId;
    private String serverTripId;
    private String deviceTripId;
    /**
     * Starts empty, so getMapPoi returns null only after setMapPoi(null).
     */
    private ArrayList<Poi> mapPoi = new ArrayList<>();
    private String weather;
    private String adviceTitle;
    private String advice;
    private String encodedPath;
    private double distance;
    private double score;
    private double scoreAcceleration;
    private double scoreBraking;
    private double scoreTurning;
    private double scoreSpeed;
    private String adresseDebut;
    private String adresseFin;
    private String dateDebut;
    private String dateFin;


    public Trip() {

    }

    /**
     * Passes the end date first and the start date second to Utility.durationBetween. Both are the
     * raw strings held here, and they stay null until set when the no-argument constructor was
     * used.
     */
    public TimeElapsed getDuration()
    {
        return Utility.durationBetween(dateFin,dateDebut);
    }

    public Trip(Weather weather, int score, String startLocation, String endLocation,
                String startZipCode, String startCity, String endZipCode, String endCity,
                String startDate, String endDate) {
        // weather must not be null. Its ordinal is stored as text, so RAIN becomes "1", which
        // Weather.fromInteger(1) maps back to RAIN.
        this.weather = String.valueOf(weather.ordinal());
        // The int widens to double, while distance and the four detail scores stay 0.0.
        this.score = score;
        this.adresseDebut = startLocation;
        this.adresseFin = endLocation;
        this.dateDebut = startDate;
        this.dateFin = endDate;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWeather() {
        return weather;
    }
    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getServerTripId() {
        return serverTripId;
    }
    public void setServerTripId(String serverTripId) {
        this.serverTripId = serverTripId;
    }

    public String getDeviceTripId() {
        return deviceTripId;
    }
    public void setDeviceTripId(String localId) {
        this.deviceTripId = localId;
    }

    public String getAdviceTitle(){
        return adviceTitle;
    }
    public void setAdviceTitle(String adviceTitle){
        this.adviceTitle = adviceTitle;
    }

    public String getAdvice() {
        return advice;
    }
    public void setAdvice(String advice) {
        this.advice = advice;
    }

    /**
     * Returns the held list itself, so changes made by callers show up in this trip.
     */
    public ArrayList<Poi> getMapPoi(){
        return mapPoi;
    }
    public void setMapPoi(ArrayList<Poi> mapPoi){
        this.mapPoi = mapPoi;
    }

    public double getDistance() {
        return distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getEncodedPath() {
        return encodedPath;
    }
    public void setEncodedPath(String encodedPath) {
        this.encodedPath = encodedPath;
    }

    public double getScoreAcceleration(){return scoreAcceleration;}
    public void setScoreAcceleration(double scoreAcceleration){ this.scoreAcceleration = scoreAcceleration;}

    public double getScoreBraking(){ return scoreBraking;}
    public void setScoreBraking(double scoreBraking){ this.scoreBraking = scoreBraking;}

    public double getScoreTurning(){ return scoreTurning;}
    public void setScoreTurning(double scoreTurning){ this.scoreTurning = scoreTurning;}

    public double getScoreSpeed(){ return scoreSpeed;}
    public void setScoreSpeed(double scoreSpeed){ this.scoreSpeed = scoreSpeed;}


    public String getDateDebut() {return dateDebut;}
    public void setDateDebut(String date){
        this.dateDebut = date;
    }

    public String getDateFin(){return dateFin;}
    public void setDateFin(String date){
        this.dateFin = date;
    }

    public double getScore() {
        return score;
    }
    public void setScore(double score) {
        this.score = score;
    }

    public String getAdresseDebut() {
        // Returns "Adresse inconnue" for an empty value or for "unknown" in any case, such as
        // "UNKNOWN". A blank value such as " " is returned unchanged, and a null value throws
        // NullPointerException from toLowerCase.
        return !adresseDebut.toLowerCase().equals("unknown") && !adresseDebut.toLowerCase().equals("")? adresseDebut : "Adresse inconnue";
    }
    public void setAdresseDebut(String adresseDebut) {
        this.adresseDebut = adresseDebut;
    }

    public String getAdresseFin() {
        // Applies the same placeholder rule as getAdresseDebut to the end address.
        return !adresseFin.toLowerCase().equals("unknown") && !adresseFin.toLowerCase().equals("")? adresseFin : "Adresse inconnue";
    }
    public void setAdresseFin(String adresseFin) {  this.adresseFin = adresseFin; }

    public enum Weather{
        CLOUD, RAIN, NIGHT, SUN, CLOUDSUN;

        /**
         * Inverts ordinal(): 0 to 4 give the constants in declaration order, and any other value,
         * such as 5 or -1, gives null. A new constant therefore needs its own case here.
         */
        public static Weather fromInteger(int x){
            switch(x)
            {
                case 0:
                    return CLOUD;
                case 1:
                    return RAIN;
                case 2:
                    return NIGHT;
                case 3:
                    return SUN;
                case 4:
                    return CLOUDSUN;
            }
            return null;
        }
    }
}
