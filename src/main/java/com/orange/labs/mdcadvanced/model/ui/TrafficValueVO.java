/*
 * Carries computed figures for display: byte totals, remaining bytes and percentages, all zero by
 * default.
 */
package com.orange.labs.mdcadvanced.model.ui;

public class TrafficValueVO
{
    public long totalAppTraffic = 0;
    public double percentOfCurrentPeriod = 0.0;
    public double percentCountedTraffic = 0.0;
    public long remainingBytes = 0;
    public long totalOrangeAppTraffic = 0;
}
