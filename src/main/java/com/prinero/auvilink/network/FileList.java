/*
 * Holds one shared record-file search result: the device it belongs to and its file list. The list
 * is filled page by page through SetSearchResult and read out as a copy through GetSearchResult.
 * The three methods that touch the result lock the instance, so a reader never sees a page half
 * added. FileItem describes one recorded file by its begin and end FileTime values. FileTime
 * converts between field-by-field times, Calendar values and epoch milliseconds.
 */
package com.prinero.auvilink.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//Global, only one-m_fileList, global flow
public class FileList {
    /**
     * Shared instance returned by Instant; the field is public and not final, so it can also be
     * reached or replaced directly.
     */
    public static FileList m_fileList = new FileList();

    SearchResult m_searchResult = new SearchResult();

    public static FileList Instant() {
        return m_fileList;
    }


    /**
     * A startIndex of 0 or less starts a new result: the list is cleared and the device ID
     * replaced. Any higher index appends to the existing list without checking the ID. Entries 0
     * to count-1 of mFileItem are copied, so count must not exceed its length, and a count of 0 or
     * less adds nothing. Only the item wrappers are new; the FileTime objects and handle arrays
     * are shared with the caller. For example, a page at index 0 with 20 items followed by one at
     * 20 with 5 items leaves 25 entries.
     */
    public int SetSearchResult(String strDeviceID, short startIndex,short count, FileItem[] mFileItem) {

        synchronized(this) {
            if(startIndex <= 0){
                this.m_searchResult.fileItem.clear();
                this.m_searchResult.strDeviceID = strDeviceID;
            }

            for (int i = 0; i < count; i++) {
                FileItem fileItem = new FileItem();

                fileItem.fileBeginTime = mFileItem[i].fileBeginTime;
                fileItem.fileEndTime = mFileItem[i].fileEndTime;
                fileItem.nFileSize = mFileItem[i].nFileSize;
                fileItem.strFileName = mFileItem[i].strFileName;
                fileItem.fileHandler = mFileItem[i].fileHandler;
                this.m_searchResult.fileItem.add(fileItem);
            }


        }

        return 0;
    }

    /**
     * Returns a fresh String copy of the device ID, or null when no search has set one.
     */
    public String GetSelectDevice() {

        //for now, return null if not selected device
        synchronized (this) {
            if (this.m_searchResult.strDeviceID == null)
                return null;

            String strDeviceID = new String(this.m_searchResult.strDeviceID);
            return strDeviceID;
        }
    }

    /**
     * Builds a new SearchResult under the lock, so pages added later do not change the returned
     * list; as in SetSearchResult, the FileTime objects and handle arrays are still shared.
     */
    public SearchResult GetSearchResult() {

        SearchResult searchResult = new SearchResult();

        synchronized (this) {
            searchResult.strDeviceID = this.m_searchResult.strDeviceID;

            for(int i=0;i<this.m_searchResult.fileItem.size();i++){
                FileItem fileItem = this.m_searchResult.fileItem.get(i);
                FileItem sFileItem = new FileItem();
                sFileItem.fileBeginTime = fileItem.fileBeginTime;
                sFileItem.fileEndTime = fileItem.fileEndTime;
                sFileItem.nFileSize = fileItem.nFileSize;
                sFileItem.strFileName = fileItem.strFileName;
                sFileItem.fileHandler = fileItem.fileHandler;
                searchResult.fileItem.add(sFileItem);
            }


        }

        return searchResult;
    }

    public static class FileItem implements Cloneable{
        public String strFileName=null;
        public FileTime fileBeginTime;//int[7];
        public FileTime fileEndTime;//int[7];
        public int nFileSize;
        public int[] fileHandler;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("FileItem{");
            builder.append("strFileName='").append(strFileName).append('\'');
            // fileBeginTime and fileEndTime must be set, otherwise toString throws
            // NullPointerException.
            builder.append(", fileBeginTime=").append(fileBeginTime.toString());
            builder.append(", fileEndTime=").append(fileEndTime.toString());
            builder.append(", nFileSize=").append(nFileSize);
            builder.append('}');
            return builder.toString();
        }

        /**
         * Object.clone makes a shallow copy, so the clone shares the name, both times and the
         * handle array with the original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Difference in milliseconds between the two parsed times; an end 30 seconds after the
         * begin gives 30000. The millisecond fields do not count because getTimeLong drops them.
         */
        public long getDuration(){
            long begin = fileBeginTime.getTimeLong();
            long end = fileEndTime.getTimeLong();
            return end - begin;
        }
    }

    public static class FileTime{
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        public int millisecond;

        public FileTime(){}

        /**
         * Reads the fields in the order year, month, day, hour, minute, second, millisecond, so ts
         * needs at least seven entries.
         */
        public FileTime(int[] ts){
            year=ts[0];
            month=ts[1];
            day=ts[2];
            hour=ts[3];
            minute=ts[4];
            second=ts[5];
            millisecond=ts[6];
        }

        public FileTime(long timelong){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timelong);
            year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to store months as 1 to 12.
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DATE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            millisecond = calendar.get(Calendar.MILLISECOND);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(year).append("-").append(month).append("-").append(day);
            String format = String.format(" %02d:%02d:%02d", hour, minute, second);
            builder.append(format);

            return builder.toString();
        }

        /**
         * Builds year-month-day hour:minute:second:millisecond and parses it with a pattern that
         * stops at seconds. SimpleDateFormat.parse accepts the trailing text, so milliseconds are
         * ignored. The default time zone is used, and if parsing fails the current time is
         * returned instead.
         */
        public long getTimeLong(){
            String strT = new StringBuilder().append(this.year).append("-").append(this.month).append("-").append(this.day).append(" ").append(this.hour).append(":")
                    .append(this.minute).append(":").append(this.second)
                    .append(":").append(this.millisecond).toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=new Date();
            try {

                date = sdf.parse(strT);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date.getTime();
        }

        /**
         * Current time to the second, with millisecond left at 0.
         */
        public static FileTime getNowTime(){
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            FileTime fileTime = new FileTime();
            fileTime.setYear(year);
            fileTime.setDay(day);
            fileTime.setMonth(month);
            fileTime.setHour(hour);
            fileTime.setMinute(minute);
            fileTime.setSecond(second);
            return fileTime;
        }

        /**
         * Copies all seven fields from param, which must not be null.
         */
        public void setTime(FileTime param){
            this.year=param.year;
            this.month=param.month;
            this.day=param.day;
            this.hour=param.hour;
            this.minute=param.minute;
            this.second=param.second;
            this.millisecond=param.millisecond;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getMillisecond() {
            return millisecond;
        }

        public void setMillisecond(int millisecond) {
            this.millisecond = millisecond;
        }
    }


    public static class SearchResult {
        public String strDeviceID = null;
        /**
         * Files in the order their pages were added.
         */
        public List<FileItem> fileItem = new ArrayList<FileItem>();
    }
}
