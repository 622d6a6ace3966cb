/*
 * Base for beacon advertisement formats. Each subclass builds ScanFilters from a service UUID or a
 * manufacturer id, with optional data/mask pairs. Instances registered through addProtocol go into
 * one static list, and getFilters merges their filters for scanning. Static parse matches a scan
 * record against every filter, calls the matching subclass's parse on the service or manufacturer
 * data, and posts a TelemetryReceivedEvent for the result. It throws the last parse error only
 * when nothing parsed. The instance helpers fill the common telemetry and keep per-address,
 * time-windowed histories for smoothing distance and RSSI.
 */
package com.sellavia.beacon;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.sellavia.beacon.exception.BeaconParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BeaconProtocol {

    /**
     * Distance samples older than 5 s are dropped. RSSI uses a 10 s window below.
     */
    private static final long DISTANCE_WINDOW = 5000;
    private static final long RSSI_WINDOW = 10000;

    /**
     * Shared by all protocols and not synchronized. Registration order is the order protocols are
     * tried in parse.
     */
    private static final ArrayList<BeaconProtocol> supportedProtocols = new ArrayList<>();
    private final ArrayList<ScanFilter> filters = new ArrayList<>();
    /**
     * Keyed by device address, with separate histories in each protocol instance.
     */
    private final HashMap<String, ArrayList<DistanceHistoryElement>> distanceHistory = new HashMap<>();
    private final HashMap<String, ArrayList<RssiHistoryElement>> rssiHistory = new HashMap<>();
    protected abstract Messages.ProtocolType getProtoId();

    private final int packetCount;

    public static class TelemetryReceivedEvent extends BaseEvent {
        private Telemetry telemetry;

        public TelemetryReceivedEvent(Telemetry telemetry){
            this.telemetry = telemetry;
        }

        public Telemetry getTelemetry() {
            return telemetry;
        }
    }

    private static class DistanceHistoryElement {
        private double distance;
        private long time;

        DistanceHistoryElement(long time, double distance){
            this.distance = distance;
            this.time = time;
        }
    }

    private static class RssiHistoryElement {
        private final long time;
        private final int rssi;

        RssiHistoryElement(long time, int rssi){
            this.time = time;
            this.rssi = rssi;
        }
    }


    protected BeaconProtocol(ParcelUuid uuid, int[] serviceData, int[] mask) {
        this(uuid, serviceData, mask, 1);
    }

    protected BeaconProtocol(ParcelUuid uuid, int[] serviceData, int[] mask, int packetCount) {
        this(uuid, new int[][]{serviceData}, new int[][]{mask}, packetCount);
    }

    protected BeaconProtocol(ParcelUuid uuid, int[][] serviceData, int[][] mask) {
        this(uuid, serviceData, mask, 1);
    }

    protected BeaconProtocol(ParcelUuid uuid, int[][] serviceDatas, int[][] masks, int packetCount) {
        // Only the shorter of the two arrays' lengths is used, and extra entries are ignored. A
        // null or empty pair yields one filter on the UUID alone.
        int cnt = Math.min(serviceDatas == null ? 0 : serviceDatas.length, masks == null ? 0 : masks.length);

        if (cnt == 0){
            filters.add(new ScanFilter.Builder().setServiceUuid(uuid).setServiceData(uuid, null, null).build());
        } else {
            for (int i = 0; i < cnt; i++){
                filters.add(new ScanFilter.Builder().setServiceUuid(uuid).setServiceData(uuid, fromIntArray(serviceDatas[i]), fromIntArray(masks[i])).build());
            }
        }

        this.packetCount = packetCount;
    }

    protected BeaconProtocol(int id, int[] manufacturerData, int[] mask) {
        this(id, manufacturerData, mask, 1);
    }

    protected BeaconProtocol(int id, int[] manufacturerData, int[] mask, int packetCount) {
        this(id, new int[][]{manufacturerData}, new int[][]{mask}, packetCount);
    }

    protected BeaconProtocol(int id, int[][] manufacturerData, int[][] mask) {
        this(id, manufacturerData, mask, 1);
    }

    protected BeaconProtocol(int id, int[][] manufacturerDatas, int[][] masks, int packetCount) {
        // Same pairing rule as above. With no pairs, the single filter matches on the manufacturer
        // id only.
        int cnt = Math.min(manufacturerDatas == null ? 0 : manufacturerDatas.length, masks == null ? 0 : masks.length);

        if (cnt == 0){
            filters.add(new ScanFilter.Builder().setManufacturerData(id, null, null).build());
        } else {
            for (int i = 0; i < cnt; i++){
                filters.add(new ScanFilter.Builder().setManufacturerData(id, fromIntArray(manufacturerDatas[i]), fromIntArray(masks[i])).build());
            }
        }

        this.packetCount = packetCount;
    }

    /**
     * No duplicate check: a protocol added twice is tried twice.
     */
    public static <T extends BeaconProtocol> void addProtocol(T... proto) {
        supportedProtocols.addAll(Arrays.asList(proto));
    }

    /**
     * Builds a new list on each call, so callers can modify it freely.
     */
    public static List<ScanFilter> getFilters() {
        ArrayList<ScanFilter> allFilters = new ArrayList<>();
        for (BeaconProtocol proto : supportedProtocols) {
            allFilters.addAll(proto.filters);
        }
        return allFilters;
    }

    public static Telemetry parse(ScanRecord scanRecord, int rssi, String address) throws BeaconParseException {
        // Returns null without posting an event.
        if (scanRecord == null || address == null)
            return null;

        Telemetry res = null;
        BeaconParseException parseException = null;

        for (BeaconProtocol proto : supportedProtocols) {
            for (ScanFilter filter : proto.filters) {
                // For each advertised UUID equal to the filter's, the subclass gets that UUID's
                // service data, which may be null.
                if (filter.getServiceUuid() != null && scanRecord.getServiceUuids() != null && scanRecord.getServiceUuids().size() > 0) {
                    for (ParcelUuid uuid : scanRecord.getServiceUuids()) {
                        if (uuid.equals(filter.getServiceUuid())) {
                            try {
                                res = proto.parse(scanRecord, rssi, address, scanRecord.getServiceData(uuid));
                                break;
                            } catch (BeaconParseException e) {
                                parseException = e;
                            }
                        }
                    }
                } else if (filter.getManufacturerId() > 0) {
                    if (scanRecord.getManufacturerSpecificData(filter.getManufacturerId()) == null) continue;
                    try {
                        res = proto.parse(scanRecord, rssi, address, scanRecord.getManufacturerSpecificData(filter.getManufacturerId()));
                        // Leaves only this protocol's filter loop. Later protocols are still
                        // tried, and a later success overwrites res, so the last match wins.
                        break;
                    } catch (BeaconParseException e) {
                        parseException = e;
                    }
                }
            }
        }

        // One success hides any earlier parse errors. When no filter matched at all, null is
        // returned and nothing is posted.
        if (res != null){
            new TelemetryReceivedEvent(res).post();
        } else if (parseException != null) {
            throw parseException;
        }

        return res;
    }

    public Telemetry parse(ScanRecord record, int rssi, String address, byte[] data) throws BeaconParseException {
        Telemetry th = new Telemetry();
        th.put(TelemetryProperty.macAddress, address);
        th.put(TelemetryProperty.rssi, rssi);
        // Stored as a single-row table of unsigned byte values.
        th.put(TelemetryProperty.fullPacket, new int[][]{ByteUtils.toUnsignedIntArray(data)});
        th.put(TelemetryProperty.protocol, this.getClass());
        th.put(TelemetryProperty.protocolId, getProtoId());
        th.put(TelemetryProperty.totalPacketCount, packetCount);
        th.put(TelemetryProperty.rawScanRecord, record);
        return th;
    }

    /**
     * Converts RSSI to a rough distance, appends it to the address history, and returns a trimmed
     * mean rounded to one decimal. An RSSI of 0 gives -1, which still enters the history.
     */
    protected double smoothDistance(int rssi, int txPowerLevel, String address){
        double distance;

        if (rssi == 0) {
            distance = -1;
        }
        else {
            // RSSI and tx power are both negative, so the ratio is positive and grows as the
            // signal weakens. Example: -40 / -57 ≈ 0.70, and 0.70^10 ≈ 0.03.
            double ratio_db = (double)rssi * 1.0/ (double)txPowerLevel;

            if (ratio_db < 1.0) {
                distance = Math.pow(ratio_db, 10);
            }
            else {
                distance = 0.89976 * Math.pow(ratio_db, 7.7095) + 0.111;
            }
        }

        ArrayList<DistanceHistoryElement> hist = distanceHistory.get(address);
        long now = System.currentTimeMillis();

        if (hist == null){
            hist = new ArrayList<>();
            distanceHistory.put(address, hist);
        }

        hist.add(new DistanceHistoryElement(now, distance));


        double sum = 0;
        double min = distance;
        double max = distance;

        // Expired samples are removed during the same pass that sums the rest. The sample just
        // added always survives, so the history is never empty.
        for (Iterator<DistanceHistoryElement> iterator = hist.iterator(); iterator.hasNext();) {
            DistanceHistoryElement e = iterator.next();
            if (e.time + DISTANCE_WINDOW < now) {
                iterator.remove();
            } else {
                if (min > e.distance) {
                    min = e.distance;
                }

                if (max < e.distance) {
                    max = e.distance;
                }

                sum += e.distance;
            }
        }

        // Drops one minimum and one maximum. Example: samples 1.0, 2.0 and 4.0 give (7 - 1 - 4) /
        // 1 = 2.0.
        if (hist.size() > 2){
            sum -= min;
            sum -= max;
            return Math.round(sum / (hist.size() - 2) * 10) / 10.0;
        } else {
            return Math.round(sum / hist.size() * 10) / 10.0;
        }

    }

    /**
     * Same trimmed mean over a 10 s window, rounded to an int. Example: -60, -70, -80 and -65 give
     * (-275 + 80 + 60) / 2 = -67.5, which Math.round makes -67.
     */
    protected int smoothRssi(int rssi, String address){
        ArrayList<RssiHistoryElement> hist = rssiHistory.get(address);
        long now = System.currentTimeMillis();

        if (hist == null){
            hist = new ArrayList<>();
            rssiHistory.put(address, hist);
        }

        hist.add(new RssiHistoryElement(now, rssi));

        double sum = 0;
        double min = rssi;
        double max = rssi;

        for (Iterator<RssiHistoryElement> iterator = hist.iterator(); iterator.hasNext();) {
            RssiHistoryElement e = iterator.next();
            if (e.time + RSSI_WINDOW < now) {
                iterator.remove();
            } else {
                if (min > e.rssi) {
                    min = e.rssi;
                }

                if (max < e.rssi) {
                    max = e.rssi;
                }

                sum += e.rssi;
            }
        }

        if (hist.size() > 2){
            sum -= min;
            sum -= max;
            return (int) Math.round(sum / (hist.size() - 2));
        } else {
            return (int) Math.round(sum / hist.size());
        }
    }

    private static byte[] fromIntArray(int[] a) {
        if (a == null)
            return null;
        else {
            byte[] res = new byte[a.length];
            for (int i = 0; i < a.length; i++) {
                // The narrowing cast keeps the low 8 bits, so 192 becomes byte -64 with the same
                // bit pattern the filter compares.
                res[i] = (byte) a[i];
            }

            return res;
        }
    }
}
