/*
 * Represents a weekly defrost statistic read from JSON: a period number and a nested DWSDuration
 * holding the duration as a raw integer and as server-formatted text.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class DefrostWeeklyStats extends StorableObject<DefrostWeeklyStats> {
    public static class DWSDuration extends StorableObject<DWSDuration> {
        @JsonValue(jsonName = "raw")
        private int raw;
        /**
         * The JSON key formated is matched exactly as spelled.
         */
        @JsonValue(jsonName = "formated")
        private String formated;

        public int getRaw() {
            return raw;
        }

        public String getFormated() {
            return formated;
        }
    }

    @JsonValue(jsonName = "duration")
    private DWSDuration duration;

    @JsonValue(jsonName = "period")
    private int period;

    public int getPeriod() {
        return period;
    }

    public DWSDuration getDuration() {
        return duration;
    }
}
