/*
 * Holds one air-quality reading as text: an index value plus eight pollutant concentrations, each
 * with a plain getter and setter and no parsing or validation. A new instance reports null for
 * every reading until its setter runs.
 */
package tr.com.jallenor.airmeter.data;

public class AirQualityData {
    /**
     * All nine values are kept exactly as the caller passed them, so numeric readings stay strings
     * and unset ones stay null.
     */
    private String aqi, co, no, no2, o3, so2, pm25, pm10, nh3;

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getNh3() {
        return nh3;
    }

    // The timestamp is accepted but not stored.
    public void setTimestamp(String timestamp) {
    }

    public String getNo() {
        return no;
    }

    public void setNh3(String nh3) {
        this.nh3 = nh3;
    }

    public String getNo2() {
        return no2;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getO3() {
        return o3;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public String getPm10() {
        return pm10;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getSo2() {
        return so2;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }
}
