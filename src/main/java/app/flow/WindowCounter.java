package app.flow;

/**
 * Holds two long counters, total and acknowledged, plus an int streamId, and uses them in two
 * unrelated ways. addCounts and getUnacknowledged treat them as a running tally that is updated
 * and read under the instance lock, and addCounts rejects any update that leaves acknowledged
 * above total. computeSunTimes instead overwrites all three fields with dusk, dawn and a day/night
 * flag for a position and time. kind is fixed by the chosen constructor and decides whether
 * toString prints the fields or falls back to Object's form.
 */
public final class WindowCounter {
    public static WindowCounter instance;
    public long acknowledged;
    public final int kind;
    public int streamId;
    public long total;

    /**
     * kind 0, so toString prints the fields.
     */
    public WindowCounter(int streamId) {
        this.kind = 0;
        this.streamId = streamId;
    }

    // Bit 1 of defaultsMask zeroes totalDelta, bit 2 zeroes acknowledgedDelta.
    public static void addCounts(WindowCounter windowCounter, long totalDelta, long acknowledgedDelta, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            totalDelta = 0;
        }
        if ((defaultsMask & 2) != 0) {
            acknowledgedDelta = 0;
        }
        // Same monitor as the synchronized getUnacknowledged, so a reader never sees total updated
        // without acknowledged.
        synchronized (windowCounter) {
            if (totalDelta < 0) {
                throw new IllegalStateException("Check failed.");
            }
            if (acknowledgedDelta < 0) {
                throw new IllegalStateException("Check failed.");
            }
            // Example: with total 10 and acknowledged 4, addCounts(w, 5, 3, 0) leaves 15 and 7, so
            // unacknowledged is 8; with mask 1 the 5 is dropped and total stays 10.
            long newTotal = windowCounter.total + totalDelta;
            windowCounter.total = newTotal;
            long newAcknowledged = windowCounter.acknowledged + acknowledgedDelta;
            windowCounter.acknowledged = newAcknowledged;
            // The check runs after both sums are stored, so a failing call has already changed the
            // fields.
            if (newAcknowledged > newTotal) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    public synchronized long getUnacknowledged() {
        return this.total - this.acknowledged;
    }

    // Stores dusk in total and dawn in acknowledged (sun 6 degrees below the horizon) and sets
    // streamId to 0 between them, else 1; both times are -1 when the sun never crosses that altitude.
    public void computeSunTimes(double lat, double lng, long time) {
        // Fractional days since a fixed reference instant; all later times are built on this scale
        // and converted back at the end.
        float days = (time - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * days + 6.24006F;
        double anomaly = meanAnomaly;
        double center = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + center;
        double eclipticLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + center2 + 1.796593063 + 3.141592653589793;
        double lngFraction = -lng / 360.0;
        // Rounds to a whole day and shifts it by the longitude fraction; for example, lng 90 gives
        // lngFraction -0.25.
        double noon = Math.round(days - 0.0009F - lngFraction) + 0.0009F + lngFraction;
        double transitBase = Math.sin(anomaly) * 0.0053 + noon;
        double transit = Math.sin(2.0 * eclipticLongitude) * -0.0069 + transitBase;
        double sinLongitude = Math.sin(eclipticLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinLongitude);
        double latRadians = 0.01745329238474369 * lat;
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLat = Math.sin(latRadians);
        double numerator = sinAltitude - Math.sin(declination) * sinLat;
        double cosLat = Math.cos(latRadians);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLat);
        // The sun never rises to the target altitude, so this is treated as night (1).
        if (cosHourAngle >= 1.0) {
            this.streamId = 1;
            this.total = -1L;
            this.acknowledged = -1L;
            return;
        }
        // The sun never sinks below the target altitude, so this is treated as day (0).
        if (cosHourAngle <= -1.0) {
            this.streamId = 0;
            this.total = -1L;
            this.acknowledged = -1L;
            return;
        }
        // Dividing acos by 2π turns the hour angle into a fraction of a day; for example, an acos
        // of π/2 gives 0.25, which puts dawn and dusk six hours either side of transit.
        double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
        this.total = Math.round((transit + hourAngle) * 8.64E07) + 946728000000L;
        this.acknowledged = Math.round((transit - hourAngle) * 8.64E07) + 946728000000L;
        // Strict comparisons, so a time exactly at dawn or dusk counts as 1.
        if (this.acknowledged < time && this.total > time) {
            this.streamId = 0;
            return;
        }
        this.streamId = 1;
    }

    @Override
    public String toString() {
        // Only instances built with a streamId (kind 0) print their fields.
        switch (this.kind) {
            case 0:
                return "WindowCounter(streamId=" + this.streamId + ", total=" + this.total + ", acknowledged=" + this.acknowledged + ", unacknowledged=" + getUnacknowledged() + ")";
            default:
                return super.toString();
        }
    }

    /**
     * kind 1 with all fields at zero; toString gives Object's default form.
     */
    public WindowCounter() {
        this.kind = 1;
    }
}
