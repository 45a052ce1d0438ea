/*
 * A serializable bean that carries one resident's profile, contact, billing, location and
 * statistics fields. Each field has a plain getter and setter with no validation, so unset fields
 * read as 0, 0.0 or null. The only logic is the name formatting: the instance getDisplayName and
 * toString both call the static overload taking a SeniorInfo, which hands the names and format
 * code to the three-argument form. That overload is public and also takes a WorkerInfo, so the
 * same name rules can apply to workers.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

public class SeniorInfo implements Serializable {
    /**
     * Format codes read by getDisplayName(String, String, int). Code 0 joins last and first name
     * with no separator, code 1 gives "first last", and any other value gives "last, first".
     */
    private static final int FORMAT_LASTNAME_FIRST = 0;
    private static final int FORMAT_FIRSTNAME_FIRST = 1;
    private static final int FORMAT_FIRSTNAME_LAST = 2;

    private static final long serialVersionUID = 1L;

    public SeniorInfo() {}

    /**
     * Sets only the id; every other field keeps its default until its setter is called.
     */
    public SeniorInfo(int id) {
        seniorId = id;
    }

    public int getResidentMode() {
        return residentMode;
    }

    public void setResidentMode(int residentMode) {
        this.residentMode = residentMode;
    }

    public void setSeniorId(int id) {seniorId = id;}
    public int getSeniorId() {return seniorId;}

    public void setProviderId(int id) {providerId = id;}
    public int getProviderId() {return providerId;}

    public void setFirstName(String name) {firstName = name;}
    public String getFirstName() {return firstName;}

    public void setLastName(String name) {lastName = name;}
    public String getLastName() {return lastName;}

    public void setDisplayFormat(int format) {displayFormat = format;}
    public int getDisplayFormat() {return displayFormat;}

    public void setGender(String gender) {this.gender = gender;}
    public String getGender() {return gender;}

    public void setBirthDate(String date) {birthDate = date;}
    public String getBirthDate() {return birthDate;}

    public void setPhone(String phone) {this.phone = phone;}
    public String getPhone() {return phone;}

    public void setMobile(String phone) {this.mobile = phone;}
    public String getMobile() {return mobile;}

    public void setEmail(String email) {this.email = email;}
    public String getEmail() {return email;}

    public void setIdentityNumber(String number) {identityNumber = number;}
    public String getIdentityNumber() {return identityNumber;}

    public void setIcon(String hash) {icon = hash;}
    public String getIcon() {return icon;}

    public void setCameraUrl(String cameraUrl) {
        this.cameraUrl = cameraUrl;
    }

    public String getCameraUrl() {
        return cameraUrl;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getPayment() {
        return payment;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public int getRecharge() {
        return recharge;
    }

    public void setSpecialCare(int mode)               {specialCare = mode;}

    public int getSpecialCare()                        {return specialCare;}

    public void setAddress(AddressInfo info) {address = info;}
    public AddressInfo getAddress() {return address;}

    public void setTimezone(String tz) {timezone = tz;}
    public String getTimezone() {return timezone;}

    public void setAppointmentCount(int count) {appointmentCount = count;}
    public int getAppointmentCount() {return appointmentCount;}

    public void setBuildingId(Integer id) {buildingId = id;}
    public Integer getBuildingId() {return buildingId;}

    public void setFloorId(Integer id) {floorId = id;}

    public Integer getFloorId() {return floorId;}

    public void setRoomId(Integer id) {roomId = id;}
    public Integer getRoomId() {return roomId;}

    public void setBedId(Integer id) {bedId = id;}
    public Integer getBedId() {return bedId;}

    public void setBuilding(String building) {this.building = building;}
    public String getBuilding() {return building;}

    public void setFloor(String floor) {this.floor = floor;}
    public String getFloor() {return floor;}

    public void setRoom(String room) {this.room = room;}
    public String getRoom() {return room;}

    public void setBed(String bed) {this.bed = bed;}
    public String getBed() {return bed;}

    public void setDailyStat(SeniorStatInfo stat) {dailyStat = stat;}
    public SeniorStatInfo getDailyStat() {return dailyStat;}

    public void setProfile(SeniorStatInfo profile) {this.profile = profile;}
    public SeniorStatInfo getProfile() {return profile;}

    /**
     * Same text as toString, because both go through getDisplayName(SeniorInfo).
     */
    public String getDisplayName() {
        return getDisplayName(this);
    }

    public void setDomainId(int id) {domainId = id;}
    public int getDomainId() {return domainId;}

    public void setHealthThresholds(String thresholds) {healthThresholds = thresholds;}
    public String getHealthThresholds() {return healthThresholds;}

    public void setStatus(int status) {this.status = status;}
    public int getStatus() {return status;}

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public double getRatioOfPackages() {
        return ratioOfPackages;
    }

    public void setRatioOfPackages(double ratioOfPackages) {
        this.ratioOfPackages = ratioOfPackages;
    }

    public int getGuardiansCount() {
        return guardiansCount;
    }

    public void setGuardiansCount(int guardiansCount) {
        this.guardiansCount = guardiansCount;
    }

    /**
     * Throws NullPointerException if info is null, because it reads the names straight from the
     * argument.
     */
    public static String getDisplayName(SeniorInfo info) {
        return getDisplayName(info.getFirstName(), info.getLastName(), info.getDisplayFormat());
    }

    public static String getDisplayName(WorkerInfo info) {
        return getDisplayName(info.getFirstName(), info.getLastName(), info.getDisplayFormat());
    }

    /**
     * For firstName "Ann" and lastName "Lee": format 0 gives "LeeAnn", format 1 gives "Ann Lee",
     * and format 2 or any other value gives "Lee, Ann". A null name is joined as the text "null",
     * because that is how Java string concatenation handles null.
     */
    public static String getDisplayName(String firstName, String lastName, int displayFormat) {
        // Only codes 0 and 1 have a case, so code 2 takes the fallback after the switch.
        switch (displayFormat) {
            case FORMAT_LASTNAME_FIRST:
                return lastName + firstName;
            case FORMAT_FIRSTNAME_FIRST:
                return firstName + " " + lastName;
        }

        return lastName + ", " + firstName;
    }

    /**
     * Returns the formatted name rather than the field values, so logs and string joins show only
     * the name.
     */
    @Override
    public String toString() {
        return getDisplayName(this);
    }

    private int seniorId;
    private int providerId;
    private String firstName;
    private String lastName;
    /**
     * Holds one of the FORMAT_ codes and decides the name order used by getDisplayName.
     */
    private int displayFormat;
    private String gender;
    private String birthDate;
    private String phone;
    private String mobile;
    private String email;
    private String identityNumber;
    private String icon;
    private String cameraUrl;
    private int payment;
    private int recharge;
    private int specialCare;
    private AddressInfo address;
    private String timezone;
    private int appointmentCount;
    /**
     * Boxed Integers, unlike the other int ids, so each of these four can be null when no
     * building, floor, room or bed is set.
     */
    private Integer buildingId;
    private Integer floorId;
    private Integer roomId;
    private Integer bedId;
    /**
     * Text names that match the four boxed ids above. They are set separately from those ids and
     * are not checked against them.
     */
    private String building;
    private String floor;
    private String room;
    private String bed;
    private SeniorStatInfo dailyStat;
    private SeniorStatInfo profile;
    private int domainId;
    private String healthThresholds;
    private int status;
    private int balance;
    private double ratioOfPackages;
    private int guardiansCount;
    private String domainName;

    private int residentMode;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
