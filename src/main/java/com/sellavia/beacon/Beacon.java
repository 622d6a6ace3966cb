/*
 * Holds what is known about one scanned device as per-protocol telemetry maps, keeping values
 * parsed from received frames apart from values obtained by decrypting an encrypted payload.
 * Incoming frames are merged through update, which also stamps each packet number with its receive
 * time. decodePayload takes the stored raw frame and decrypts its payload on a background task,
 * using locally stored keys or a server call, then feeds the result to updateDecrypted and posts
 * an update event. Readers such as getProperty, getDecryptedProperty and serialize look across
 * both maps, preferring decrypted values only when the local copy is marked encrypted. The map
 * readers and writers are synchronized on the instance, and pre-authentication keys are read from
 * and written to a database helper keyed by this beacon.
 */
package com.sellavia.beacon;

import android.location.Location;
import android.os.AsyncTask;

import com.google.protobuf.ByteString;
import com.zaldaro.utils.BeaconFrame;
import com.zaldaro.utils.BeaconFrameV2;
import com.zaldaro.utils.DeviceFrame;
import com.zaldaro.utils.DongleFrame;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.NodeFrame;
import com.zaldaro.utils.RepeaterFrame;
import com.zaldaro.utils.SyosDescriptor;
import com.zaldaro.utils.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Beacon is a model that is used to handle a beacon's events. Telemetry is kept
 * per protocol, with server-decrypted values stored separately.
 */
public class Beacon {
    protected final static Logger log = Logger.getLogger(Beacon.class);

    /**
     * Telemetry parsed locally from received frames, one map per protocol. An entry is created the
     * first time update or updateDecrypted sees that protocol, and these maps are the source for
     * getProperty, getID and serialize.
     */
    private final HashMap<Messages.ProtocolType, Telemetry> protocolProperties = new HashMap<>();
    /**
     * Telemetry produced by decryption, keyed the same way; it is filled only by updateDecrypted
     * and consulted by getDecryptedProperty when the local copy is marked encrypted.
     */
    private final HashMap<Messages.ProtocolType, Telemetry> decryptedProtocolProperties = new HashMap<>();
    /**
     * Maps each received packet number to the time it was last stored. Its size is compared with
     * totalPacketCount to decide whether every sub-frame has arrived, and its smallest value
     * becomes the update time.
     */
    private HashMap<Integer, Long> frameUpdateTime = new HashMap<>();
    /**
     * Time of the latest decrypted merge, 0 until updateDecrypted has run once.
     */
    private long decryptedUpdateTime = 0;

    /**
     * Protocol of the most recent update or decrypted update that carried a protocol; frames
     * without a protocol leave it unchanged.
     */
    private Messages.ProtocolType lastUpdatedProtocol;

    /**
     * Guards decodePayload against overlapping runs; it is set before any work and reset on every
     * early return and when the background task posts its result.
     */
    private boolean isFastDecoding = false;

    /***
     * Update {@code telemetryProperties} by overwrote items in it
     *
     * @param properties
     */
    synchronized Beacon update(Telemetry properties) {
        // Incoming values are merged key by key, so a key absent from properties keeps its old
        // value and a key present overwrites it. When the frame names a protocol, only that
        // protocol's telemetry is updated, creating it if needed. When it names none, the values
        // are copied into every protocol already known, and if none is known yet nothing is stored
        // at all, not even the packet time.
        long time;

        Messages.ProtocolType protocol = properties.getProtocolId();
        if (protocol != null) lastUpdatedProtocol = protocol;
        if (protocol != null) {
            if (!protocolProperties.containsKey(protocol)) {
                protocolProperties.put(protocol, new Telemetry());
            }
        }
        // Starts as a fresh set for the single-protocol case; for the null-protocol case it is
        // replaced by a live view of the map's values.
        Collection<Telemetry> updateSets = new HashSet<>();
        if (protocol == null) {
            updateSets = protocolProperties.values();
        } else {
            Telemetry currentProtocolTelemetry = protocolProperties.get(protocol);
            updateSets.add(currentProtocolTelemetry);
            //Update decrypted flag
            if (properties.get(TelemetryProperty.isEncrypted) == Boolean.FALSE) {
                currentProtocolTelemetry.put(TelemetryProperty.isServerDecrypted, false);
            }
        }

        for (Telemetry telemetryProperties : updateSets) {
            // With no protocol, this loop runs once per known protocol and the packet time is
            // written on each pass, so the last pass's time is the one kept. A duplicate packet
            // number overwrites the earlier time rather than adding an entry.
            time = BeaconSDKInt.getInstance().getTime();
            // When we receive package
            // we need to know what time package was received
            if (properties.containsKey(TelemetryProperty.packetNum)) {
                frameUpdateTime.put((Integer) properties.get(TelemetryProperty.packetNum), time);
            }

            for (Map.Entry<TelemetryProperty, Object> item : properties.entrySet()) {
                telemetryProperties.put(item.getKey(), item.getValue());
            }
        }
        return this;
    }

    /**
     * Reads the raw frame, picks the static parse method of its frame class by reflection, and
     * decrypts only when the frame's descriptor says it is encrypted. The decrypted result is
     * merged on the main thread in onPostExecute, and a call made while a run is pending only logs
     * and returns.
     */
    public synchronized void decodePayload() {
        if (isFastDecoding) {
            log.w("decodePayload is already performing");
            return;
        }

        isFastDecoding = true;
        // getProperty takes the raw frame from whichever protocol telemetry holds it first.
        Object frame = getProperty(TelemetryProperty.rawFrame);
        if (frame == null) {
            log.w("decodePayload frame is null");
            isFastDecoding = false;
            return;
        }

        final Method parseMethod;
        SyosDescriptor descriptor = null;
        byte[] payload = null;
        try {
            // Parse methods are looked up as parse(byte[], SyosDescriptor) and later invoked with
            // a null receiver, so each must be static. A frame class without such a method ends
            // the run here through NoSuchMethodException.
            final Class[] paramTypes = {byte[].class, SyosDescriptor.class};

            Method foundParseMethod = null;

            // BeaconFrame and BeaconFrameV2 are read through the DeviceFrame type for their
            // descriptor and payload. A frame of any other type leaves descriptor, payload and the
            // method null, and the null check below then ends the run before the method is used.
            if (frame instanceof BeaconFrame) {
                descriptor = ((DeviceFrame) frame).getDescriptor();
                payload = ((DeviceFrame) frame).getPayload();
                foundParseMethod = BeaconFrame.class.getDeclaredMethod("parse", paramTypes);
            } else if (frame instanceof BeaconFrameV2) {
                descriptor = ((DeviceFrame) frame).getDescriptor();
                payload = ((DeviceFrame) frame).getPayload();
                foundParseMethod = BeaconFrameV2.class.getDeclaredMethod("parse", paramTypes);
            } else if (frame instanceof RepeaterFrame) {
                descriptor = ((RepeaterFrame) frame).getDescriptor();
                payload = ((RepeaterFrame) frame).getPayload();
                foundParseMethod = RepeaterFrame.class.getDeclaredMethod("parse", paramTypes);
            } else if (frame instanceof NodeFrame) {
                descriptor = ((NodeFrame) frame).getDescriptor();
                payload = ((NodeFrame) frame).getPayload();
                foundParseMethod = NodeFrame.class.getDeclaredMethod("parse", paramTypes);
            } else if (frame instanceof DongleFrame) {
                descriptor = ((DongleFrame) frame).getDescriptor();
                payload = ((DongleFrame) frame).getPayload();
                foundParseMethod = DongleFrame.class.getDeclaredMethod("parse", paramTypes);
            }
            parseMethod = foundParseMethod;
        } catch (NoSuchMethodException e) {
            log.noticeError(e);
            isFastDecoding = false;
            return;
        }

        // Unencrypted frames need no decoding, so they also end the run here; the log line reports
        // which of the three conditions failed.
        if (descriptor == null || payload == null || !descriptor.isEncrypted()) {
            log.w(String.format("decodePayload desc=%s, payload=%s, encrypted=%s", (descriptor == null ? "null" : "ok"), (payload == null ? "null" : "ok"), ((descriptor != null) ? ((descriptor.isEncrypted()) ? "true" : "false") : "false")));
            isFastDecoding = false;
            return;
        }
        // setAccessible lets the later invoke reach parse methods that are not public.
        parseMethod.setAccessible(true);
        // Final copies so the anonymous task can capture them.
        final byte[] finalPayload = payload;
        final SyosDescriptor finalDescriptor = descriptor;
        final int plLength = payload.length;

        new AsyncTask<Void, Void, Telemetry>() {
            // Holds a failure of the server path so onPostExecute, which runs on the main thread,
            // can report it.
            Exception ex = null;

            protected Telemetry doInBackground(Void... voids) {
                //LocalPreAuth
                AuthResponse localPreAuth = getPreAuthenticationData();
                boolean isLocalAuth;
                if (localPreAuth != null && !localPreAuth.getKeys().isEmpty()) {
                    isLocalAuth = true;
                } else {
                    isLocalAuth = false;
                }

                if (isLocalAuth) {
                    ArrayList<byte[]> arrayList = localPreAuth.getKeys();
                    // Keys are tried in stored order and the first one whose decrypted data parses
                    // wins. A key that throws anywhere in decryption, copying or parsing is only
                    // printed and the next key is tried; if all keys fail, the method falls
                    // through and returns null.
                    for (int i = 0; i < arrayList.size(); i++) {
                        byte[] secureKey = arrayList.get(i);

                        try {

                            byte[] decryptedData = Util.decryptData(finalPayload, secureKey);

                            // The first decrypted byte carries the flags handed to copyDecrypted,
                            // and fifteen bytes after it are copied into a buffer one byte shorter
                            // than the encrypted payload. With a 16-byte payload that is bytes 1
                            // to 15 into a 15-byte buffer; a shorter buffer or shorter decrypted
                            // data throws and the next key is tried.
                            byte[] data = new byte[plLength - 1];
                            System.arraycopy(decryptedData, 1, data, 0, 15);
                            byte flags_decrypted = decryptedData[0];

                            Object[] formatArgs = {data, finalDescriptor.copyDecrypted(flags_decrypted)};
                            Telemetry telemetryProperties = new Telemetry();
                            // The parser's result becomes telemetry, and the server-decrypted flag
                            // is set on it whichever path produced it.
                            telemetryProperties.fillFromFrame(parseMethod.invoke(null, formatArgs));
                            telemetryProperties.put(TelemetryProperty.isServerDecrypted, true);
                            return telemetryProperties;

                        } catch (Exception se) {
                            se.printStackTrace();
                        }
                    }
                } else {
                    ArrayList<byte[]> settings = null;
                    try {

                        // The server returns a list of candidate decrypted payloads, each laid out
                        // like the local result: a flags byte, then the data. Candidates are tried
                        // in order and the first that parses is returned.
                        settings = BesashiApi.decodePayload(finalDescriptor, finalPayload).execute();

                        for (byte[] setting : settings) {
                            try {

                                byte[] data = new byte[plLength - 1];
                                System.arraycopy(setting, 1, data, 0, 15);
                                byte flags_decrypted = setting[0];
                                Object[] formatArgs = {data, finalDescriptor.copyDecrypted(flags_decrypted)};
                                Telemetry telemetryProperties = new Telemetry();
                                telemetryProperties.fillFromFrame(parseMethod.invoke(null, formatArgs));
                                telemetryProperties.put(TelemetryProperty.isServerDecrypted, true);
                                return telemetryProperties;
                            } catch (Exception e) {
                                log.noticeError(e);
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Failures outside the per-candidate block, such as the server call
                        // itself, land here; parse failures of single candidates are logged inside
                        // the loop and never reach ex.
                        ex = e;
                    }

                }
                return null;
            }

            protected void onPostExecute(Telemetry telemetryProperties) {
                // Clearing the flag first lets a new decodePayload start even when this run failed
                // or produced nothing.
                isFastDecoding = false;
                if (ex != null) {
                    log.noticeError(ex);
                    return;
                }

                // A null or empty result is dropped silently. Otherwise it is merged into the
                // decrypted map and an event is posted with a copy of its keys, so listeners are
                // not handed the live key set.
                if (telemetryProperties != null) {
                    if (!telemetryProperties.isEmpty()) {
                        updateDecrypted(telemetryProperties);
                        log.d("decodePayload is success");
                        new BeaconManager.BeaconUpdatedEvent(Beacon.this, new HashSet<>(telemetryProperties.keySet()), true).post();
                    }
                }
            }
        }.execute();
    }

    /**
     * True when any local protocol telemetry holds the key, regardless of whether its value is
     * null.
     */
    private synchronized boolean containsPropertyOfSomeProtocol(TelemetryProperty key) {
        for (Telemetry telemetryProperties : protocolProperties.values()) {
            if (telemetryProperties.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as above, run against the decrypted telemetry.
     */
    private synchronized boolean containsDecryptedPropertyOfSomeProtocol(TelemetryProperty key) {
        for (Telemetry telemetryProperties : decryptedProtocolProperties.values()) {
            if (telemetryProperties.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Union of keys across all local protocol telemetries. A fresh set is built on each call, so
     * callers may add to it, as getDefinedProperties does.
     */
    private synchronized HashSet<TelemetryProperty> getFullProtocolsKeySet() {
        HashSet<TelemetryProperty> telemetryPropertiesKeySet = new HashSet<>();
        for (Telemetry telemetryProperties : protocolProperties.values()) {
            telemetryPropertiesKeySet.addAll(telemetryProperties.keySet());
        }
        return telemetryPropertiesKeySet;
    }

    private synchronized Set<TelemetryProperty> getFullDecryptedProtocolsKeySet() {
        HashSet<TelemetryProperty> telemetryPropertiesKeySet = new HashSet<>();
        for (Telemetry telemetryProperties : decryptedProtocolProperties.values()) {
            telemetryPropertiesKeySet.addAll(telemetryProperties.keySet());
        }
        return telemetryPropertiesKeySet;
    }

    public synchronized Telemetry getTelemetryOfProtocol(Messages.ProtocolType protocol) {
        return protocolProperties.get(protocol);
    }

    synchronized Beacon updateDecrypted(Telemetry properties) {
        // Mirrors update for decrypted values: the protocol's entry is created in both maps so the
        // local side can carry the decrypted flag, then values are merged key by key into the
        // decrypted telemetry. With no protocol, values go into every decrypted telemetry already
        // present and no flag is set, because the lookup of a null protocol below finds nothing.
        Messages.ProtocolType protocol = properties.getProtocolId();
        if (protocol != null) lastUpdatedProtocol = protocol;
        //Add to valid protocolProperties if not exist yet
        if (protocol != null) {
            if (!protocolProperties.containsKey(protocol)) {
                protocolProperties.put(protocol, new Telemetry());
            }
        }
        if (protocol != null) {
            if (!decryptedProtocolProperties.containsKey(protocol)) {
                decryptedProtocolProperties.put(protocol, new Telemetry());
            }
        }
        Collection<Telemetry> updateSets;
        if (protocol == null) {
            updateSets = decryptedProtocolProperties.values();
        } else {
            updateSets = new HashSet<>();
            updateSets.add(decryptedProtocolProperties.get(protocol));
        }
        for (Telemetry telemetryProperties : updateSets) {
            // Stamped on each pass, so with several protocols the last pass's time is kept; the
            // time source here is BeaconSDK, while update uses BeaconSDKInt.
            decryptedUpdateTime = BeaconSDK.getTime();

            for (Map.Entry<TelemetryProperty, Object> item : properties.entrySet()) {
                telemetryProperties.put(item.getKey(), item.getValue());
            }
        }
        // Marks the local telemetry as server-decrypted after the merge; this is the counterpart
        // of update clearing the flag for unencrypted frames.
        Telemetry currentProtocolTelemetry = protocolProperties.get(protocol);
        if (currentProtocolTelemetry != null) {
            currentProtocolTelemetry.put(TelemetryProperty.isServerDecrypted, true);
        }
        return this;
    }

    /**
     * Returns the last updated protocol type
     *
     * @return
     */
    public Object getLastUpdatedProtocol() {
        return lastUpdatedProtocol;
    }

    /**
     * Returns byte CRC of full packat
     *
     * @return
     */
    public synchronized byte getAdvertisementCRC() {
        // CRC = sum of each byte of FullPacket
        byte crc = 0;
        // Only the first frame of fullPacket is summed, and a missing or empty packet or frame
        // gives 0. Each element is narrowed to a byte and added with byte wrap-around, so a frame
        // {200, 100} gives -56 + 100 = 44, the same as (200 + 100) mod 256.
        int[][] fullPacket = (int[][]) getProperty(TelemetryProperty.fullPacket);
        if (fullPacket == null) return 0;
        if (fullPacket.length == 0) return 0;
        int[] fullFrame = fullPacket[0];
        if (fullFrame == null) return 0;
        if (fullFrame.length == 0) return 0;
        for (int aFullFrame : fullFrame) {
            crc += (byte) aFullFrame;
        }
        return crc;
    }


    /***
     * @return true when every sub-frame counted by totalPacketCount has been received
     */
    public synchronized boolean haveAllSubframes() {
        // Both properties must be present in some protocol. totalPacketCount is taken from the
        // first protocol holding it and compared with the number of distinct packet numbers seen.
        // With a count of 3, packets 0, 1 and 2 make this true, while receiving packet 1 twice
        // still leaves the size at 2.
        if (containsPropertyOfSomeProtocol(TelemetryProperty.totalPacketCount) && containsPropertyOfSomeProtocol(TelemetryProperty.packetNum)) {
            int count = (Integer) getProperty(TelemetryProperty.totalPacketCount);
            return count == frameUpdateTime.size();
        }
        return false;
    }

    /***
     * Get smallest time all frame received.
     *
     * @return
     */
    public synchronized long getUpdateTime() {
        // Zero signals an incomplete set; otherwise the earliest stored receive time among all
        // packet numbers is returned.
        if (!haveAllSubframes()) {
            return 0;
        }
        return Collections.min(frameUpdateTime.values());
    }

    /***
     * Get server decrypt time
     *
     * @return
     */
    public synchronized long getDecryptTime() {
        return decryptedUpdateTime;
    }


    /**
     * Get value by undeclared type
     *
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(final TelemetryProperty key) {
        // Returns the value from the first protocol telemetry holding the key, in HashMap
        // iteration order, so when two protocols hold the same key, the one chosen is not set by
        // insertion order. A stored null is returned as null and stops the search. The cast is
        // unchecked, so a wrong T fails only where the caller uses the value.
        T res = null;
        for (Telemetry telemetryProperties : protocolProperties.values()) {
            if (telemetryProperties.containsKey(key)) {
                res = (T) telemetryProperties.get(key);
                break;
            }
        }
        return res;
    }

    /**
     * Get value from defined property of defined protocol
     *
     * @param key
     * @param protocol
     * @return
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(final TelemetryProperty key, Messages.ProtocolType protocol) {
        // Returns null both when the protocol is unknown and when its telemetry lacks the key.
        if (protocolProperties.containsKey(protocol)) {
            return (T) protocolProperties.get(protocol).get(key);
        } else {
            return null;
        }
    }

    /**
     * Get value from defined property.
     * Check server value first.
     * If not exist get local data
     *
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getDecryptedProperty(final TelemetryProperty key) {
        // The local value is used when no decrypted telemetry has the key, or when the local side
        // has the key and isEncrypted is absent or not TRUE; only otherwise is the decrypted map
        // searched. With temperature in both maps, an isEncrypted of TRUE returns the decrypted
        // temperature and an isEncrypted of FALSE returns the local one. A key found only in the
        // decrypted map is read from there.
        T res = null;
        if (!containsDecryptedPropertyOfSomeProtocol(key) || (containsPropertyOfSomeProtocol(key) && (!containsPropertyOfSomeProtocol(TelemetryProperty.isEncrypted) || (containsPropertyOfSomeProtocol(TelemetryProperty.isEncrypted) && getProperty(TelemetryProperty.isEncrypted) != Boolean.TRUE)))) {
            res = getProperty(key);
        } else {
            for (Telemetry telemetryProperties : decryptedProtocolProperties.values()) {
                if (telemetryProperties.containsKey(key)) {
                    res = (T) telemetryProperties.get(key);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Applies the same local-versus-decrypted choice as getDecryptedProperty, but collects one
     * value per telemetry, keyed by the Class each telemetry reports from getProtocol. Null values
     * are skipped, and telemetries reporting the same Class overwrite each other in iteration
     * order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> HashMap<Class, T> getPropertyValuesOfAllProtocols(final TelemetryProperty key) {
        HashMap<Class, T> res = new HashMap<>();
        if (!containsDecryptedPropertyOfSomeProtocol(key) || (containsPropertyOfSomeProtocol(key) && (!containsPropertyOfSomeProtocol(TelemetryProperty.isEncrypted) || (containsPropertyOfSomeProtocol(TelemetryProperty.isEncrypted) && getProperty(TelemetryProperty.isEncrypted) != Boolean.TRUE)))) {
            for (Telemetry telemetryProperties : protocolProperties.values()) {
                try {
                    T property = (T) telemetryProperties.get(key);
                    if (property != null) {
                        res.put(telemetryProperties.getProtocol(), property);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            for (Telemetry telemetryProperties : decryptedProtocolProperties.values()) {
                try {
                    T property = (T) telemetryProperties.get(key);
                    if (property != null) {
                        res.put(telemetryProperties.getProtocol(), property);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return res;
    }

    public synchronized HashSet<TelemetryProperty> getDefinedProperties() {
        // getFullProtocolsKeySet returns a fresh set, so adding the decrypted keys to it leaves
        // the maps untouched.
        HashSet<TelemetryProperty> telemetryPropertiesKeySet = getFullProtocolsKeySet();
        telemetryPropertiesKeySet.addAll(getFullDecryptedProtocolsKeySet());
        return telemetryPropertiesKeySet;
    }

    public synchronized Boolean hasDongleProperties() {
        // True if either map has a dongle entry, even an empty one created by update or
        // updateDecrypted.
        return (protocolProperties.containsKey(Messages.ProtocolType.SYOS_DONGLE) ||
                decryptedProtocolProperties.containsKey(Messages.ProtocolType.SYOS_DONGLE));
    }

    public synchronized String getName() {
        // Falls back to the MAC address when the name is null or empty, then appends the ID. A
        // name "Fridge" with ID "42" gives "Fridge (42)"; if both name and MAC are null, the text
        // starts with "null".
        String mac = getProperty(TelemetryProperty.macAddress);
        String res = getProperty(TelemetryProperty.name);
        if (res == null || res.isEmpty()) {
            res = mac;
        }

        return res + " (" + getID() + ")";
    }

    public synchronized String getUniqString() {
        // Takes the first telemetry in HashMap iteration order; the result is null until some
        // protocol has been stored.
        for (Telemetry telemetryProperties : protocolProperties.values()) {
            return telemetryProperties.getUniqString();
        }
        return null;
    }

    public synchronized String getID() {
        // Same first-in-iteration choice as getUniqString; null while no protocol is stored, which
        // equals and hashCode rely on.
        for (Telemetry telemetryProperties : protocolProperties.values()) {
            return telemetryProperties.getId();
        }
        return null;
    }

    synchronized Messages.Event serialize(Messages.ProtocolType protocolType) {
        // Builds one Event for a single protocol from the local telemetry only; decrypted values
        // are not serialized. The frame time is getUpdateTime, so it stays 0 until all sub-frames
        // have arrived.
        Messages.Event.Builder event = Messages.Event.newBuilder();
        Messages.Frame.Builder frame = Messages.Frame.newBuilder();

        frame.setProtocol(protocolType);
        // The rssi is taken from this protocol's own telemetry rather than from the first protocol
        // found.
        frame.setRssi((Integer) getProperty(TelemetryProperty.rssi, protocolType));
        frame.setTime(getUpdateTime());
        event.setOnlineDecrypt(true);

        Telemetry telemetryProperties = protocolProperties.get(protocolType);

        if (telemetryProperties != null) {
            Messages.FrameDescriptor.Builder frameDescriptor = Messages.FrameDescriptor.newBuilder();
            frameDescriptor.setMacAddress((String) telemetryProperties.get(TelemetryProperty.macAddress));
            frameDescriptor.setNamespaceID((String) telemetryProperties.get(TelemetryProperty.namespace_id));
            frameDescriptor.setInstanceID((String) telemetryProperties.get(TelemetryProperty.instance_id));
            frameDescriptor.setFirmwareVersion((Integer) telemetryProperties.get(TelemetryProperty.fwVersion));
            frameDescriptor.setIsEncrypted((Boolean) telemetryProperties.get(TelemetryProperty.isEncrypted));
            frameDescriptor.setIsHistoryRead((Boolean) telemetryProperties.get(TelemetryProperty.isHistoryRead));
            // The stored crc is a signed byte; masking with 0xFF sends it as 0 to 255, so -56
            // becomes 200.
            frameDescriptor.setCrc((((Byte) telemetryProperties.get(TelemetryProperty.crc)).byteValue() & 0xFF));
            frameDescriptor.setFrameMarker((Integer) telemetryProperties.get(TelemetryProperty.frameMarker));
            frame.setFrameHeader(frameDescriptor);
            // Encrypted frames carry only their raw bytes; the per-protocol payloads below are
            // built only from unencrypted telemetry.
            if ((Boolean) telemetryProperties.get(TelemetryProperty.isEncrypted)) {
                frame.setPayloadRaw(ByteString.copyFrom((byte[]) telemetryProperties.get(TelemetryProperty.rawData)));
            } else {
                if (protocolType == Messages.ProtocolType.SYOS_BEACON || protocolType == Messages.ProtocolType.SYOS_BEACON_V2) {
                    Messages.FramePayload.Builder payload = Messages.FramePayload.newBuilder();
                    // TreeMap orders the ranges by slot index, so they are added as range 1 to 4
                    // whatever order the key set yields. Missing ranges are left out, so ranges 1
                    // and 3 alone produce a list of two.
                    TreeMap<Integer, Messages.TemperatureRange> temperatureRanges = new TreeMap<>();
                    // telemetryPresence starts with every bit set, and each present key with a
                    // proto id clears its bit, so a set bit marks a value that is absent. With
                    // keys of proto ids 0 and 2 present, the low bits end as 1010.
                    long tp = -1;
                    for (TelemetryProperty key : telemetryProperties.keySet()) {
                        // Keys holding null are skipped, so they neither clear a presence bit nor
                        // reach a setter.
                        if (telemetryProperties.get(key) == null)
                            continue;
                        if (key.getProtoId() != null) {
                            tp = tp & ~(1 << key.getProtoId());
                        }
                        switch (key) {
                            case batteryLevel:
                                payload.setBatteryLevel((Integer) telemetryProperties.get(key));
                                break;
                            case temperature:
                                payload.setTemperature((Float) telemetryProperties.get(key));
                                break;
                            case avgTemperature:
                                payload.setTemperatureAvg((Float) telemetryProperties.get(key));
                                break;
                            case minTemperature:
                                payload.setTemperatureMin((Float) telemetryProperties.get(key));
                                break;
                            case maxTemperature:
                                payload.setTemperatureMax((Float) telemetryProperties.get(key));
                                break;
                            case openingCount:
                                payload.setOpeningCount((Integer) telemetryProperties.get(key));
                                break;
                            case sequence:
                                payload.setSequenceNumber((Integer) telemetryProperties.get(key));
                                break;
                            case tempRange1:
                                temperatureRanges.put(0, Messages.TemperatureRange.newBuilder().setValue((Integer) telemetryProperties.get(key)).build());
                                break;
                            case tempRange2:
                                temperatureRanges.put(1, Messages.TemperatureRange.newBuilder().setValue((Integer) telemetryProperties.get(key)).build());
                                break;
                            case tempRange3:
                                temperatureRanges.put(2, Messages.TemperatureRange.newBuilder().setValue((Integer) telemetryProperties.get(key)).build());
                                break;
                            case tempRange4:
                                temperatureRanges.put(3, Messages.TemperatureRange.newBuilder().setValue((Integer) telemetryProperties.get(key)).build());
                                break;
                            case humidity:
                                payload.setHumidityF((Float) telemetryProperties.get(key));
                                break;
                        }
                    }
                    payload.addAllRange(temperatureRanges.values());
                    // Bit 9 is cleared after the loop, so the mask never marks that bit as absent,
                    // whatever keys were seen.
                    payload.setTelemetryPresence(tp & ~(0b1 << 9));
                    frame.setPayload(payload);
                } else if (protocolType == Messages.ProtocolType.SYOS_DONGLE) {
                    // Each dongle field is copied only when present, leaving absent ones at their
                    // protobuf default.
                    Messages.DonglePayload.Builder payload = Messages.DonglePayload.newBuilder();
                    if (telemetryProperties.get(TelemetryProperty.isLowTemperatureAlarm) != null)
                        payload.setIsLowTemperatureAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isLowTemperatureAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isHighTemperatureAlarm) != null)
                        payload.setIsHighTemperatureAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isHighTemperatureAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isLowVoltageAlarm) != null)
                        payload.setIsLowVoltageAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isLowVoltageAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isHighVoltageAlarm) != null)
                        payload.setIsHighVoltageAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isHighVoltageAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isSensorErrorAlarm) != null)
                        payload.setIsSensorErrorAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isSensorErrorAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isOpenDoorAlarm) != null)
                        payload.setIsOpenDoorAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isOpenDoorAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isProlongedCompressorUseAlarm) != null)
                        payload.setIsProlongedCompressorUseAlarm((Boolean) telemetryProperties.get(TelemetryProperty.isProlongedCompressorUseAlarm));
                    if (telemetryProperties.get(TelemetryProperty.isDefrostStatus) != null)
                        payload.setIsDefrostStatus((Boolean) telemetryProperties.get(TelemetryProperty.isDefrostStatus));
                    if (telemetryProperties.get(TelemetryProperty.isCompressorStatus) != null)
                        payload.setIsCompressorStatus((Boolean) telemetryProperties.get(TelemetryProperty.isCompressorStatus));
                    if (telemetryProperties.get(TelemetryProperty.isOpenDoorStatus) != null)
                        payload.setIsOpenDoorStatus((Boolean) telemetryProperties.get(TelemetryProperty.isOpenDoorStatus));
                    if (telemetryProperties.get(TelemetryProperty.isExternalPowerSupplyStatus) != null)
                        payload.setIsExternalPowerSupplyStatus((Boolean) telemetryProperties.get(TelemetryProperty.isExternalPowerSupplyStatus));
                    if (telemetryProperties.get(TelemetryProperty.setPointTemperature) != null)
                        payload.setSetPointTemperature((Float) telemetryProperties.get(TelemetryProperty.setPointTemperature));
                    if (telemetryProperties.get(TelemetryProperty.activeSetPoint) != null)
                        payload.setActiveSetPoint((Integer) telemetryProperties.get(TelemetryProperty.activeSetPoint));
                    if (telemetryProperties.get(TelemetryProperty.temperatureDifferential) != null)
                        payload.setTemperatureDifferential((Float) telemetryProperties.get(TelemetryProperty.temperatureDifferential));
                    if (telemetryProperties.get(TelemetryProperty.defrostInterval) != null)
                        payload.setDefrostInterval((Integer) telemetryProperties.get(TelemetryProperty.defrostInterval));
                    if (telemetryProperties.get(TelemetryProperty.defrostDuration) != null)
                        payload.setDefrostDuration((Integer) telemetryProperties.get(TelemetryProperty.defrostDuration));
                    if (telemetryProperties.get(TelemetryProperty.delayFirstDefrostAfterPowerOn) != null)
                        payload.setDelayFirstDefrostAfterPowerOn((Integer) telemetryProperties.get(TelemetryProperty.delayFirstDefrostAfterPowerOn));
                    if (telemetryProperties.get(TelemetryProperty.defrostEndTemperature) != null)
                        payload.setDefrostEndTemperature((Float) telemetryProperties.get(TelemetryProperty.defrostEndTemperature));
                    if (telemetryProperties.get(TelemetryProperty.currentEvaporatorTemperature) != null)
                        payload.setCurrentEvaporatorTemperature((Float) telemetryProperties.get(TelemetryProperty.currentEvaporatorTemperature));
                    if (telemetryProperties.get(TelemetryProperty.compressorDelayAfterDefrost) != null)
                        payload.setCompressorDelayAfterDefrost((Integer) telemetryProperties.get(TelemetryProperty.compressorDelayAfterDefrost));
                    if (telemetryProperties.get(TelemetryProperty.sequence) != null)
                        payload.setSequenceNumber((Integer) telemetryProperties.get(TelemetryProperty.sequence));
                    frame.setDonglePayload(payload);
                } else if ((protocolType == Messages.ProtocolType.SYOS_REPEATER)) {
                    Messages.RepeaterPayload.Builder payload = Messages.RepeaterPayload.newBuilder();
                    if (telemetryProperties.get(TelemetryProperty.batteryLevel) != null)
                        payload.setBatteryLevel((Integer) telemetryProperties.get(TelemetryProperty.batteryLevel));
                    if (telemetryProperties.get(TelemetryProperty.sequence) != null)
                        payload.setSequenceNumber((Integer) telemetryProperties.get(TelemetryProperty.sequence));
                    List<Messages.RepeatedBeacon> beaconList = new ArrayList<>();
                    // Every repeated target beacon becomes one entry carrying namespace, instance,
                    // RSSI and the raw state value.
                    RepeaterFrame.TargetBeacon[] targetBeacons = (RepeaterFrame.TargetBeacon[]) (telemetryProperties.get(TelemetryProperty.repeatedBeacons));
                    for (RepeaterFrame.TargetBeacon b : targetBeacons) {
                        Messages.RepeatedBeacon.Builder beacon = Messages.RepeatedBeacon.newBuilder();
                        beacon.setNamespaceID(b.getNamespaceId());
                        beacon.setInstanceID(b.getInstanceId());
                        beacon.setRssi(b.getRssi());
                        beacon.setState(b.getState().getRaw());
                        beaconList.add(beacon.build());
                    }
                    payload.addAllBeacons(beaconList);
                    frame.setRepeaterPayload(payload);
                } else if (protocolType == Messages.ProtocolType.SYOS_NODE) {
                    Messages.NodePayload.Builder payload = Messages.NodePayload.newBuilder();
                    if (telemetryProperties.get(TelemetryProperty.batteryLevel) != null)
                        payload.setBatteryVoltage((Integer) telemetryProperties.get(TelemetryProperty.batteryLevel));
                    if (telemetryProperties.get(TelemetryProperty.openingCount) != null)
                        payload.setOpeningCount((Integer) telemetryProperties.get(TelemetryProperty.openingCount));
                    if (telemetryProperties.get(TelemetryProperty.temperature) != null)
                        payload.setTemperature((Float) telemetryProperties.get(TelemetryProperty.temperature));
                    if (telemetryProperties.get(TelemetryProperty.extVoltage) != null)
                        payload.setExtVoltage((Integer) telemetryProperties.get(TelemetryProperty.extVoltage));
                    if (telemetryProperties.get(TelemetryProperty.isLoraJoined) != null)
                        payload.setIsLoraJoined((Boolean) telemetryProperties.get(TelemetryProperty.isLoraJoined));
                    if (telemetryProperties.get(TelemetryProperty.loraRssi) != null)
                        payload.setLoraRssi((Integer) telemetryProperties.get(TelemetryProperty.loraRssi));
                    if (telemetryProperties.get(TelemetryProperty.loraSnr) != null)
                        payload.setLoraSnr((Integer) telemetryProperties.get(TelemetryProperty.loraSnr));
                    if (telemetryProperties.get(TelemetryProperty.powerState) != null)
                        payload.setPowerState(((NodeFrame.PowerState) telemetryProperties.get(TelemetryProperty.powerState)).getRaw());
                    if (telemetryProperties.get(TelemetryProperty.sequence) != null)
                        payload.setSequenceNumber((Integer) telemetryProperties.get(TelemetryProperty.sequence));
                    // Each RSSI chart sample is appended in array order.
                    if (telemetryProperties.get(TelemetryProperty.rssiChart) != null) {
                        for (int rssi : (int[]) telemetryProperties.get(TelemetryProperty.rssiChart)) {
                            payload.addRssiChart(rssi);
                        }
                    }
                    frame.setNodePayload(payload);
                } else if (protocolType == Messages.ProtocolType.SYOS_BATTERY) {
                    Messages.BatteryPayload.Builder payload = Messages.BatteryPayload.newBuilder();
                    if (telemetryProperties.get(TelemetryProperty.batteryLevel) != null)
                        payload.setBatteryLevel((Integer) telemetryProperties.get(TelemetryProperty.batteryLevel));
                    if (telemetryProperties.get(TelemetryProperty.sequence) != null)
                        payload.setSequenceNumber((Integer) telemetryProperties.get(TelemetryProperty.sequence));
                    frame.setBatteryPayload(payload);
                }

            }
        }

        event.setFrame(frame);

        // The location is read when the event is serialized, not when the frame was received, and
        // is omitted when none is available.
        Location location = LocationManager.getCurrentLocation();
        if (location != null) {
            event.setLocation(
                    Messages.Location.newBuilder()
                            .setAltitude((float) location.getAltitude())
                            .setAccuracy(location.getAccuracy())
                            .setBearing(location.getBearing())
                            .setLatitude(location.getLatitude())
                            .setLongitude(location.getLongitude())
                            .setTime(location.getTime())
            );
        }

        return event.build();
    }


    /*****************************
     * Pre authentication methods
     ****************************/

    /**
     * @return true - if device allow to decode payload without additional authentication
     */
    public boolean isPreAuthenticated() {
        // Any stored response counts here, even one with an empty key list, which decodePayload
        // treats as having no local keys.
        return getPreAuthenticationData() != null;
    }

    /**
     * @param macAddress
     * @param namespaceID
     * @return true - if device allow to decode payload without additional authentication
     */
    public static boolean isPreAuthenticated(String macAddress, String namespaceID) {
        // Delegates to the database helper by MAC address and namespace, so it can be checked
        // without a Beacon instance.
        return DBHelper.isDevicePreAuthenticated(BeaconSDKInt.getContext(), macAddress, namespaceID);
    }

    /**
     * @return auth response that allow to decode payload of current device
     */
    public AuthResponse getPreAuthenticationData() {
        // Database errors are logged and turned into null. decodePayload treats null as having no
        // local keys, and isPreAuthenticated returns false for it.
        try {
            // try to get data
            return DBHelper.getDevicePreAuthentication(BeaconSDKInt.getContext(), this);
        } catch (Exception e) {
            log.noticeError(e);
        }
        return null;
    }

    /**
     * Removes the stored pre authentication data of this device
     */
    public void clearPreAuthenticationData() {
        DBHelper.clearDevicePreAuthentication(BeaconSDKInt.getContext(), this);
    }


    void savePreAuthenticationData(AuthResponse response) {
        // Stored responses are kept for 12 × 60 × 60 × 1000 = 43,200,000 ms.
        long lifeTime = 12 * 60 * 60 * 1000; // 12 hours
        DBHelper.saveDevicePreAuthentication(BeaconSDKInt.getContext(), this, response, lifeTime);
    }

    /**
     * Finds if other object contains the same id value
     *
     * @param o to compare
     * @return true, if the other param id equals to this
     */
    @Override
    public boolean equals(Object o) {
        // Identity rests on getID alone, which comes from the first protocol telemetry; two
        // beacons with no telemetry both have a null ID and compare equal. Because getID reads
        // mutable state, a beacon's equality and hash differ before and after its first telemetry
        // is stored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Beacon that = (Beacon) o;
        return Objects.equals(this.getID(), that.getID());
    }

    /**
     * @return hash of the beacon id
     */
    @Override
    public int hashCode() {
        // Objects.hash of a single value gives 31 plus that value's hash, or 31 for a null ID.
        return Objects.hash(getID());
    }

    public TemperatureErrorCode getTemperatureErrorCode(TelemetryProperty property) {
        // The value comes through getDecryptedProperty, so the decrypted reading is checked when
        // the local one is encrypted. Any non-number, including an absent value, means no error.
        Object temperatureProperty = getDecryptedProperty(property);
        if (!(temperatureProperty instanceof Number)) {
            return TemperatureErrorCode.NO_ERROR;
        }
        float temperature = (float) temperatureProperty;
        switch (property) {
            case temperature:
            case currentEvaporatorTemperature:
                // High-precision readings are checked as a count of 0.05 steps, truncated toward
                // zero: 10.0 gives 200.
                int code = (int) (temperature / 0.05F);
                return TemperatureErrorCode.CheckHPValue(code);
            case avgTemperature:
            case minTemperature:
            case maxTemperature:
                // Low-precision readings are checked as 2-degree steps measured from 20 degrees,
                // truncated toward zero: -10 gives (-10 - 20) / 2 = -15, and 23 gives 1.
                int codelp = (int) ((temperature - 20.0F) / 2.0F);
                return TemperatureErrorCode.CheckLPValue(codelp);
            default:
                return TemperatureErrorCode.NO_ERROR;
        }
    }

    public boolean hasSBDNotifications() {
        // An absent property means false; a stored value is unboxed as a boolean.
        Object property = getProperty(TelemetryProperty.hasSBDNotifications);
        if (property == null) {
            return false;
        }
        return (boolean) property;
    }
}
