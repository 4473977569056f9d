/*
 * Maps each temperature unit to its display suffix, which begins with a space.
 */
package tr.com.jallenor.airmeter.units;

public enum TemperatureUnit {
    CELCIUS(" °C"), FAHRENAYT(" °F");

    private String suffix;

    TemperatureUnit(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
