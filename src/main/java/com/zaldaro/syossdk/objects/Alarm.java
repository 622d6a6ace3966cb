/*
 * Models an alarm ticket read from JSON through @JsonValue-mapped fields, with nested activity log
 * entries, comment data, feedback and a local service order. Getters turn raw fields into display
 * values. Status ids are resolved through the TicketStatusesManager singleton and translated to
 * Portuguese text by translateStatusReason. Timestamps become dd/MM/yyyy HH:mm strings via
 * formatTimestamp or formatTime. Thing and module names fall back to instance ids formatted by
 * Utils.addSymbolsToInstance. getComments and getActivityLog filter the raw activity_log array,
 * and the latter drops entries whose target status has hide_on_activity set.
 */
package com.zaldaro.syossdk.objects;

import android.text.TextUtils;
import android.util.Log;

import com.zaldaro.syossdk.TicketStatusesManager;
import com.zaldaro.syossdk.Utils;
import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Alarm extends StorableObject<Alarm> {
    /**
     * Coarse solve state derived by getStatus from the status custom attributes and name;
     * getStatusText turns each value into a label.
     */
    public enum AlarmSolveStatus {
        opened,
        other,
        solved,
        not_active
    }

    /**
     * One entry of the alarm's activity_log array; the JSON key time is bound to both an SMDate
     * and a String so getTime can format whichever form holds a value.
     */
    public static class ActivityLog extends StorableObject<ActivityLog> {
        /**
         * Payload of an activity entry: the status id the ticket moved to, an optional comment
         * with the users it mentions, and optional feedback.
         */
        public static class ActivityData extends StorableObject<ActivityData> {
            public static class Feedback extends StorableObject<Feedback> {
                @JsonValue(jsonName = "reason_type")
                private String reasonType;
                @JsonValue(jsonName = "alarm_reason")
                private String alarmReason;
                @JsonValue(jsonName = "observations")
                private String observations;

                public String getReasonType() {
                    return reasonType;
                }

                public String getAlarmReason() {
                    // A null reason passes through; any other reason is translated when it matches
                    // a known status phrase and otherwise returned unchanged.
                    return alarmReason == null ? null : ActivityData.translateStatusReason(alarmReason);
                }

                public String getObservations() {
                    return observations;
                }
            }

            @JsonValue(jsonName = "new_status_id")
            private int newStatusId;
            @JsonValue(jsonName = "comment")
            private String comment;
            @JsonValue(jsonName = "users")
            private MentionUser[] users;
            @JsonValue(jsonName = "feedback")
            private Feedback feedback;

            public String getComment() {
                return comment;
            }

            public MentionUser[] getUsers() {
                return users;
            }

            public String getCommentWithMentions() {
                if (users == null || users.length == 0) {
                    // Without mentions the comment is only escaped and line-broken, and a null
                    // comment yields null.
                    return this.comment == null ? null : TextUtils.htmlEncode(this.comment).replaceAll("\n", "<br/>");
                } else {
                    String newComment = TextUtils.htmlEncode(comment);
                    for (MentionUser user : users) {
                        // String.valueOf turns a null login into the text null, so such a user
                        // only matches a literal @null.
                        String encodedLogin = TextUtils.htmlEncode(String.valueOf(user.getLogin()));
                        String mention = "<span class=\"user-mention\">";

                        if (user.getName() != null && !user.getName().isEmpty()) {
                            mention += TextUtils.htmlEncode(user.getName());
                        } else {
                            mention +=  encodedLogin;
                        }

                        mention += "</span>";

                        // The key is built from the escaped login because the comment was escaped
                        // above; replace rewrites every occurrence, not just the first.
                        newComment = newComment.replace("@" + encodedLogin, mention);
                    }
                    return newComment.replaceAll("\n", "<br/>");
                }
            }

            public int getNewStatusId() {
                return newStatusId;
            }

            /**
             * Looks the id up in TicketStatusesManager and uses the id's digits when no status
             * comes back, e.g. 42 becomes "42". The result then goes through translateStatusReason
             * so known English names come back in Portuguese.
             */
            public String getNewStatus() {
                final int id = newStatusId;
                String status;
                TicketStatus ticketStatus = TicketStatusesManager.getInstance().getTicketStatus(id);
                if (ticketStatus != null) {
                    status = ticketStatus.getName();
                } else {
                    status = String.valueOf(id);
                }
                return translateStatusReason(status);
            }

            public Feedback getFeedback() {
                return feedback;
            }

            /**
             * Lowercases with Locale.ROOT and matches fixed English status phrases, so Solved and
             * SOLVED both give Resolvidos. Unknown text is returned exactly as given, keeping its
             * case. reason must not be null because toLowerCase is called on it.
             */
            public static String translateStatusReason(String reason) {
                String r = reason.toLowerCase(Locale.ROOT);
                switch (r) {
                    case "lost sensor":
                        return "Sensor extraviado";
                    case "maintenance":
                        return "Em manutenção";
                    case "not active":
                        return "Não ativo";
                    case "prolonged refueling":
                        return "Reabastecimento prolongado";
                    case "prolonged door opening":
                        return "Abertura de porta prolongada";
                    case "call maintainer":
                        return "É necessário chamar a mantenedora";
                    case "reopened for evaluation":
                        return "Reaberto para verificação";
                    case "waiting for store":
                        return "Aguardando Ação da Loja";
                    case "waiting for service":
                        return "Aguardando Manutenção";
                    case "waiting for evaluation":
                        return "Pendente Avaliação";
                    case "excessive products":
                        return "Produtos em excesso";
                    case "waiting for system evaluation":
                        return "Em Validação pelo EasyTemp";
                    case "stopped for cleaning":
                        return "Parado para limpeza";
                    case "operational problem":
                        return "Problema operacional";
                    case "solved":
                        return "Resolvidos";
                    case "under work by store":
                        return "Em verificação pela loja";
                    case "canceled":
                        return "Cancelado";
                    case "opened":
                        return "Aberto";
                    case "waiting for alarm close":
                        return "Aguardando fechamento do alarme";
                    default:
                        return reason;
                }
            }
        }

        @JsonValue(jsonName = "log_id")
        private int id;
        @JsonValue(jsonName = "activity_type")
        private String type;
        @JsonValue(jsonName = "data")
        private ActivityData data;
        /**
         * Shares the JSON key time with stringTime; getTime prefers this SMDate and falls back to
         * the string.
         */
        @JsonValue(jsonName = "time")
        private StoreMap.SMDate time;
        @JsonValue(jsonName = "time")
        private String stringTime;
        @JsonValue(jsonName = "channel")
        private String channel;
        @JsonValue(jsonName = "user_name")
        private String userName;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public ActivityData getData() {
            return data;
        }

        /**
         * Uses the SMDate timestamp when present, else parses stringTime as a UTC ISO-8601 string
         * through formatTime, else returns null. The output is always dd/MM/yyyy HH:mm in the
         * default time zone.
         */
        public String getTime() {
            if (time != null && time.getTimestamp() != null) {
                return formatTimestamp(this.time.getTimestamp());
            } else if (stringTime != null) {
                return formatTime(stringTime);
            } else {
                return null;
            }
        }

        public String getChannel() {
            return channel;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * Raw entries in received order; getComments and getActivityLog filter this array and return
     * an empty array when it is missing.
     */
    @JsonValue(jsonName = "activity_log")
    private ActivityLog[] activityLog;

    @JsonValue(jsonName = "ticket_type_name")
    private String ticketTypeName;
    @JsonValue(jsonName = "alarm_id")
    private int alarmId;
    @JsonValue(jsonName = "thing_instance_id")
    private String thingInstanceId;
    @JsonValue(jsonName = "thing_nickname")
    private String thingNickname;
    @JsonValue(jsonName = "module_instance_id")
    private String moduleInstanceId;
    @JsonValue(jsonName = "module_type")
    private String moduleType;
    /**
     * When true, getThingName shows the device instance id ahead of the thing nickname.
     */
    @JsonValue(jsonName = "show_device_id_instead_thing_id")
    private boolean isShowDeviceId;
    @JsonValue(jsonName = "module_nickname")
    private String moduleNickname;
    @JsonValue(jsonName = "store_id")
    private int storeId;
    @JsonValue(jsonName = "store_name")
    private String storeName;
    @JsonValue(jsonName = "product_name")
    private String productName;
    @JsonValue(jsonName = "ticket_id")
    private int ticketId;
    @JsonValue(jsonName = "alarm_end_time")
    private StoreMap.SMDate alarmEndTime;
    @JsonValue(jsonName = "alarm_range_min")
    private int alarmRangeMin;
    @JsonValue(jsonName = "alarm_range_max")
    private int alarmRangeMax;
    @JsonValue(jsonName = "thing_id")
    private int thingId;
    @JsonValue(jsonName = "module_id")
    private int moduleId;
    @JsonValue(jsonName = "device_instance_id")
    private String deviceInstanceId;
    // Status fields
    @JsonValue(jsonName = "ticket_status_id")
    private int ticketStatusId;
    @JsonValue(jsonName = "ticket_status_name")
    private String ticketStatusName;
    /**
     * Paired with stringTicketStatusChangedAt under the same JSON key; getTicketStatusChangedAt
     * formats whichever form is available.
     */
    @JsonValue(jsonName = "ticket_status_changed_at")
    private StoreMap.SMDate ticketStatusChangedAt;
    @JsonValue(jsonName = "ticket_status_changed_at")
    private String stringTicketStatusChangedAt;
    @JsonValue(jsonName = "alarm_created_at")
    private StoreMap.SMDate alarmCreatedAt;
    @JsonValue(jsonName = "ticket_status_custom_attributes")
    private CustomAttributes ticketStatusCustomAttributes;
    @JsonValue(jsonName = "ticket_activity_reason")
    private String ticketActivityReason;
    @JsonValue(jsonName = "local_service_order")
    private LocalServiceOrder localServiceOrder;
    @JsonValue(jsonName = "temperature")
    private Double temperature;

    public int getAlarmId() {
        return alarmId;
    }

    public StoreMap.SMDate getAlarmCreatedAt() {
        return alarmCreatedAt;
    }

    public StoreMap.SMDate getAlarmEndTime() {
        return alarmEndTime;
    }

    public int getAlarmRangeMin() {
        return alarmRangeMin;
    }

    public int getAlarmRangeMax() {
        return alarmRangeMax;
    }

    public int getThingId() {
        return thingId;
    }

    /**
     * Picks the label in priority order. The device instance id wins when isShowDeviceId is set,
     * then the thing nickname. The thing instance id is used when the nickname is null or empty.
     * Instance ids pass through Utils.addSymbolsToInstance with a dash separator.
     */
    public String getThingName() {
        if (isShowDeviceId) {
            return Utils.addSymbolsToInstance(deviceInstanceId, "-");
        } else  if (thingNickname == null || thingNickname.isEmpty()) {
            return Utils.addSymbolsToInstance(thingInstanceId, "-");
        } else {
            return thingNickname;
        }
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getModuleNickname() {
        return moduleNickname;
    }

    /**
     * Nickname when non-empty, otherwise the module instance id formatted by
     * Utils.addSymbolsToInstance with a dash.
     */
    public String getModuleNicknameOrInstance() {
        if (moduleNickname == null || moduleNickname.isEmpty()) {
            return Utils.addSymbolsToInstance(moduleInstanceId, "-");
        } else {
            return moduleNickname;
        }
    }

    public String getModuleType() {
        return moduleType;
    }

    public boolean isShowDeviceId() {
        return isShowDeviceId;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getProductName() {
        return productName;
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getTicketStatusId() {
        return ticketStatusId;
    }

    public String getTicketStatusName() {
        return ticketStatusName;
    }

    /**
     * Without custom attributes, only a name equal to Not Active in any case gives not_active, and
     * everything else gives other. With attributes, mobile_solve takes precedence and gives
     * opened. After that, a feedback_type of solved gives solved. ticketStatusName must be
     * non-null in the first branch, and feedbackType non-null when mobile_solve is false.
     */
    public AlarmSolveStatus getStatus() {
        if (ticketStatusCustomAttributes == null) {
            if (ticketStatusName.equalsIgnoreCase("Not Active")) {
                return AlarmSolveStatus.not_active;
            } else {
                return AlarmSolveStatus.other;
            }
        } else if (ticketStatusCustomAttributes.isMobileSolve()) {
            return AlarmSolveStatus.opened;
        } else if (ticketStatusCustomAttributes.getFeedbackType().equalsIgnoreCase("solved")) {
            return AlarmSolveStatus.solved;
        }
        return AlarmSolveStatus.other;
    }

    /**
     * Fixed English labels for opened, not_active and solved; other shows the server status name,
     * which may be null.
     */
    public String getStatusText() {
        AlarmSolveStatus status = getStatus();
        String statusName;
        switch (status) {
            case opened:
                statusName = "Opened";
                break;
            case other:
                statusName = this.ticketStatusName;
                break;
            case not_active:
                statusName = "Not Active";
                break;
            case solved:
                statusName = "Solved";
                break;
            default:
                statusName = "Unknown status";
                break;
        }
        return statusName;
    }

    /**
     * Null when no creation date was received; otherwise formatTimestamp, which also gives null
     * for a null timestamp.
     */
    public String getAlarmCreateTime() {
        if (this.alarmCreatedAt == null) return null;
        return formatTimestamp(this.alarmCreatedAt.getTimestamp());
    }

    /**
     * Minutes since creation, truncated by TimeUnit, so 90.5 minutes ago gives 90; -1 marks a
     * missing creation date.
     */
    public int getElapsedMinutes() {
        if (alarmCreatedAt == null) return -1;

        Date alarmDate = new Date(alarmCreatedAt.getTimestamp());
        Date now = new Date();
        long different = now.getTime() - alarmDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(different);
    }

    public CustomAttributes getTicketStatusCustomAttributes() {
        return ticketStatusCustomAttributes;
    }

    public String getTicketStatusChangedAt() {
        if (ticketStatusChangedAt != null && ticketStatusChangedAt.getTimestamp() != null) {
            return formatTimestamp(this.ticketStatusChangedAt.getTimestamp());
        } else if (stringTicketStatusChangedAt != null) {
            return formatTime(stringTicketStatusChangedAt);
        } else {
            return null;
        }
    }

    /**
     * Falls back to getStatusText when no reason arrived; otherwise strips every double quote, so
     * "maintenance" in quotes becomes maintenance, before translation.
     */
    public String getTicketActivityReason() {
        if (this.ticketActivityReason == null) return getStatusText();
        return ActivityLog.ActivityData.translateStatusReason(ticketActivityReason.replaceAll("\"", ""));
    }

    public LocalServiceOrder getLocalServiceOrder() {
        return localServiceOrder;
    }

    public Double getTemperature() {
        return temperature;
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy HH:mm in the device's default time zone; null in
     * gives null out. A new formatter per call means no SimpleDateFormat instance is shared
     * between callers.
     */
    public static String formatTimestamp(Long timestamp) {
        if (timestamp == null) return null;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Date date = new Date(timestamp);
        return format.format(date);
    }

    /**
     * Parses exactly yyyy-MM-ddTHH:mm:ss.SSSZ as UTC and re-renders it as dd/MM/yyyy HH:mm in the
     * default zone, so 12:30 UTC shows as 09:30 on a UTC-3 device. Null, empty or unparsable input
     * yields null, and parse errors are printed, not rethrown.
     */
    public static String formatTime(String timeString) {
        if (timeString == null || timeString.isEmpty()) return null;

        // The quoted 'Z' is a literal, so no offset is read from the text and the zone has to be
        // fixed to UTC before parsing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(timeString);
            // The same formatter is reused for output, so both the pattern and the zone must be
            // switched after parsing and before formatting.
            format.applyPattern("dd/MM/yyyy HH:mm");
            format.setTimeZone(TimeZone.getDefault());
            if (date != null) {
                timeString = format.format(date);
            } else {
                timeString = null;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            timeString = null;
        }
        return timeString;
    }

    /**
     * Keeps only entries whose activity_type equals ticket_commented, ignoring case, in original
     * order; a missing log gives an empty array.
     */
    public ActivityLog[] getComments() {
        if (this.activityLog == null) {
            return new ActivityLog[0];
        }
        List<ActivityLog> allActivityLogs = new ArrayList<>(Arrays.asList(this.activityLog));
        List<ActivityLog> comments = new ArrayList<>();
        for (ActivityLog activityLog : allActivityLogs) {
            if (activityLog.type.equalsIgnoreCase("ticket_commented"))
                comments.add(activityLog);
        }
        return comments.toArray(new ActivityLog[]{});
    }

    /**
     * Keeps the entries checkLogData accepts, in order; a missing or empty log gives an empty
     * array.
     */
    public ActivityLog[] getActivityLog() {
        if (this.activityLog == null || this.activityLog.length == 0) {
            return new ActivityLog[0];
        }
        List<ActivityLog> allActivityLogs = new ArrayList<>(Arrays.asList(this.activityLog));
        List<ActivityLog> log = new ArrayList<>();
        for (ActivityLog activityLog: allActivityLogs) {
            if (checkLogData(activityLog)) {
                log.add(activityLog);
            }
        }
        return log.toArray(new ActivityLog[]{});
    }

    /**
     * Accepts entries with no data or a new status id of 0. Otherwise the status is looked up, and
     * the entry is kept when the status or its custom attributes are unknown. It is dropped only
     * when the known status has hide_on_activity set.
     */
    private boolean checkLogData(ActivityLog log) {
        if (log.data == null || log.data.getNewStatusId() == 0) return true;

        TicketStatus ticketStatus = TicketStatusesManager.getInstance().getTicketStatus(log.data.getNewStatusId());
        if (ticketStatus == null || ticketStatus.getCustomAttributes() == null) Log.d("Alarm", "------> status is null");
        return ticketStatus == null || ticketStatus.getCustomAttributes() == null || !ticketStatus.getCustomAttributes().isHideOnActivity();
    }

    /**
     * Service order linked to the alarm, with its own ticket id, status and custom attributes,
     * reached through getLocalServiceOrder.
     */
    public static class LocalServiceOrder extends StorableObject<LocalServiceOrder> {
        @JsonValue(jsonName = "custom_attributes")
        private CustomAttributes customAttributes;
        @JsonValue(jsonName = "status_id")
        private int statusId;
        @JsonValue(jsonName = "status_name")
        private String statusName;
        @JsonValue(jsonName = "ticket_id")
        private int ticketId;

        public int getTicketId() {
            return ticketId;
        }

        public int getStatusId() {
            return statusId;
        }

        public String getStatusName() {
            return statusName;
        }

        public CustomAttributes getCustomAttributes() {
            return customAttributes;
        }
    }
}
