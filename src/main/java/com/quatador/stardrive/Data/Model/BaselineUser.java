/*
 * One mutable bean serves both the local user store and the network. Gson maps its fields to JSON
 * keys for getProfile and login, and the local code copies values in and out through the setters.
 * Most fields are plain strings, even counts and dates, so nothing is parsed here except points.
 * Some fields have only a getter (id, created, language and others), so only Gson fills them.
 * Others have only a setter, so only Gson serialization reads them.
 */
package com.quatador.stardrive.Data.Model;

/**
 * The logged user as stored locally, and the user profile as the server sends it (getProfile) or
 * receives it inside a BaselineRequestUserEnvelope (login). Gson reads and writes the field names.
 */
public class BaselineUser {

    private String email;
    /**
     * Kept as plain text in this object and sent with email inside the login envelope.
     */
    private String password;
    private String pseudo;
    /**
     * The local code sets userId, while the server's own id lands in id, which has no setter.
     */
    private String userId;
    private String googleplusId;
    /**
     * Has a setter but no getter, so the token leaves this object only when Gson serializes it.
     */
    private String googleAccessToken;
    private String facebookId;
    private String facebookAccessToken;
    private String lastName;
    private String firstName;
    private String zipCode;
    private String country;
    private String insurer;
    private String bank;
    private String modified;
    private String leagueName;
    private String leagueRank;
    private String level;
    private String departement;
    private String lastSyncTrip;
    private String id;
    private String created;
    private String anonymousDriving;
    private String language;
    private String lockedDateTime;
    /**
     * Kept as text like the other server-filled fields; callers convert it if they need a number.
     */
    private String noOfWrongTries;
    private String usePhoneData;
    private String experience;
    private String gains;
    private String name;
    /**
     * The underscore lets Gson match the key level_name. Its setter is spelled setlevelName, not
     * setLevel_name.
     */
    private String level_name;
    /**
     * Stored as text in the user table, read as a number by the screens.
     */
    private Double points;
    /**
     * A boolean defaults to false when the JSON lacks the key or the local store never sets it.
     */
    private boolean endStudyConsent;
    private boolean autoStart;
    private boolean notifications;
    private boolean dailyChallenges;
    private boolean agreeGeolocalisation;
    private boolean challengeParticipation;

    /**
     * The login envelope carries this field together with the password.
     */
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPseudo() {
        return pseudo;
    }
    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGoogleplusId() {
        return googleplusId;
    }
    public void setGoogleplusId(String googleplusId) {
        this.googleplusId = googleplusId;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }
    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getZipCode() {
        return zipCode;
    }
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }

    public String getInsurer() {
        return insurer;
    }
    public void setInsurer(String insurer) {
        this.insurer = insurer;
    }

    public String getBank() {
        return bank;
    }
    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getModified() {
        return modified;
    }
    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getLeagueName() {
        return leagueName;
    }
    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueRank() {
        return leagueRank;
    }
    public void setLeagueRank(String leagueRank) {
        this.leagueRank = leagueRank;
    }

    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }

    public String getDepartement() {
        return departement;
    }
    public void setDepartement(String departement) {
        this.departement = departement;
    }

    public String getLastSyncTrip() {
        return lastSyncTrip;
    }
    public void setLastSyncTrip(String lastSyncTrip) {
        this.lastSyncTrip = lastSyncTrip;
    }

    public String getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getAnonymousDriving() {
        return anonymousDriving;
    }

    public String getLanguage() {
        return language;
    }

    public String getLockedDateTime() {
        return lockedDateTime;
    }

    public String getNoOfWrongTries() {
        return noOfWrongTries;
    }

    public String getUsePhoneData() {
        return usePhoneData;
    }

    public String getExperience() {
        return experience;
    }

    public String getGains() {
        return gains;
    }

    public String getName() {
        return name;
    }

    public String getLevel_name() {
        return level_name;
    }
    /**
     * Writes level_name despite its camel-case parameter name.
     */
    public void setlevelName(String levelName) {
        this.level_name = levelName;
    }

    /**
     * Returns null rather than 0 when no points were stored, so callers unboxing to double must
     * check first.
     */
    public Double getPoints() {
        return points;
    }
    /**
     * Text from the user table; null or empty leaves no points.
     */
    public void setPoints(String points) {
        // For example, "12.5" gives 12.5. Text such as "12a", or a lone space (which
        // Double.valueOf trims to nothing), throws NumberFormatException.
        this.points = points == null || points.isEmpty() ? null : Double.valueOf(points);
    }

    public void setEndStudyConsent(boolean endStudyConsent) {
        this.endStudyConsent = endStudyConsent;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isNotifications() {
        return notifications;
    }
    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setDailyChallenges(boolean dailyChallenges) {
        this.dailyChallenges = dailyChallenges;
    }

    public void setAgreeGeolocalisation(boolean agreeGeolocalisation) {
        this.agreeGeolocalisation = agreeGeolocalisation;
    }

    public boolean isChallengeParticipation() {
        return challengeParticipation;
    }
    public void setChallengeParticipation(boolean challengeParticipation) {
        this.challengeParticipation = challengeParticipation;
    }
}
