/*
 * Decides whether the current local time falls inside a weekly window given by a weekday and a
 * start and end hour and minute. The weekday is compared with Calendar.DAY_OF_WEEK, so 1 is Sunday
 * and 7 is Saturday. Start, end and now are each rebuilt on a calendar reset to epoch zero, so
 * only the hour and minute are compared.
 */
package art.servers.fleetserver.configuration;

import art.servers.Shared;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Calendar;

@JsonRootName("Configuration bus action scheduler")
public class ConfigurationBusActionScheduler
{
    /* Weekday */
    @JsonProperty("Weekday")
    public int weekday = 0;

    /* Start hour */
    @JsonProperty("Start hour")
    public int starthour = 0;

    /* Start minutes */
    @JsonProperty("Start minutes")
    public int startminutes = 0;

    /* End hour */
    @JsonProperty("End hour")
    public int endhour = 0;

    /* End minutes */
    @JsonProperty("End minutes")
    public int endminutes = 0;



    /**
     * Both ends are inclusive at minute precision: with a start of 8:30 and an end of 9:00, a time
     * of 9:00:45 reduces to 9:00 and is active. A window crossing midnight, such as 22:00 to
     * 02:00, never matches because the start is later than the end.
     */
    public boolean active()
    {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // A weekday outside 1 to 7 never matches, so such a scheduler is never active.
            int currentweekday = calendar.get(Calendar.DAY_OF_WEEK);
            if(weekday != currentweekday)
                return false;

            Calendar calendarStart = Calendar.getInstance();
            // Starting from epoch zero drops the date, so the three calendars differ only in the
            // fields set afterwards.
            calendarStart.setTimeInMillis(0L);
            calendarStart.set(Calendar.HOUR_OF_DAY, starthour);
            calendarStart.set(Calendar.MINUTE, startminutes);
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(0L);
            calendarEnd.set(Calendar.HOUR_OF_DAY, endhour);
            calendarEnd.set(Calendar.MINUTE, endminutes);
            calendarEnd.set(Calendar.SECOND, 0);
            calendarEnd.set(Calendar.MILLISECOND, 0);

            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTimeInMillis(0L);
            calendarCurrent.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendarCurrent.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            // Seconds and milliseconds are cleared on the current time too, so the whole end
            // minute counts as inside the window.
            calendarCurrent.set(Calendar.SECOND, 0);
            calendarCurrent.set(Calendar.MILLISECOND, 0);

            if((calendarStart.getTimeInMillis() <= calendarCurrent.getTimeInMillis()) && (calendarCurrent.getTimeInMillis() <= calendarEnd.getTimeInMillis()))
                return true;
            
            return false;
        }
        catch(Exception exception)
        {
            Shared.printstack("ConfigurationBusActionScheduler", exception);
            return false;
        }
    }
}
