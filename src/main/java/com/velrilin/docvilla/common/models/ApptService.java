/*
 * Appointment service data with a readable duration and a video flag derived from raw fields.
 */
package com.velrilin.docvilla.common.models;

public class ApptService {
    public String id;
    public double amountDollars;
    public int amount;
    public int timeAlloted;
    public int isForVideoInt;
    public String summary;
    public String description;

    public String getTimeStr() {
        int timeMinutes = timeAlloted;
        // Only more than 60 minutes switches to hours: 60 gives "60 min", 90 gives "1 hr 30 min",
        // 120 gives "2 hr".
        if (timeMinutes > 60) {
            int hours = timeMinutes / 60;
            int minutes = timeMinutes - (hours * 60);
            String str = hours + " hr";
            if (minutes > 0) {
                str += " " +minutes + " min";
            }
            return str;
        } else {
            return timeAlloted + " min";
        }
    }

    public boolean isForVideo() {
        // Only exactly 1 counts as video; 0, 2 or any other value gives false.
        return isForVideoInt == 1;
    }
}
