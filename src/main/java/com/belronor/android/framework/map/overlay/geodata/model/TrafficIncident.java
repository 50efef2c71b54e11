/*
 * Read-only model of a traffic incident at one point, with its event code, its kind, its texts and
 * times as strings, and a duration as a long. The nested IncidentType enum names the four kinds,
 * maps text or integer codes onto them, and gives each kind its marker drawable.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

public interface TrafficIncident
    extends SinglePointGeoObject {

    int getEventCode();

    IncidentType getType();

    String getDescription();

    String getDirection();

    String getReportedTime();

    String getStartTime();

    String getEndTime();

    long getDuration();

    enum IncidentType {
        CONSTRUCTION {
            @Override
            int getDrawableResId() {
                return R.drawable.traffic_con;
            }
        },
        INCIDENT {
            @Override
            int getDrawableResId() {
                return R.drawable.traffic_incident;
            }
        },
        EVENT {
            @Override
            int getDrawableResId() {
                return R.drawable.traffic_event;
            }
        },
        FLOW {
            @Override
            int getDrawableResId() {
                return R.drawable.traffic_flow;
            }
        };

        public static IncidentType fromString(final String value) {
            IncidentType result = null;
            // Matching ignores case, so "flow" and "FLOW" both give FLOW; null or an unknown name
            // gives null.
            if (value != null) {
                for (IncidentType incidentType : values()) {
                    if (incidentType.name().equalsIgnoreCase(value)) {
                        result = incidentType;
                        break;
                    }
                }
            }

            return result;
        }

        public static IncidentType fromInt(final int value) {
            IncidentType result = null;
            // Codes follow their own order, not the declaration order: 2 gives EVENT although
            // EVENT is declared third, and 4 gives INCIDENT. Any other code, such as 0, gives
            // null.
            switch (value) {
                case 1:
                    result = CONSTRUCTION;
                    break;
                case 2:
                    result = EVENT;
                    break;
                case 3:
                    result = FLOW;
                    break;
                case 4:
                    result = INCIDENT;
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        }

        /**
         * Each constant overrides this to return its own icon resource.
         */
        abstract int getDrawableResId();
    }
}
