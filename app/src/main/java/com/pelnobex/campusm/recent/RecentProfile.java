package com.pelnobex.campusm.recent;

/** A profile the user opened recently, and when (epoch milliseconds). */
public class RecentProfile {
    private String profileID;
    private long date;

    public String getProfileID() { return profileID; }
    public void setProfileID(String profileID) { this.profileID = profileID; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
}
