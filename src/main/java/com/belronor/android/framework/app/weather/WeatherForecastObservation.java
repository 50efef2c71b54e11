/*
 * Holds one immutable set of observed conditions, with most readings kept in several units side by
 * side (Fahrenheit and Celsius; mph, km/h and knots; millibars and inches) exactly as given, since
 * the class does no unit conversion. The constructor passes the image code and text to
 * AbstarctForecastData, defaults null strings and a null report time, and copies the rest
 * unchanged. writeToParcel writes the parent's fields first and then this class's fields in a
 * fixed order. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class WeatherForecastObservation extends AbstarctForecastData {
    
    /**
     * Time of the report; it is set to the moment of construction when null is passed.
     */
    private final Date reportTime ;
    private final int tempF ;
    private final int tempC ;
    private final int feelsLikeF ;
    private final int feelsLikeC ;
    private final int dewPtF ;
    private final int dewPtC ;
    private final int wndSpdMph ;
    private final int wndSpdKph ;
    private final int wndSpdKn ;
    /**
     * Direction in degrees, alongside its text form in wndDirCardinal; the two are not checked
     * against each other.
     */
    private final int wndDirDegr ;
    private final String wndDirCardinal ;
    private final int wndGustMph ;
    private final int wndGustKph ;
    private final int wndGustKn ;
    private final float pressureMillibars ;
    private final float pressureInches ;
    private final String weather ;
    private final String sky ;
    private final String ceiling ;
    private final float visibility ;
    private final int heatIdxF ;
    private final int heatIdxC ;
    private final int wndChillF ;
    private final int wndChillC ;
    private final String codedWeather ;
    private final String enhancedWeather ;
    private final String reportText ;
    /**
     * Day or night marker, exposed through getTimeOfDay. Unlike the other strings it is stored as
     * passed, so it may be null.
     */
    private final String dayNight ;
    
    public WeatherForecastObservation(
            String imgCode, String text, 
            Date reportTime,
            int tempF, int tempC, int feelsLikeF, int feelsLikeC, int dewPtF, int dewPtC, 
            int wndSpdMph, int wndSpdKph, int wndSpdKn, int wndDirDegr, String wndDirCardinal,
            int wndGustMph, int wndGustKph, int wndGustKn, float pressureMillibars, float pressureInches,
            String weather, String sky, String ceiling, float visibility, int heatIdxF, int heatIdxC,
            int wndChillF, int wndChillC, String codedWeather, String enhancedWeather, String reportText,
            String dayNight) {
        
        // The parent keeps the image code and text and is constructed first; its parcel layout
        // comes before this class's fields.
        super(imgCode, text) ;
        
        // Null strings become empty and a null report time becomes now, so every getter except
        // getTimeOfDay returns a non-null value.
        this.reportTime = reportTime == null ? new Date() : reportTime ;
        this.tempF = tempF ;
        this.tempC = tempC ;
        this.feelsLikeF = feelsLikeF ;
        this.feelsLikeC = feelsLikeC ;
        this.dewPtF = dewPtF ;
        this.dewPtC = dewPtC ;
        this.wndSpdMph = wndSpdMph ;
        this.wndSpdKph = wndSpdKph;
        this.wndSpdKn = wndSpdKn;
        this.wndDirDegr = wndDirDegr ;
        this.wndDirCardinal = wndDirCardinal == null ? "" : wndDirCardinal ;
        this.wndGustMph = wndGustMph ;
        this.wndGustKph = wndGustKph;
        this.wndGustKn = wndGustKn;
        this.pressureMillibars = pressureMillibars ;
        this.pressureInches = pressureInches ;
        this.weather = weather == null ? "" : weather ;
        this.sky = sky == null ? "" : sky ;
        this.ceiling = ceiling == null ? "" : ceiling ;
        this.visibility = visibility ;
        this.heatIdxF = heatIdxF ;
        this.heatIdxC = heatIdxC ;
        this.wndChillF = wndChillF ;
        this.wndChillC = wndChillC ;
        this.codedWeather = codedWeather == null ? "" : codedWeather ;
        this.enhancedWeather = enhancedWeather == null ? "" : enhancedWeather ;
        this.reportText = reportText == null ? "" : reportText ;
        this.dayNight = dayNight ;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public int getTempF() {
        return tempF;
    }

    public int getTempC() {
        return tempC;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    public int getDewPtF() {
        return dewPtF;
    }

    public int getDewPtC() {
        return dewPtC;
    }

    public int getWndSpdMph() {
        return wndSpdMph;
    }

    public int getWndDirDegr() {
        return wndDirDegr;
    }

    public String getWndDirCardinal() {
        return wndDirCardinal;
    }

    public int getWndGustMph() {
        return wndGustMph;
    }

    public float getPressureMillibars() {
        return pressureMillibars;
    }

    public float getPressureInches() {
        return pressureInches;
    }

    public String getWeather() {
        return weather;
    }

    public String getSky() {
        return sky;
    }

    public String getCeiling() {
        return ceiling;
    }

    public float getVisibility() {
        return visibility;
    }

    public int getHeatIdxF() {
        return heatIdxF;
    }

    public int getHeatIdxC() {
        return heatIdxC;
    }

    public int getWndChillF() {
        return wndChillF;
    }

    public int getWndChillC() {
        return wndChillC;
    }

    public String getCodedWeather() {
        return codedWeather;
    }

    public String getEnhancedWeather() {
        return enhancedWeather;
    }

    public String getReportText() {
        return reportText;
    }

    /**
     * The method name differs from its field: it returns the dayNight value.
     */
    public String getTimeOfDay() {
        return dayNight;
    }

    public int getWndSpdKph() {
        return wndSpdKph;
    }

    public int getWndSpdKn() {
        return wndSpdKn ;
    }
    
    public int getWndGustKph() {
        return wndGustKph;
    }

    public int getWndGustKn() {
        return wndGustKn ;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, matching super(src) in the Parcel constructor; moving this
        // call would shift every field read after it.
        super.writeToParcel(dest, flags);
        
        // The report time travels as epoch milliseconds and is rebuilt with new Date.
        dest.writeLong(reportTime.getTime()) ;
        dest.writeInt(tempF) ;
        dest.writeInt(tempC) ;
        dest.writeInt(feelsLikeF) ;
        dest.writeInt(feelsLikeC) ;
        dest.writeInt(dewPtF) ;
        dest.writeInt(dewPtC) ;
        dest.writeInt(wndSpdMph) ;
        dest.writeInt(wndSpdKph);
        dest.writeInt(wndSpdKn);
        dest.writeInt(wndDirDegr) ;
        dest.writeString(wndDirCardinal) ;
        dest.writeInt(wndGustMph) ;        
        dest.writeInt(wndGustKph);
        dest.writeInt(wndGustKn);
        dest.writeFloat(pressureMillibars) ;
        dest.writeFloat(pressureInches) ;
        dest.writeString(weather) ;
        dest.writeString(sky) ;
        dest.writeString(ceiling) ;
        dest.writeFloat(visibility) ;
        dest.writeInt(heatIdxF) ;
        dest.writeInt(heatIdxC) ;
        dest.writeInt(wndChillF) ;
        dest.writeInt(wndChillC) ;
        dest.writeString(codedWeather) ;
        dest.writeString(enhancedWeather) ;
        dest.writeString(reportText) ;
        
        // Last in the layout. Parcel.writeString accepts null, so a null marker comes back as null
        // after the round trip.
        dest.writeString(dayNight) ;
        
    }
    
    private WeatherForecastObservation(Parcel src) {
        // Reads the parent's fields first, mirroring writeToParcel.
        super(src) ;
        
        // Each read below must keep the order and type of its write. For example, reading wndSpdKn
        // before wndSpdKph would silently swap the two, since both are ints.
        reportTime = new Date(src.readLong()) ;
        tempF = src.readInt() ;
        tempC = src.readInt() ;
        feelsLikeF = src.readInt() ;
        feelsLikeC = src.readInt() ;
        dewPtF = src.readInt() ;
        dewPtC = src.readInt() ;
        wndSpdMph = src.readInt() ;
        wndSpdKph = src.readInt();
        wndSpdKn = src.readInt();
        wndDirDegr = src.readInt() ;
        wndDirCardinal = src.readString() ;
        wndGustMph = src.readInt() ;
        wndGustKph = src.readInt();
        wndGustKn = src.readInt();
        // Floats sit between the ints and strings exactly as they were written; reading the wrong
        // type at any point would misread every field after it.
        pressureMillibars = src.readFloat() ;
        pressureInches = src.readFloat() ;
        weather = src.readString() ;
        sky = src.readString() ;
        ceiling = src.readString() ;
        visibility = src.readFloat() ;
        heatIdxF = src.readInt() ;
        heatIdxC = src.readInt() ;
        wndChillF = src.readInt() ;
        wndChillC = src.readInt() ;
        codedWeather = src.readString() ;
        enhancedWeather = src.readString() ;
        reportText = src.readString() ;
        
        dayNight = src.readString() ;
    }
    
    
    public static final Parcelable.Creator<WeatherForecastObservation> CREATOR =
            new Parcelable.Creator<WeatherForecastObservation>() {
        public WeatherForecastObservation createFromParcel(Parcel in) {
            // Rebuilds the object through the private Parcel constructor.
            return new WeatherForecastObservation(in);
        }

        public WeatherForecastObservation[] newArray(int size) {
            return null;
        }
    };

}
