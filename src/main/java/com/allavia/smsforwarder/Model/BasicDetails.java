/*
 * Plain public-field holder shaped for Firebase database mapping. Because of
 * @IgnoreExtraProperties, stored keys with no matching field are skipped rather than reported.
 * toString lists all seven fields.
 */
package com.allavia.smsforwarder.Model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BasicDetails {
    public int redirection;
    public int versioncode;
    public int AdColony;
    public int GoogleAd;
    public int FacebookAd;
    public int Curruntplaystoreversion;
    public String Youtubehelp ;

    @Override
    public String toString() {
        return "BasicDetails{" +
                "redirection=" + redirection +
                ", versioncode=" + versioncode +
                ", AdColony=" + AdColony +
                ", GoogleAd=" + GoogleAd +
                ", FacebookAd=" + FacebookAd +
                ", Youtubehelp='" + Youtubehelp + '\'' +
                ", Curruntplaystoreversion=" + Curruntplaystoreversion+
                '}';
    }
}
