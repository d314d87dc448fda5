/*
 * Process-wide feature switches kept in static fields, each false until assigned.
 */
package app.band;

public class BandFeatures {

    public static boolean sleepStatsOptimized;
    public static boolean continuousModeOptimized;
    public static boolean extendedFeatures;
}
