/*
 * Singleton that assembles beacons from TelemetryReceivedEvents, keyed by each telemetry's uniq
 * string. Unknown keys collect in notCompletedDevices until the Beacon reports all subframes. Then
 * they move to devices and fire a NewBeaconEvent followed by a BeaconUpdatedEvent listing every
 * defined property. Known keys are updated in place and report only the keys the packet carried.
 * Server-decoded frames update only beacons already in devices. Both maps are guarded by the
 * BeaconManager class monitor, which BeaconSDK.getBeacons also takes.
 */
package com.sellavia.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BeaconManager {
    static private BeaconManager instance;

    /**
     * Completed beacons, in the order they first completed, because LinkedHashMap keeps insertion
     * order and re-putting a key does not move it.
     */
    private LinkedHashMap<String, Beacon> devices = new LinkedHashMap<>();
    /**
     * Beacons still missing subframes. A key is never in this map and devices at the same time.
     */
    private LinkedHashMap<String, Beacon> notCompletedDevices = new LinkedHashMap<>();

    static public BeaconManager getInstance() {
        if (instance == null) {
            synchronized (BeaconManager.class) {
                if (instance == null) {
                    instance = new BeaconManager();
                }
            }
        }

        return instance;
    }

    private BeaconManager() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onTelemetryReceivedEvent(BeaconProtocol.TelemetryReceivedEvent e) {
        // The class object is the shared lock, the same one used by getBeaconsUpdatedAfter and
        // BeaconSDK.getBeacons, so their iteration never overlaps a map change here.
        synchronized (BeaconManager.class) {
            Telemetry message = e.getTelemetry();

            //If parsed beacon is not known yet
            if (!devices.containsKey(message.getUniqString())) {
                //Process beacon if it really beacon
                Beacon beacon;
                if (notCompletedDevices.containsKey(message.getUniqString())) {
                    beacon = notCompletedDevices.get(message.getUniqString()).update(message);
                } else {
                    beacon = new Beacon().update(message);
                }

                //New beacon received
                if (beacon.haveAllSubframes()) {
                    // Removing the key before adding it to devices keeps each key in only one map.
                    notCompletedDevices.remove(message.getUniqString());
                    devices.put(message.getUniqString(), beacon);
                    // NewBeaconEvent is posted before the first update event, so listeners learn
                    // of the beacon before receiving its properties.
                    new NewBeaconEvent(beacon).post();
                    Messages.ProtocolType pType = message.get(TelemetryProperty.protocolId);
                    new BeaconUpdatedEvent(beacon, beacon.getDefinedProperties(), pType).post();
                }
                //Not all subframes has been received
                else {
                    notCompletedDevices.put(message.getUniqString(), beacon);
                }
            }
            //If parsed beacon exists
            else {
                Messages.ProtocolType pType = message.get(TelemetryProperty.protocolId);
                Beacon beacon = devices.get(message.getUniqString()).update(message);
                // Only the keys this packet carried are reported, copied into a new set.
                new BeaconUpdatedEvent(beacon, new HashSet<>(message.keySet()), pType).post();
            }
        }
    }

    @Subscribe
    public void onServerDecodedEvent(BeaconSDKInt.ServerDecodedEvent e){
        Telemetry telemetry = Telemetry.fromServerResponse(e.getFrame());

        // An empty response has nothing to apply, so the method leaves before taking the lock.
        if (telemetry.size() == 0){
            return;
        }

        synchronized (BeaconManager.class) {
            // Server data for an unknown or still-incomplete beacon is dropped, not held for
            // later.
            if (!devices.containsKey(telemetry.getUniqString())){
                return;
            }

            Beacon beacon = devices.get(telemetry.getUniqString()).updateDecrypted(telemetry);
            // This constructor sets isFromServer, so protocolId stays null on these events.
            new BeaconUpdatedEvent(beacon, new HashSet<>(telemetry.keySet()), true).post();
        }
    }

    public Beacon getBeacon(String uniqString){
        // Returns null both for unknown keys and for beacons still waiting on subframes.
        return devices.get(uniqString);
    }

    /**
     * The timestamp bound is inclusive. A new list is filled under the lock, so callers get a
     * snapshot.
     */
    public Collection<Beacon> getBeaconsUpdatedAfter(long timestamp){
        ArrayList<Beacon> res = new ArrayList<>();
        synchronized (BeaconManager.class) {
            for (Beacon device : devices.values()){
                if (device.getUpdateTime() >= timestamp){
                    res.add(device);
                }
            }
        }

        return res;
    }

    public Collection<Beacon> getBeacons(){
        // Returns the live values view of the map. BeaconSDK.getBeacons copies it while holding
        // the class lock.
        return devices.values();
    }

    static public class NewBeaconEvent extends BaseEvent {
        private Beacon beacon;

        NewBeaconEvent(Beacon beacon) {
            this.beacon = beacon;
        }

        public Beacon getBeacon() {
            return beacon;
        }
    }

    /**
     * Each constructor fills only one of isFromServer and protocolId, so the other keeps its
     * default of false or null.
     */
    static public class BeaconUpdatedEvent extends BaseEvent {
        private Beacon beacon;
        private HashSet<TelemetryProperty> updatedProps;
        private boolean isFromServer;
        private Messages.ProtocolType protocolId;

        BeaconUpdatedEvent(Beacon beacon, HashSet<TelemetryProperty> updatedProps) {
            this.beacon = beacon;
            this.updatedProps = updatedProps;
        }

        BeaconUpdatedEvent(Beacon beacon, HashSet<TelemetryProperty> updatedProps, boolean isFromServer) {
            this.beacon = beacon;
            this.updatedProps = updatedProps;
            this.isFromServer = isFromServer;
        }

        BeaconUpdatedEvent(Beacon beacon, HashSet<TelemetryProperty> updatedProps, Messages.ProtocolType protocolId) {
            this.beacon = beacon;
            this.updatedProps = updatedProps;
            this.protocolId = protocolId;
        }

        public Messages.ProtocolType getProtocolId() {
            return protocolId;
        }

        public Beacon getBeacon(){
            return beacon;
        }

        public HashSet<TelemetryProperty> getUpdatedProps() {
            return updatedProps;
        }

        public boolean isFromServer() {
            return isFromServer;
        }
    }
}
