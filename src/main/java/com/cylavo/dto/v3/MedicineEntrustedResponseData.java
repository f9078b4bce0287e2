/*
 * A serializable summary row for an entrustment: id, integer status, sick type, names and entrust
 * time. The nested State class defines integer codes from -1 to 3, labeled in their trailing
 * comments. The getters map a null sick type or time to "", and getEntrustTime also reformats the
 * time for display through DataUtil.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

public class MedicineEntrustedResponseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class State {
        public final static int ACCEPT_NOT_SEND = -1; // 未发出
        public final static int ACCEPT_NOT = 0; // 未确认
        public final static int ACCEPT_HAVEBEEN = 1; // 已确认
        public final static int ACCEPT_FINISH = 2;// 已完成(中断)
        public final static int ACCEPT_CANCEL = 3; // 已取消(撤销)
    }

    private int id;
    private int status;

    /**
     * 病症种类
     */
    private String sickType;

    /**
     * 学生名称
     */
    private String name;

    /**
     * 家长名称
     */
    private String patriarch;

    /**
     * 委托时间
     */
    private String entrustTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The fallback to "" keeps a null sick type from reaching display code; name and patriarch can
     * still return null.
     */
    public String getSickType() {
        return sickType == null ? "" : sickType;
    }

    public void setSickType(String studentDisease) {
        this.sickType = studentDisease;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatriarch() {
        return patriarch;
    }

    public void setPatriarch(String patriarch) {
        this.patriarch = patriarch;
    }

    /**
     * Returns "" when unset and returns values that already contain "(" unchanged. Anything else
     * is wrapped as "(" + DataUtil.getDateFormat(value) + ")", so a yyyy/MM/dd HH:mm:ss string
     * becomes "(MM-dd)" and unparseable text is wrapped as it is.
     */
    public String getEntrustTime() {
        if (entrustTime == null) {
            return "";
        }
        String temp = entrustTime;
        if (entrustTime.contains("(") == false) {
            StringBuilder Sbuilder = new StringBuilder();
            Sbuilder.append("(").append(DataUtil.getDateFormat(entrustTime)).append(")");
            temp = Sbuilder.toString();
        }

        return temp;
    }

    public void setEntrustTime(String entrustTime) {
        this.entrustTime = entrustTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
