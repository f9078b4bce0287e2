/*
 * Models a medicine entrustment: text fields, an effective-date code and a list of
 * TimespansFeedData, each of which groups MedicineTimeSpans entries under a timespan. Callers fill
 * in the feeds through getFeedByTime, which finds or appends a feed, and then serialize the whole
 * object. toHashMap flattens every feed entry into one list of maps, while ToJson nests the
 * entries under each feed's timespan. Both build their keys from the Param constants. getDone and
 * getOnlyDoing summarize the feeds' status values, and the empty-string getters keep nulls out of
 * the JSON.
 */
package com.cylavo.dto.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineEntrustedDetailData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Key names shared by toHashMap and ToJson, so changing a value here changes the field name on
     * the wire for both.
     */
    public static class Param {
        // submit （必填）
        public static final String SUBMIT = "submit";

        // symptom （症状）
        public static final String SYMPTOM = "symptom";

        // sickType （病症种类）
        public static final String SICKTYPE = "sickType";

        // student name
        public static final String STUDENT = "student";

        // remark（备注）
        public static final String REMARK = "remark";

        // 生效日期（0:当日，1:明日）
        public static final String EXCUTEDATE = "excuteDate";

        // 服药位置
        public static final String POSITION = "position";

        /**
         * Used only by toHashMap, as the key of its flat list of per-medicine maps.
         */
        public static final String TIMESPANS = "timespans";

        // 药名 timespans.medicine_Name
        public static final String MEDICINENAME = "medicine_Name";
        // 服药方式 timespans.rice_beforeOrafter
        public static final String RICE_BEFOREORAFTER = "rice_beforeOrafter";
        // 用量 timespans.usage_dosage
        public static final String MEDICINEUSAGEDOSAGE = "usage_dosage";
        /**
         * The feed's timespan key. toHashMap repeats it in every medicine map, while ToJson writes
         * it once per feed object.
         */
        public static final String TIMESPAN = "timespan";

        /**
         * TIMESPANS_FEED and MEDICINE_USAGE are used only by ToJson: the outer array of feed
         * objects and each feed's array of medicines.
         */
        public static final String TIMESPANS_FEED = "timespans_feed";
        public static final String MEDICINE_USAGE = "medicine_Usage";

        public static final String ID = "id";
        public static final String DAY = "day";

        public static final String START = "start";
        public static final String END = "end";
        public static final String TEACH = "teach";
        public static final String CATEGORY = "category";
        public static final String USER_NAME = "userName";

    }

    private int id;
    private int status;
    // submit （必填）
    private String submit;

    private String picUrl;
    private String studentName;
    private String submitName;

    // symptom （症状）
    private String symptom;

    // sickType （病症种类）
    private String sickType;

    // student name
    private String student;

    // remark（备注）
    private String remark;

    // 生效日期（0:当日，1:明日）
    private String excuteDate;

    private String position;

    /**
     * Lazily created by getFeeds, so it can still be null whenever only setFeed(null) or
     * deserialization has set it.
     */
    private List<TimespansFeedData> timespans_feed;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSubmitName() {
        return submitName;
    }

    public void setSubmitName(String submitName) {
        this.submitName = submitName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Creates and stores an empty list on first use, so after any call, toHashMap and ToJson see a
     * non-null list.
     */
    public List<TimespansFeedData> getFeeds() {
        if (timespans_feed == null) {
            timespans_feed = new ArrayList<TimespansFeedData>();
        }
        return timespans_feed;
    }

    /**
     * Finds the feed whose timespan equals the argument, or appends a new feed with that timespan.
     * Repeated calls with the same timespan therefore return the same object, and callers can fill
     * it in place.
     */
    public TimespansFeedData getFeedByTime(String timespan) {
        boolean bool = false;
        TimespansFeedData feedData = null;
        // This first getFeeds call guarantees that timespans_feed is non-null for the add further
        // down.
        int len = getFeeds().size();
        for (int i = 0; i < len; i++) {
            feedData = getFeeds().get(i);
            // Each stored feed must have a non-null timespan, because equals is called on the
            // stored value rather than on the argument.
            if (feedData.getTimespan().equals(timespan)) {
                bool = true;
                break;
            }
        }
        // no feed for this timespan yet: create and append one
        if (bool == false) {
            feedData = new TimespansFeedData();
            feedData.setTimespan(timespan);
            // Adding to the field rather than to a copy is what makes the new feed visible to
            // later lookups and to serialization.
            timespans_feed.add(feedData);
        }
        return feedData;
    }

    public void setFeed(List<TimespansFeedData> feed) {
        this.timespans_feed = feed;
    }

    /**
     * submit, symptom, student, remark and position read as "" when null; sickType has no such
     * fallback and can return null.
     */
    public String getSubmit() {
        return submit == null ? "" : submit;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public String getSickType() {
        return sickType;
    }

    public void setSickType(String sickType) {
        this.sickType = sickType;
    }

    public String getSymptom() {
        return symptom == null ? "" : symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getStudent() {
        return student == null ? "" : student;
    }

    public void setStudent(String student) {
        this.student = student;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Turns the stored code into a display label: "0" gives the today label, "1" gives the
     * tomorrow label, and any other value, including null, is returned as stored.
     */
    public String getExcuteDate() {
        if ("0".equals(excuteDate)) {
            return "今天生效";
        } else if ("1".equals(excuteDate)) {
            return "明天生效";
        }
        return excuteDate;
    }

    public void setExcuteDate(String excuteDate) {
        // Strips a parenthesized wrapper before storing, so "(1)" is stored as "1" and
        // getExcuteDate then shows the tomorrow label.
        this.excuteDate = getKuoHaoSub(excuteDate);
    }

    public String getPosition() {
        return position == null ? "" : position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // returns the text inside the parentheses, if any
    public String getKuoHaoSub(String postStr) {
        if (postStr != null && postStr.contains("(")) {
            // Takes the text between the first "(" and the first ")"; for "( x )" the inner spaces
            // are kept, giving " x ".
            return postStr.substring(postStr.indexOf("(") + 1, postStr.indexOf(")"));
        } else {
            return postStr;
        }
    }

    /**
     * Fields are put as stored, nulls included, since no getters are used. Feeds and medicine
     * lists that are null are skipped, and an empty "timespans" list is still sent.
     */
    public Map<String, Object> toHashMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Param.SUBMIT, submit);
        params.put(Param.SYMPTOM, symptom);
        params.put(Param.SICKTYPE, sickType);
        params.put(Param.STUDENT, student);
        params.put(Param.REMARK, remark);
        params.put(Param.EXCUTEDATE, excuteDate);
        params.put(Param.POSITION, position);
        List<Map<String, Object>> timespansParam = new ArrayList<Map<String, Object>>();
        if (timespans_feed != null) {
            int feedSize = timespans_feed.size();
            TimespansFeedData tempFeedData;
            for (int i = 0; i < feedSize; i++) {
                tempFeedData = (TimespansFeedData) timespans_feed.get(i);
                if (tempFeedData != null && tempFeedData.getTimespans() != null) {
                    int sizeTemp = tempFeedData.getTimespans().size();
                    for (int j = 0; j < sizeTemp; j++) {
                        Map<String, Object> values = new HashMap<String, Object>();
                        // Every entry is cast to MedicineTimeSpans, so any other element type in
                        // the list throws ClassCastException. The four values of each entry become
                        // one flat map that repeats its timespan.
                        values.put(Param.MEDICINENAME, ((MedicineTimeSpans) tempFeedData.getTimespans().get(j))
                                .getMedicineName());
                        values.put(Param.RICE_BEFOREORAFTER, ((MedicineTimeSpans) tempFeedData.getTimespans().get(j))
                                .getRice_beforeOrafter());
                        values.put(Param.TIMESPAN, ((MedicineTimeSpans) tempFeedData.getTimespans().get(j))
                                .getTimespan());
                        values.put(Param.MEDICINEUSAGEDOSAGE,
                                ((MedicineTimeSpans) tempFeedData.getTimespans().get(j)).getMedicineUsageDosage());
                        timespansParam.add(values);
                    }
                }
            }

        }
        // Two feeds with 2 and 1 medicines produce one list of 3 maps, with the grouping by feed
        // flattened away.
        params.put(Param.TIMESPANS, timespansParam);
        return params;
    }

    /**
     * 生成json串。
     */
    public JsonObject ToJson() {
        JsonObject jsonObject = new JsonObject();

        // Most text values go through the null-safe getters and urlEncode, so they are sent as ""
        // instead of being dropped.
        jsonObject.addProperty(Param.SUBMIT, getSubmit());
        jsonObject.addProperty(Param.SYMPTOM, urlEncode(getSymptom()));
        jsonObject.addProperty(Param.SICKTYPE, getSickType());
        jsonObject.addProperty(Param.STUDENT, getStudent());
        jsonObject.addProperty(Param.REMARK, urlEncode(getRemark()));
        // The raw excuteDate is sent rather than getExcuteDate, so the server gets the stored
        // code, not the display label.
        jsonObject.addProperty(Param.EXCUTEDATE, excuteDate);
        jsonObject.addProperty(Param.POSITION, urlEncode(getPosition()));

        JsonArray timespansParam = new JsonArray();
        if (timespans_feed != null) {
            int feedSize = timespans_feed.size();
            TimespansFeedData tempFeedData;
            for (int i = 0; i < feedSize; i++) {
                tempFeedData = (TimespansFeedData) timespans_feed.get(i);
                JsonObject values = new JsonObject();
                // Feeds that are null or have no medicine list add no object, so the array can be
                // shorter than timespans_feed.
                if (tempFeedData != null && tempFeedData.getTimespans() != null) {
                    JsonArray timespansTempParam = new JsonArray();
                    JsonObject valuesTemp = null;
                    int sizeTemp = tempFeedData.getTimespans().size();
                    for (int j = 0; j < sizeTemp; j++) {
                        valuesTemp = new JsonObject();
                        valuesTemp.addProperty(Param.MEDICINENAME,
                                urlEncode(((MedicineTimeSpans) tempFeedData.getTimespans().get(j)).getMedicineName()));
                        valuesTemp.addProperty(Param.RICE_BEFOREORAFTER, urlEncode(((MedicineTimeSpans) tempFeedData.getTimespans()
                                .get(j)).getRice_beforeOrafter()));
                        valuesTemp.addProperty(Param.MEDICINEUSAGEDOSAGE, urlEncode(((MedicineTimeSpans) tempFeedData.getTimespans()
                                .get(j)).getMedicineUsageDosage()));
                        timespansTempParam.add(valuesTemp);
                    }
                    // Unlike toHashMap, the medicine objects here leave out the timespan; it
                    // appears once on the enclosing feed object.
                    values.addProperty(Param.TIMESPAN, tempFeedData.getTimespan());
                    values.add(Param.MEDICINE_USAGE, timespansTempParam);
                    timespansParam.add(values);
                }
            }
        }
        // The array is always added, even when empty, so the key is present in every JSON
        // produced.
        jsonObject.add(Param.TIMESPANS_FEED, timespansParam);
        return jsonObject;
    }

    // maps null to an empty string; no actual encoding is done
    public String urlEncode(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return value;
    }

    /**
     * 各时间段的服药是否都已执行
     *
     * @return true：已完成 false：未完成
     */
    public boolean getDone() {
        // Returns true when the list is null or empty, because no feed has status 0 in that case.
        if (timespans_feed != null) {
            int len = timespans_feed.size();
            for (int i = 0; i < len; i++) {
                // Only status 0 counts as unfinished, so statuses such as [1, 2] make getDone
                // true.
                if (timespans_feed.get(i).getStatus() == 0) { // 有一个时机未完成执行就返回false
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 有无正在执行的时期
     */
    public boolean getOnlyDoing() {
        if (timespans_feed != null) {
            int len = timespans_feed.size();
            for (int i = 0; i < len; i++) {
                // Only status 1 counts as in progress, so statuses [0, 2] return false and [0, 1]
                // return true.
                if (timespans_feed.get(i).getStatus() == 1) { // 有一个时期为执行状态就返回true
                    return true;
                }
            }
        }
        return false;
    }

}
