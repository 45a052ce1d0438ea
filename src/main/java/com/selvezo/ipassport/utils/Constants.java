/*
 * Holds app-wide codes: extra and key strings, tab and request codes, task, alert and status
 * numbers, and enums that translate stored codes to display labels. The enum lookups scan values()
 * on each call and, when nothing matches, mostly return null; ResidentMode.fromValue throws
 * instead, so callers must handle both outcomes.
 */
package com.selvezo.ipassport.utils;

public interface Constants {
    String TAG = "ecare";
    String BLUETOOTH_DEVICE_NAME = "device_name";

    int MESSAGE_TYPE_NURSE = 4;
    //用来区分是 那种类型的tab
    int TAB_TASK = 1;
    int TAB_ONGOING = 2;
    int TAB_MORE = 3;
    int TAB_VITAL = 4;
    int TAB_SALARY = 5;

    /**
     * Star levels one to seven; the index runs from 1 to 7 rather than following the ordinal, and
     * name holds a Chinese display label.
     */
    enum Skill {
        LEVEL_1("一星级", 1),
        LEVEL_2("二星级", 2),
        LEVEL_3("三星级", 3),
        LEVEL_4("四星级", 4),
        LEVEL_5("五星级", 5),
        LEVEL_6("六星级", 6),
        LEVEL_7("七星级", 7);
        private String name;
        private int index;

        Skill(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Linear scan by index; an index outside 1 to 7, such as 0, returns null.
         */
        public static String getName(int index) {
            for (Skill skill : values()) {
                if (skill.getIndex() == index) {
                    return skill.name;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are process-wide singletons, so this setter and setIndex change the label
         * or index for every user of that constant, and later index lookups match the new value.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * The Integer is unboxed for the == comparison, so a null argument throws
         * NullPointerException; an unmatched index returns null.
         */
        public static Skill fromValue(Integer index) {
            for (Skill level : Skill.values()) {
                if (level.getIndex() == index) {
                    return level;
                }
            }
            return null;
        }

        /**
         * Nested inside Skill with the same twelve codes as the top-level BinaryFileType, so both
         * USER_ICON constants are 0.
         */
        public interface BinaryFileType {
            int USER_ICON = 0;
            int WORKER_ICON = 1;
            int SENIOR_ICON = 2;
            int DOMAIN_ICON = 3;
            int FLOOR_PICTURE = 4;
            int MEAL_PICTURE = 5;
            int EXERCISE_PICTURE = 6;
            int NURSE_ICON = 7;
            int CERTIFICATE_ICON = 8;

            int IDENTITY_PICA_ICON = 9;
            int IDENTITY_PICB_ICON = 10;
            int CERTIFICATE_PIC_ICON = 11;
        }
    }
    /**
     * Binary File Type
     */
    interface BinaryFileType {
        int USER_ICON = 0;
        int WORKER_ICON = 1;
        int SENIOR_ICON = 2;
        int DOMAIN_ICON = 3;
        int FLOOR_PICTURE = 4;
        int MEAL_PICTURE = 5;
        int EXERCISE_PICTURE = 6;
        int NURSE_ICON = 7;
        int CERTIFICATE_ICON = 8;

        int IDENTITY_PICA_ICON = 9;
        int IDENTITY_PICB_ICON = 10;
        int CERTIFICATE_PIC_ICON = 11;
    }

    interface MessageReadStatus {
        int STATUS_MSG_UNREAD = 0;
        int STATUS_MSG_READED = 1;
    }

    int REQUEST_CONNECT_DEVICE = 3;
    int REQUEST_ENABLE_BT = 4;

    String EXTRA_VERSION = "version";
    String EXTRA_ALARM = "alarm";
    String EXTRA_ACCOUNT = "account";
    String EXTRA_INDEX = "index";
    String EXTRA_SENIOR = "senior";
    String EXTRA_DATE = "date";
    String EXTRA_TASK = "task";
    String EXTRA_RED_FLAG = "red_flag";
    String EXTRA_NIGHT_INFO = "night_info";
    String EXTRA_SERVICE_INFO = "service_info";
    String EXTRA_VIDEO = "video";
    String EXTRA_TASK_ASSIGNED = "task_assigned";
    String EXTRA_TASK_UNASSIGNED = "task_unassigned";
    String EXTRA_TASK_HISTORY = "task_history";
    String EXTRA_TASK_ONGOING = "task_ongoing";
    String EXTRA_ASSIGNED_TASK = "assigned_task";
    String EXTRA_UNASSIGNED_TASK = "unassigned_task";

    String KEY_UserId = "userId";
    String KEY_Ticket = "ticket";
    String KEY_Header = "header";
    String KEY_Authorization = "Authorization";


    /**
     * Codes overlap between groups: TYPE_ACCEPT and TYPE_FALL are both 1, and the three open-task
     * types share 2, so a number is only meaningful together with the context it came from.
     */
    int TYPE_TASK_ONGOING = 2;
    int TYPE_TASK_ASSIGNED = 2;
    int TYPE_TASK_UNASSIGNED = 2;
    int TYPE_TASK_HISTORY = 3;
    int TYPE_CALL = 0;
    int TYPE_ACCEPT = 1;
    int TYPE_NOT_ACCEPT = 2;
    int TYPE_VERIFY = 200;
    /**
     * Alert kinds are numbered from 100 to 110 with 109 unused, apart from fall and incontinence,
     * which use 1 and 2.
     */
    int TYPE_LEAVE_BED = 100;
    int TYPE_MOTION = 101;
    int TYPE_GATE = 102;
    int TYPE_HEALTH = 103;
    int TYPE_FRIDGE = 104;
    int TYPE_FIREDOOR = 105;
    int TYPE_WHEELCHAIR = 106;
    int TYPE_DOOR = 107;
    int TYPE_TEMPERATURE = 108;
    int TYPE_FALL = 1;
    int TYPE_INCONTINENCE = 2;
    int TYPE_MISS_CALL = 110;
    String PARAM_ON_DUTY = "on_duty";
    String PARAM_TAG_NO = "tagNo";

    String FRAGMENT_TAG_ACCOUNT = "acct";

    String ACTION_NEW_DATA = "new_data";

    /**
     * In numeric order the statuses run new 0, pending 1, acknowledged 10, complete 100, expired
     * 200, cancelled 300, error 400, settled 500, reschedule 600, which differs from the
     * declaration order.
     */
    int STATUS_NEW = 0;
    int STATUS_PENDING = 1;
    int STATUS_ACKNOWOLEDGE = 10;  //已处理
    int STATUS_COMPLETE = 100;
    int STATUS_EXPIRED = 200;
    int STATUS_CANCLLED = 300;
    int STATUS_SETTLED = 500;
    int STATUS_ERROR = 400;
    int STATUS_RESCHEDULE = 600;
    String SEFL_TASK_MARK = "自创";
    String TRANSFER_TASK = "transfer_task";
    String TRANSFER_WORKER = "transfer_worker";

    /**
     * fromValue matches on ordinal, so declaration order is the mapping: ORG 0, HOME 1, DAYCARE 2,
     * ALL 3; reordering or inserting constants changes what stored numbers mean, and any other
     * number throws IllegalArgumentException.
     */
    enum ResidentMode {
        ORG,
        HOME,
        DAYCARE,
        ALL;

        public static ResidentMode fromValue(int ordinal) {
            for (ResidentMode residentMode : values()) {
                if (residentMode.ordinal() == ordinal) {
                    return residentMode;
                }
            }
            throw new IllegalArgumentException("Invalid ResidentMode ordinal: " + ordinal);
        }
    }

    /**
     * Staff Type
     */
    enum StaffType {
        /**
         * Each staff kind is stored as one letter.
         */
        NURSE_MANAGER("M"),
        NURSE_MANAGER_B("B"),
        NURSE("S"),
        THERAPIST("T"),
        CARE_STAFF("N"),
        E_CARE_STAFF("E"),
        PSYCHOLOGICAL_COUNSELOR("P"),
        COOKER("K"),
        CLEANER("C"),
        DESK_CLERK("D"),
        OTHER("O");
        private String value;

        StaffType(String type) {
            value = type;
        }

        /**
         * Matching ignores case, so "m" returns NURSE_MANAGER; a null or unknown code returns
         * null, since equalsIgnoreCase(null) is false.
         */
        public static StaffType fromValue(String value) {
            for (StaffType st : StaffType.values()) {
                if (st.getValue().equalsIgnoreCase(value)) {
                    return st;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Monday to Sunday with index 1 to 7, so the index equals the ordinal plus one; name holds a
     * Chinese weekday label.
     */
    enum Weekday {
        MON("星期一", 1),
        TUE("星期二", 2),
        WED("星期三", 3),
        THU("星期四", 4),
        FRI("星期五", 5),
        SAT("星期六", 6),
        SUN("星期日", 7);
        private String name;
        private int index;

        Weekday(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * getName(0) or getName(8) returns null.
         */
        public static String getName(int index) {
            for (Weekday weekday : values()) {
                if (weekday.getIndex() == index) {
                    return weekday.name;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        /**
         * As in Skill, these setters change the shared constant for the whole process.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Unboxes the Integer, so null throws NullPointerException; an unmatched index returns
         * null.
         */
        public static Weekday fromValue(Integer index) {
            for (Weekday weekday : Weekday.values()) {
                if (weekday.getIndex() == index) {
                    return weekday;
                }
            }
            return null;
        }
    }
}
