// Stand-in for the Smaato ad SDK's user settings: what an ad request says of the user.
package com.smaato.soma;

public class UserSettings {

    private double latitude;
    private double longitude;
    private String keywordList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }
}
