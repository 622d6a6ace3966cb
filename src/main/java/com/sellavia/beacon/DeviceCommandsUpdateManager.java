/*
 * Moves device commands from the server to beacons and device replies back to the server, driven
 * by EventBus events. A CommandToDeviceRequestEvent stores the requested commands and downloads
 * payloads while any remain unloaded. A BeaconUpdatedEvent uploads pending replies, then sends the
 * beacon either its loaded commands or a notification request, with per-MAC rate limits and one
 * transmission per MAC at a time. Work runs on fixed thread pools, and server calls and the saving
 * of device replies share one lock so those sections run one at a time. The single instance
 * registers with the default EventBus when first created.
 */
package com.sellavia.beacon;

import com.zaldaro.syossdk.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceCommandsUpdateManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DeviceCommandsUpdateManager instance;

    private static final Integer UNTRANSMITTED_COMMANDS_CHECK_INTERVAL = 1000;
    private static final Integer NOTIF_READ_RATE_LIMITING_INTERVAL = 30 * 1000;
    private static final Integer MIN_INTERVAL_BETWEEN_ATTEMPTS_TO_SEND_DATA_TO_SERVER = 5000;

    /**
     * Single-thread pools run their tasks one at a time in submission order; the check pool allows
     * three beacon checks at once.
     */
    private static final Executor requestsSaveExecutor = Executors.newFixedThreadPool(1);
    private static final Executor untransmittedCommandsCheckExecutor = Executors.newFixedThreadPool(3);
    private static final Executor serverCommunicatingExecutor = Executors.newFixedThreadPool(1);
    private static final Executor commandsTransmissionExecutor = Executors.newFixedThreadPool(1);

    private final Logger log = Logger.getLogger(this);
    /**
     * Used only as a lock, shared by the download, upload and reply-saving sections.
     */
    private final HashSet<String> currentCommandsDownloads = new HashSet<>();
    /**
     * MACs with a transmission queued or running; a MAC is added before its task is submitted and
     * removed in that task's finally block.
     */
    private final Set<String> currentCommandsTransmissions = new HashSet<>();
    /**
     * Per MAC, the earliest time in milliseconds at which the next check may run; the notif map
     * covers beacons that have notifications.
     */
    private final LinkedHashMap<String, Long> updateCheckDelay = new LinkedHashMap<>();
    private final LinkedHashMap<String, Long> updateCheckNotifDelay = new LinkedHashMap<>();
    /**
     * Time of the last failed upload, or 0 after a successful one; it spaces out retries.
     */
    private long lastSendTry = 0;

    private DeviceCommandsUpdateManager() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public static DeviceCommandsUpdateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceCommandsUpdateManager.class) {
                if (instance == null) {
                    instance = new DeviceCommandsUpdateManager();
                }
            }
        }
        return instance;
    }

    private void downloadDevicesCommands() {
        serverCommunicatingExecutor.execute(() -> {
            synchronized (currentCommandsDownloads) {
                try {
                    Collection<DeviceCommandRequest> unloadedRequests = DBHelper.getAllUnloadedDeviceCommands(BeaconSDKInt.getContext());
                    if (!unloadedRequests.isEmpty()) {
                        // The server returns the commands with their payloads, and these replace
                        // the stored rows on conflict.
                        Collection<DeviceCommandRequest> commandsSuccess = (Collection<DeviceCommandRequest>) BesashiApi.getDeviceCommands(unloadedRequests).execute();
                        DBHelper.saveAndReplaceOnConflictDevicesCommandsRequests(
                                BeaconSDKInt.getContext(),
                                commandsSuccess
                        );
                    }
                } catch (Exception e) {
                    log.noticeError(e);
                }
            }
        });
    }

    private void uploadMessagesToServer() {
        serverCommunicatingExecutor.execute(() -> {
            synchronized (currentCommandsDownloads) {
                try {
                    // After a failure, uploads are skipped for 5000 ms; a failure at 100000 blocks
                    // calls until 105000.
                    if (BeaconSDK.getTime() - lastSendTry < MIN_INTERVAL_BETWEEN_ATTEMPTS_TO_SEND_DATA_TO_SERVER) {
                        return;
                    }
                    Collection<DeviceResponse> responses = DBHelper.getAllUntransmittedDeviceMessages(BeaconSDKInt.getContext());

                    if (!responses.isEmpty()) {
                        BesashiApi.sendDeviceMessages(responses).execute();
                        // Marked transmitted only after the server call returns without throwing.
                        DBHelper.setIsTransmittedDeviceMessages(BeaconSDKInt.getContext(), responses);
                        lastSendTry = 0;
                    }
                } catch (Exception e) {
                    lastSendTry = BeaconSDK.getTime();
                    log.noticeError(e);
                }
            }
        });
    }

    private void transmitToDevice(Beacon beacon, DataToDeviseType dataToDeviseType) {
        commandsTransmissionExecutor.execute(() -> {
            try {
                Collection<DeviceCommandRequest> requests = new LinkedList<>();
                // Command mode reads this beacon's loaded but untransmitted commands from the
                // database; notification mode sends one built request.
                if (dataToDeviseType == DataToDeviseType.COMMANDS_REQUESTS) {
                    requests = DBHelper.getLoadedUntransmittedDeviceCommands(BeaconSDKInt.getContext(), beacon);
                } else if (dataToDeviseType == DataToDeviseType.NOTIFICATIONS_REQUESTS) {
                    requests.add(DeviceCommandRequest.createNotificationsRequest(beacon));
                }
                DeviceCommandsTransmitter transmitter = new DeviceCommandsTransmitter(beacon, requests);
                // Holds the single transmission thread for the whole Bluetooth session, so beacons
                // are served one after another; progress is ignored.
                Map<DeviceCommandRequest, Collection<? extends DeviceResponse>> responses = transmitter.execute((int progress) -> {
                });

                // Same lock as the server tasks, so saving replies never overlaps a download or
                // upload section.
                synchronized (currentCommandsDownloads) {
                    int sum = 0;
                    for (DeviceCommandRequest deviceCommandRequest : responses.keySet()) {
                        Collection<? extends DeviceResponse> deviceResponse = responses.get(deviceCommandRequest);

                        DBHelper.saveDeviceMessages(BeaconSDKInt.getContext(), deviceResponse, deviceCommandRequest.getLastCommandId());
                        // A null value counts as zero.
                        sum += deviceResponse != null ? deviceResponse.size() : 0;
                    }
                    log.v("Saved " + sum + " device messages");
                }
                if (dataToDeviseType == DataToDeviseType.COMMANDS_REQUESTS) {
                    // keySet also holds commands that timed out, since execute stores a timeout
                    // response for each of them.
                    DBHelper.setIsTransmittedDeviceCommands(BeaconSDKInt.getContext(), responses.keySet());
                }

                // The replies just saved are queued for upload at once, subject to the retry
                // spacing.
                uploadMessagesToServer();
            } catch (Exception e) {
                log.noticeError(e);
            } finally {
                synchronized (currentCommandsTransmissions) {
                    // Runs even after a failure, so a later beacon update can pick this MAC again.
                    currentCommandsTransmissions.remove((String) beacon.getProperty(TelemetryProperty.macAddress));
                }
            }
        });
    }

    @Subscribe
    public void onCommandToDeviceRequestEvent(CommandToDeviceRequestEvent event) {
        // With EventBus's default thread mode this runs on the posting thread, so the database
        // work is handed to the save executor.
        ArrayList<DeviceCommandRequest> requests = event.getRequests();
        requestsSaveExecutor.execute(() -> {
            try {
                // The download runs if this update changed stored commands or older unloaded ones
                // remain.
                if (DBHelper.updateUnloadedDeviceCommands(BeaconSDKInt.getContext(), requests)
                        || DBHelper.hasUnloadedDeviceCommands(BeaconSDKInt.getContext())) {
                    downloadDevicesCommands();
                }
            } catch (Exception e) {
                log.noticeError(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBeaconUpdatedEvent(BeaconManager.BeaconUpdatedEvent event) {
        untransmittedCommandsCheckExecutor.execute(() -> {
            try {
                if (DBHelper.hasUntransmittedDeviceMessages(BeaconSDKInt.getContext())) {
                    uploadMessagesToServer();
                }
                // Beacons whose history is still loading get no transmission check.
                if (!HistoryManager.getInstance().isHistoryLoading(event.getBeacon())) {
                    String mac = event.getBeacon().getProperty(TelemetryProperty.macAddress);
                    // This one lock guards both delay maps.
                    synchronized (updateCheckDelay) {
                        // Beacons with notifications are checked at most every 30 s and others
                        // every 1 s. A check at time 1000 stores 31000, and any event before 31000
                        // returns here.
                        if (event.getBeacon().hasSBDNotifications()) {
                            if (updateCheckNotifDelay.containsKey(mac)) {
                                if (System.currentTimeMillis() < updateCheckNotifDelay.get(mac))
                                    return;
                            }
                            // The window is recorded even when no transmission starts later
                            // because one is already running.
                            updateCheckNotifDelay.put(mac, System.currentTimeMillis() + NOTIF_READ_RATE_LIMITING_INTERVAL);
                        } else {
                            if (updateCheckDelay.containsKey(mac)) {
                                if (System.currentTimeMillis() < updateCheckDelay.get(mac))
                                    return;
                            }
                            updateCheckDelay.put(mac, System.currentTimeMillis() + UNTRANSMITTED_COMMANDS_CHECK_INTERVAL);
                        }
                    }

                    synchronized (currentCommandsTransmissions) {
                        // The MAC is reserved inside the lock before the task is queued, so a
                        // second event can't start a parallel transmission.
                        if (!currentCommandsTransmissions.contains(mac)) {
                            // Notifications come first: such a beacon gets a notification request
                            // even if it also has loaded commands.
                            if (event.getBeacon().hasSBDNotifications()) {
                                currentCommandsTransmissions.add(mac);
                                transmitToDevice(
                                        event.getBeacon(),
                                        DataToDeviseType.NOTIFICATIONS_REQUESTS
                                );
                            } else if (DBHelper.hasLoadedUntransmittedDeviceCommands(BeaconSDKInt.getContext(), event.getBeacon())) {
                                currentCommandsTransmissions.add(mac);
                                transmitToDevice(
                                        event.getBeacon(),
                                        DataToDeviseType.COMMANDS_REQUESTS
                                );
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.noticeError(e);
            }
        });
    }

    private enum DataToDeviseType {
        COMMANDS_REQUESTS,
        NOTIFICATIONS_REQUESTS,
    }

    /**
     * Event carrying command requests to store; its constructor is package-private.
     */
    public static class CommandToDeviceRequestEvent extends BaseEvent {
        private final ArrayList<DeviceCommandRequest> requests;

        CommandToDeviceRequestEvent(ArrayList<DeviceCommandRequest> requests) {
            this.requests = requests;
        }

        public ArrayList<DeviceCommandRequest> getRequests() {
            return requests;
        }
    }
}
