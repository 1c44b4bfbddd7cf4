/*
 * Holds one reminder's data and turns it into display text. The reminder's start is the dateTime
 * string in "yyyy-MM-dd HH:mm" form. Its due moment is that start plus reminderOccurTime, counted
 * in the unit coded by reminderOccurTimeUnit (0 minutes, 1 hours, 2 days, other values weeks in
 * the date math). getReminderStatusMsg compares the due moment with the current minute from
 * getCurrentDate, returns a countdown or "Expired", and writes reminderStatus as a side effect, so
 * getReminderStatus reflects the last such call. The other methods map numeric codes to labels and
 * reformat dates, and the inner ReminderItemTimeSet computes a min, max, step and count for a
 * chosen code.
 */
package com.evtetec.callasure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReminderItem
{
    /**
     * Start of the reminder, expected in "yyyy-MM-dd HH:mm" form by every parser below; it is null
     * until setDateTime runs.
     */
    String dateTime;
    long reminderItemId;
    /**
     * Count of units after dateTime at which the reminder falls due; the unit comes from
     * reminderOccurTimeUnit.
     */
    int reminderOccurTime;
    /**
     * Unit code: 0 minutes, 1 hours, 2 days; the date math treats every other value as weeks,
     * while getTimeUnitString treats values outside 0-3 as minutes.
     */
    int reminderOccurTimeUnit;
    /**
     * Labels indexed by unit code, read by getTimeUnitInt.
     */
    CharSequence [] timeUnitNames = { "Mins", "Hours", "Days", "Weeks" };

    /**
     * Package-private, so only code in this package creates items; every field keeps its default
     * until the setters run.
     */
    ReminderItem()
    {
    }

    public int getReminderOccurTime() {
        return reminderOccurTime;
    }

    public long getReminderCalEventId() {
        return reminderCalEventId;
    }

    public void setReminderCalEventId(long reminderCalEventId) {
        this.reminderCalEventId = reminderCalEventId;
    }

    long reminderCalEventId;

    public void setReminderOccurTime(int reminderOccurTime) {
        this.reminderOccurTime = reminderOccurTime;
    }

    public int getReminderOccurTimeUnit() {
        return reminderOccurTimeUnit;
    }

    public void setReminderOccurTimeUnit(int reminderOccurTimeUnit) {
        this.reminderOccurTimeUnit = reminderOccurTimeUnit;
    }

    public String getReminderContactName() {
        return reminderContactName;
    }

    public void setReminderContactName(String reminderContactName) {
        this.reminderContactName = reminderContactName;
    }

    String reminderContactName;
    /**
     * Type code: 0 call back, 1 expect call, 2 notes; both text methods map any other value to the
     * call-back label.
     */
    int reminderType;

    public int getReminderType() {
        return reminderType;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    public int getReminderStatus() {
        return reminderStatus;
    }

    public void setReminderStatus(int reminderStatus) {
        this.reminderStatus = reminderStatus;
    }

    /**
     * Written by getReminderStatusMsg: 1 when expired, 0 otherwise.
     */
    int reminderStatus;

    public String getReminderContactNo() {
        return reminderContactNo;
    }

    public void setReminderContactNo(String reminderContactNo) {
        this.reminderContactNo = reminderContactNo;
    }

    /**
     * Starts as an empty string, unlike reminderContactName, so printData shows it empty rather
     * than "null" when unset.
     */
    String reminderContactNo="";

    public long getReminderItemId() {
        return reminderItemId;
    }

    public void setReminderItemId(long reminderItemId) {
        this.reminderItemId = reminderItemId;
    }

    public String getReminderDesc() {
        return reminderDesc;
    }

    public void setReminderDesc(String reminderItemText) {
        this.reminderDesc = reminderItemText;
    }

    String reminderDesc="";


    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    private String formatData(int input)
    {
        return (input > 9 ? "" + input : "0" + input);
    }
    /**
     * Returns the current local time, truncated to the minute, in the same pattern dateTime uses,
     * so the two can be parsed and compared alike.
     */
    public String getCurrentDate()
    {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DATE);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        String currentDate=formatData(mYear)+"-"+formatData(mMonth+1)+"-"+formatData(mDay)+" "+formatData(mHour)+":"+formatData(mMinute);
        Calendar cal = new GregorianCalendar();
        Date creationDate = cal.getTime();
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        currentDate = date_format.format(creationDate);
        return currentDate;

    }

    /**
     * The due moment is the parsed dateTime plus reminderOccurTime units, and the balance is the
     * due moment minus now in milliseconds, cast to int. A negative balance, or a due moment
     * before now, marks the reminder expired. Otherwise the balance is divided down to whole
     * units, and when that gives zero the next smaller unit is reported instead. The status field
     * is written on every call.
     */
    public String getReminderStatusMsg()
    {
        String reminderCreateDT=getDateTime();
        String currentDT=getCurrentDate();
        String parsedDateTime=null;
        boolean isReminderExpired=false;

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date endDate,startDate;
        startDate = endDate = null;
        String balanceTimeString = null;
        try
        {
            // Both sides go through one formatter, so seconds are dropped from now as well as from
            // dateTime.
            startDate = date_format.parse(currentDT);
            endDate = date_format.parse(reminderCreateDT);
            if(getReminderOccurTimeUnit()==0)
            {
                /*minutes Checking*/
                endDate.setTime(endDate.getTime()+(60*1000*getReminderOccurTime()));
                int balanceTime = (int) (endDate.getTime()-startDate.getTime());
                if(balanceTime<0 ||endDate.before(startDate))
                {
                    isReminderExpired=true;
                }
                // Integer division truncates: 10:00 plus 30 mins, checked at 10:20, leaves 600000
                // ms and gives "10 mins"; under a minute left gives 0, reported as "next 1 mins".
                balanceTime =balanceTime/(60*1000);
                balanceTimeString = String.valueOf(balanceTime)+" mins";
                if(balanceTime==0)
                {
                    balanceTimeString = "next "+"1 mins";
                }

            }
            else if(getReminderOccurTimeUnit()==1)
            {
                /*hours Checking*/
                endDate.setTime(endDate.getTime()+(60*60*1000*getReminderOccurTime()));
                int balanceTime = (int) (endDate.getTime()-startDate.getTime());
                if(balanceTime<0 ||endDate.before(startDate))
                {
                    isReminderExpired=true;
                }
                balanceTime =balanceTime/(60*60*1000);
                balanceTimeString = String.valueOf(balanceTime)+" hrs";
                if(balanceTime==0)
                {
                    // Under an hour left: created 09:00 with 2 hrs and checked at 10:30 leaves
                    // 1800000 ms, which is 0 hrs, so it reports "30 mins".
                    balanceTime = (int) ((endDate.getTime()-startDate.getTime())/(60*1000)) ;
                    balanceTimeString = String.valueOf(balanceTime)+" mins";
                }
            }
            else if(getReminderOccurTimeUnit()==2)
            {
        /*Days Checking*/
                long finalTime=0;
                long mul = 24*60*60*1000*getReminderOccurTime();
                finalTime =mul +(endDate.getTime());

                endDate.setTime(finalTime);

                int balanceTime = (int) (endDate.getTime()-startDate.getTime());
                if(balanceTime<0 ||endDate.before(startDate))
                {
                    isReminderExpired=true;
                }
                balanceTime =balanceTime/(24*60*60*1000);
                balanceTimeString = String.valueOf(balanceTime)+" days";
                if(balanceTime==0)
                {
                    // Under a day left: created 09:00 with 1 day and checked at 21:00 the same day
                    // leaves 43200000 ms, which is 0 days, so it reports "12 hrs".
                    balanceTime = (int) ((endDate.getTime()-startDate.getTime())/(60*60*1000));
                    balanceTimeString = String.valueOf(balanceTime)+" hrs";
                }
            }
            else
            {
		 /*weeks checking*/
                endDate.setTime(endDate.getTime()+(7*24*60*60*1000*getReminderOccurTime()));
                int balanceTime = (int) (endDate.getTime()-startDate.getTime());
                if(balanceTime<0 ||endDate.before(startDate))
                {
                    isReminderExpired=true;
                }
                balanceTime =balanceTime/(7*24*60*60*1000);
                balanceTimeString = String.valueOf(balanceTime)+" weeks";
                if(balanceTime==0)
                {
                    // Under a week left: 1 week, checked two days after creation, leaves 5 days of
                    // milliseconds, which is 0 weeks, so it reports "5 days".
                    balanceTime = (int) ((endDate.getTime()-startDate.getTime())/(24*60*60*1000 )) ;
                    balanceTimeString = String.valueOf(balanceTime)+" days";
                }

            }
        }
        catch(Exception ex)
        { }
        // If either parse throws, the empty catch leaves the flag false and balanceTimeString
        // null, so this yields "Upcoming in null" and sets status 0.
        if(isReminderExpired)
        {
            parsedDateTime = "Expired";
            setReminderStatus(1);
        }
        else
        {
            parsedDateTime="Upcoming in "+balanceTimeString;
            setReminderStatus(0);
        }
        return parsedDateTime;
    }

    /**
     * A code of 0 and any unknown code both give "Call Back".
     */
    public String getReminderTypeText()
    {
        String reminderTypeText = "Call Back";
        switch (getReminderType())
        {
            case 0:
                reminderTypeText = "Call Back";
                break;
            case 1:
                reminderTypeText = "Expect Call";
                break;
            case 2:
                reminderTypeText = "Notes";
                break;
            default:
                reminderTypeText = "Call Back";
                break;

        }

        return reminderTypeText;
    }

    /**
     * Two-letter short codes for the same type mapping that getReminderTypeText uses.
     */
    public String getFormattedReminderType()
    {
        String reminderTypeText = "CB";
        switch (getReminderType())
        {
            case 0:
                reminderTypeText = "CB";
                break;
            case 1:
                reminderTypeText = "EC";
                break;
            case 2:
                reminderTypeText = "QN";
                break;
            default:
                reminderTypeText = "CB";
                break;

        }

        return reminderTypeText;
    }
    /**
     * Returns the due moment, dateTime plus the occur offset, in "yyyy-MM-dd HH:mm"; 10:00 with 30
     * mins gives 10:30 on the same day. Unit handling matches getReminderStatusMsg.
     */
    public String getFormattedEndDate()
    {
        String reminderCreateDT=getDateTime();
        String currentDT=getCurrentDate();
        String parsedDate=null;
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date endDate = null;
        try
        {
            date_format.parse(currentDT);
            endDate = date_format.parse(reminderCreateDT);
            if(getReminderOccurTimeUnit()==0)
            {
                /*minutes Checking*/
                endDate.setTime(endDate.getTime()+(60*1000*getReminderOccurTime()));
            }
            else if(getReminderOccurTimeUnit()==1)
            {
                /*hours Checking*/
                endDate.setTime(endDate.getTime()+(60*60*1000*getReminderOccurTime()));
            }
            else if(getReminderOccurTimeUnit()==2)
            {
                long finalTime=0;
                long mul = 24*60*60*1000*getReminderOccurTime();
                finalTime =mul +(endDate.getTime());
                endDate.setTime(finalTime);
            }
            else
            { // weeks
                endDate.setTime(endDate.getTime()+(7*24*60*60*1000*getReminderOccurTime()));
            }
        }
        catch(Exception ex)
        { }
        // If dateTime fails to parse, endDate is still null here and this call throws
        // NullPointerException.
        parsedDate = date_format.format(endDate.getTime());
        return parsedDate;
    }

    /**
     * Reformats the dateTime field as day and short month name. If parsing fails, it prints the
     * stack trace and falls back to the moment captured just before the parse.
     */
    public String getFormattedDateTime()
    {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final Calendar c = Calendar.getInstance();
        Calendar cal = new GregorianCalendar();
        Date reminderCreateTime= cal.getTime();
        try {
            reminderCreateTime= date_format.parse(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(reminderCreateTime);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM");
        return df.format(c.getTime());
    }

    /**
     * Works like getFormattedDateTime, but on the argument, which shadows the field, and it adds a
     * two-digit year.
     */
    public String getFormattedDate(String dateTime)
    {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final Calendar c = Calendar.getInstance();
        Calendar cal = new GregorianCalendar();
        Date reminderCreateTime= cal.getTime();
        try {
            reminderCreateTime= date_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(reminderCreateTime);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
        return df.format(c.getTime());
    }
    /**
     * Gives the 24-hour hour and minute of the argument, with the current time as the fallback
     * when parsing fails.
     */
    public String getFormattedTime(String dateTime)
    {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final Calendar c = Calendar.getInstance();
        Calendar cal = new GregorianCalendar();
        Date reminderCreateTime= cal.getTime();
        try {
            reminderCreateTime= date_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(reminderCreateTime);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(c.getTime());
    }

    /**
     * Maps a label back to its index in timeUnitNames; an unknown or null label gives 0, meaning
     * minutes.
     */
    public int getTimeUnitInt(String timeUnit)
    {
        // The match is exact and case-sensitive, so "hours" falls through to 0 while "Hours" gives
        // 1.
        for(int count=0;count < 4;count++)
        {
            if(timeUnitNames[count].equals(timeUnit))
            {
                return count;
            }

        }
        return 0;
    }
    /**
     * Each label has a leading space and a trailing period for use in getNotifyTime.
     */
    public String getTimeUnitString() {
        String timeUnitString = null;
        switch (reminderOccurTimeUnit)
        {
            case 0: timeUnitString=" minutes.";
                break;
            case 1: timeUnitString=" hours.";
                break;
            case 2: timeUnitString=" days.";
                break;
            case 3: timeUnitString=" weeks.";
                break;
            default: timeUnitString=" minutes.";
                break;
        }

        return timeUnitString;
    }

    public String getNotifyTime()
    {
        // The literal space plus the label's leading space give two spaces: 30 with unit 0 gives
        // "In 30  minutes.".
        return "In "+getReminderOccurTime()+" "+getTimeUnitString();
    }


    /**
     * Non-static, so each instance needs an enclosing ReminderItem; its values come only from
     * setTimeValue or the setters.
     */
    public  class  ReminderItemTimeSet
    {
        int timeWheelMin;
        int timeWheelMax;
        int timeWheelInterval;
        int timeWheelCnt;

        ReminderItemTimeSet()
        {
        }

        public int getTimeWheelMin() {
            return timeWheelMin;
        }

        public void setTimeWheelMin(int timeWheelMin) {
            this.timeWheelMin = timeWheelMin;
        }

        public int getTimeWheelMax() {
            return timeWheelMax;
        }

        public void setTimeWheelMax(int timeWheelMax) {
            this.timeWheelMax = timeWheelMax;
        }

        public int getTimeWheelInterval() {
            return timeWheelInterval;
        }

        public void setTimeWheelInterval(int timeWheelInterval) {
            this.timeWheelInterval = timeWheelInterval;
        }

        public int getTimeWheelCnt() {
            return timeWheelCnt;
        }

        public void setTimeWheelCnt(int timeWheelCnt) {
            this.timeWheelCnt = timeWheelCnt;
        }

        /**
         * A value of 3 gives 1 to 2 with step 1, 2 gives 1 to 6, 1 gives 1 to 23, and any other
         * value gives 5 to 55 with step 5.
         */
        public void setTimeValue(int value)
        {
            if(value==3)
            {
                timeWheelMin=1;
                timeWheelMax =2;
                timeWheelInterval=1;
            }
            else if(value==2)
            {
                timeWheelMin=1;
                timeWheelMax =6;
                timeWheelInterval=1;
            }
            else if(value==1)
            {
                timeWheelMin=1;
                timeWheelMax =23;
                timeWheelInterval=1;
            }
            else
            {
                timeWheelMin=5;
                timeWheelMax =55;
                timeWheelInterval=5;
            }
            // Counts the values in the inclusive range: (55-5)/5+1 = 11, and (23-1)/1+1 = 23.
            timeWheelCnt =((timeWheelMax -timeWheelMin)/timeWheelInterval)+1;
        }
    }


    /**
     * One-line text of id, date, description and contact; null fields print as "null".
     */
    public String printData()
    {
        return "RowId-"+getReminderItemId() + " Date-"+getDateTime()+ " ItemDesc-"+getReminderDesc()+" ContactName:-"+getReminderContactName()+" ContactNo:-"+getReminderContactNo();
    }

}
