/*
 * Static, mutable capture limits: a maximum duration in milliseconds and a maximum count.
 */
package config;

public class CaptureConfig {

    public static long maxDurationMs = (2 * 60 * 60 * 1000); // 2 小时


    public static int maxCount = 40;
}
