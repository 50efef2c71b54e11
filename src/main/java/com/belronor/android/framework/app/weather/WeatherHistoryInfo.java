/*
 * Carries climate history for a place: average and record low and high temperatures in both
 * Celsius and Fahrenheit, plus the dates of the two records. Unlike the other weather types it is
 * mutable, with a setter for every field. The two record-date getters return only the text before
 * the first dash, while the parcel carries the full stored strings, so the trimming is applied
 * again after each round trip. writeToParcel and the private Parcel constructor share one fixed
 * field order.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherHistoryInfo implements Parcelable {
    /**
     * Celsius and Fahrenheit values are stored separately and never derived from each other, so
     * setting one leaves its partner unchanged.
     */
    private float averageLowC;
    private float averageLowF;
    private float averageHighC;
    private float averageHighF;
    
    private float recordLowC;
    private float recordLowF;
    private float recordHighC;
    private float recordHighF;
    
    /**
     * Raw date strings as supplied; they may be null.
     */
    private String recordLowDate;
    private String recordHighDate;
    
    public WeatherHistoryInfo(float averageLowC, float averageLowF, float averageHighC, float averageHighF,
            float recordLowC, float recordLowF, float recordHighC, float recordHighF,
            String recordLowDate, String recordHighDate) {
        
        this.averageLowC = averageLowC;
        this.averageLowF = averageLowF;
        this.averageHighC = averageHighC;
        this.averageHighF = averageHighF;
        this.recordLowC = recordLowC;
        this.recordLowF = recordLowF;
        this.recordHighC = recordHighC;
        this.recordHighF = recordHighF;
        this.recordLowDate = recordLowDate;
        this.recordHighDate = recordHighDate;
    }
    
    public float getAverageLowC() {
        return averageLowC;
    }
    public void setAverageLowC(float averageLowC) {
        this.averageLowC = averageLowC;
    }
    public float getAverageLowF() {
        return averageLowF;
    }
    public void setAverageLowF(float averageLowF) {
        this.averageLowF = averageLowF;
    }
    public float getAverageHighC() {
        return averageHighC;
    }
    public void setAverageHighC(float averageHighC) {
        this.averageHighC = averageHighC;
    }
    public float getAverageHighF() {
        return averageHighF;
    }
    public void setAverageHighF(float averageHighF) {
        this.averageHighF = averageHighF;
    }
    public float getRecordLowC() {
        return recordLowC;
    }
    public void setRecordLowC(float recordLowC) {
        this.recordLowC = recordLowC;
    }
    public float getRecordLowF() {
        return recordLowF;
    }
    public void setRecordLowF(float recordLowF) {
        this.recordLowF = recordLowF;
    }
    public float getRecordHighC() {
        return recordHighC;
    }
    public void setRecordHighC(float recordHighC) {
        this.recordHighC = recordHighC;
    }
    public float getRecordHighF() {
        return recordHighF;
    }
    public void setRecordHighF(float recordHighF) {
        this.recordHighF = recordHighF;
    }
    public String getRecordLowDate() {
        // Returns the part before the first dash, or the whole string when there is none: "12-34"
        // gives "12" and "abc" gives "abc". A null value is returned as null.
        return (null == recordLowDate) ? null : recordLowDate.split("-")[0];
    }
    public void setRecordLowDate(String recordLowDate) {
        this.recordLowDate = recordLowDate;
    }
    public String getRecordHighDate() {
        // Applies the same dash trimming as getRecordLowDate.
        return (null == recordHighDate) ? null : recordHighDate.split("-")[0];
    }
    public void setRecordHighDate(String recordHighDate) {
        this.recordHighDate = recordHighDate;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is four averages, four records, then the two date strings, and the Parcel
        // constructor must read in this order.
        dest.writeFloat(averageLowC);
        dest.writeFloat(averageLowF);
        dest.writeFloat(averageHighC);
        dest.writeFloat(averageHighF);
        
        dest.writeFloat(recordLowC);
        dest.writeFloat(recordLowF);
        dest.writeFloat(recordHighC);
        dest.writeFloat(recordHighF);
        
        // The untrimmed strings are written, so a rebuilt object returns the same trimmed values
        // from its getters.
        dest.writeString(recordLowDate) ;
        dest.writeString(recordHighDate) ;
    }
    
    
    private WeatherHistoryInfo(Parcel src) {
        // Mirrors writeToParcel. Swapping any two float reads would exchange their values without
        // an error, because all eight share one type.
        averageLowC = src.readFloat() ;
        averageLowF = src.readFloat();
        averageHighC = src.readFloat();
        averageHighF = src.readFloat() ;
        
        recordLowC = src.readFloat() ;
        recordLowF = src.readFloat();
        recordHighC = src.readFloat();
        recordHighF = src.readFloat() ;
        
        recordLowDate = src.readString() ;
        recordHighDate = src.readString() ;
        
    }
    
    public static final Parcelable.Creator<WeatherHistoryInfo> CREATOR =
            new Parcelable.Creator<WeatherHistoryInfo>() {
        public WeatherHistoryInfo createFromParcel(Parcel in) {
            // Rebuilds the object through the private Parcel constructor.
            return new WeatherHistoryInfo(in);
        }

        public WeatherHistoryInfo[] newArray(int size) {
            return null;
        }
    };

}
