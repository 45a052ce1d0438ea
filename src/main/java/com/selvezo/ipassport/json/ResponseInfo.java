/*
 * Models a response envelope: a result code fixed when the object is built, plus optional payloads
 * such as a list of IhzQuestionType, a single Data record, province, city and area lists, address
 * entries, a VideoBase and a PlayInfoList. The nested Data class gathers identity and account
 * fields, AccessToken and RefreshToken holders, course lists and application records. Callers
 * compare getCode against the OK, ERROR, CANCELED and TOKEN_TIME_OUT constants and then read
 * whichever payload getters apply; every payload reference stays null until its setter runs.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

public class ResponseInfo implements Serializable {
	/**
	 * Fixed at 1 so streams stay readable across compatible field changes; changing it stops
	 * earlier streams from being read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Result codes compared against getCode; TOKEN_TIME_OUT lies far outside the 0 to 2 range of
	 * the others and, unlike them, has no static getter.
	 */
	public static final int OK = 0;
	public static final int ERROR = 1;
	public static final int CANCELED = 2;
	public static final int TOKEN_TIME_OUT = 300019;
	
	/**
	 * Final with no setter, so the constructor is the only place a code is assigned; there is no
	 * no-argument constructor, so every instance must be created with a code.
	 */
	private final int code;
	/**
	 * datas is a list of question types, while data below is a single Data record; the two are
	 * independent and neither is derived from the other.
	 */
	private List<IhzQuestionType> datas;
	private String cmd;
	private int version;
	private int count;
	private double score;
	private Data data;
	/**
	 * Stored as msg but exposed as getError and setError, so the field-name and bean-property
	 * views of this value differ.
	 */
	private String msg;
	private List<Province> provinces;
	private List<City> cities;
	private List<Area> areas;
	private List<AddressInfo> addressInfos;
    /**
     * The field names VideoBase and PlayInfoList match their type names; in an expression a simple
     * name resolves to the field, which is why the setters can assign without this.
     */
    private VideoBase VideoBase;

    private PlayInfoList PlayInfoList;


	/**
	 * Sets only code; every other field starts at null, zero or 0.0.
	 */
	public ResponseInfo(int code) {
			this.code = code;
		}
	/**
	 * Returns the value passed to the constructor; it cannot change afterward.
	 */
	public int getCode() {
        return code;
    }

	public int getCount() {
		return count;
	}
	
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Province> provinces) {
		this.provinces = provinces;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Data getData() {
		return data;
	}
	
	public List<IhzQuestionType> getDatas() {
		return datas;
	}
	public void setDatas(List<IhzQuestionType> datas) {
		this.datas = datas;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getError() {
		return msg;
	}

	public void setError(String msg) {
		this.msg = msg;
	}

	public List<AddressInfo> getAddressInfos() {
		return addressInfos;
	}

	public void setAddressInfos(List<AddressInfo> addressInfos) {
		this.addressInfos = addressInfos;
	}

	public VideoBase getVideoBase() {
		return VideoBase;
	}

	/**
	 * The parameter is lowercase videoBase; renamed to VideoBase it would shadow the field and the
	 * assignment would write the parameter back onto itself.
	 */
	public void setVideoBase(VideoBase videoBase) {
		VideoBase = videoBase;
	}

	public PlayInfoList getPlayInfoList() {
		return PlayInfoList;
	}

	public void setPlayInfoList(PlayInfoList playInfoList) {
		PlayInfoList = playInfoList;
	}

	/**
	 * Return the OK, ERROR and CANCELED constants; TOKEN_TIME_OUT has no getter and is read
	 * directly.
	 */
	public static int getOK() {
		return OK;
	}

	public static int getERROR() {
		return ERROR;
	}

	public static int getCANCELED() {
		return CANCELED;
	}

	/**
	 * Gathers identity and account fields, AccessToken and RefreshToken holders, a UserInfo,
	 * course module and content lists, an IhzCourseScore, question answers and an IhzApply. Fields
	 * are plain values with default null or zero, so which ones hold data depends only on what set
	 * them.
	 */
	public static class Data implements Serializable {

		/**
		 * Separate from the outer class's UID, so Data's stream compatibility is controlled on its
		 * own.
		 */
		private static final long serialVersionUID = 1L;
		private int id;
		private String identityNumber;
		private int passedStatus;
		private int certified;
		private int isApply;
		/**
		 * isApply, isUploade and isPass are ints rather than booleans, so their getters keep the
		 * get prefix and any int is accepted.
		 */
		private int isUploade;
		private int isPass;
		private int otherheadPictureId;

		public int getOtherheadPictureId() {
			return otherheadPictureId;
		}

		public void setOtherheadPictureId(int otherheadPictureId) {
			this.otherheadPictureId = otherheadPictureId;
		}

		/**
		 * setCertified sits here while getCertified is near the end of Data; member order has no
		 * effect in Java.
		 */
		public void setCertified(int certified) {
			this.certified = certified;
		}
        private String pictureUrl;

		public String getPictureName() {
			return pictureName;
		}

		public void setPictureName(String pictureName) {
			this.pictureName = pictureName;
		}

		private String pictureName;

		public String getPictureUrl() {
			return pictureUrl;
		}

		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		private int userId;

		public String getIccg() {
			return iccg;
		}

		public void setIccg(String iccg) {
			this.iccg = iccg;
		}

		private String iccg;
		private int coursePassedNum;

		public int getCoursePassedNum() {
			return coursePassedNum;
		}

		public void setCoursePassedNum(int coursePassedNum) {
			this.coursePassedNum = coursePassedNum;
		}

		public String getIdentityNumber() {
			return identityNumber;
		}
		
		public void setIdentityNumber(String identityNumber) {
			this.identityNumber = identityNumber;
		}
		
		public int getPassedStatus() {
			return passedStatus;
		}
		
		public void setPassedStatus(int passedStatus) {
			this.passedStatus = passedStatus;
		}
		
		/**
		 * signTime is a long while creationTime and lastLogin are strings, so time values in Data
		 * come in two forms and can't be compared directly.
		 */
		private long signTime;
		private String staffName;
		
		public long getSignTime() {
			return signTime;
		}

		public void setSignTime(long signTime) {
			this.signTime = signTime;
		}

		public String getStaffName() {
			return staffName;
		}

		public void setStaffName(String staffName) {
			this.staffName = staffName;
		}
		private AccessToken accessToken;

		public AccessToken getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(AccessToken accessToken) {
			this.accessToken = accessToken;
		}
		
		public IhzUserAssist getIhzUserAssist() {
			return ihzUserAssist;
		}

		public void setIhzUserAssist(IhzUserAssist ihzUserAssist) {
			this.ihzUserAssist = ihzUserAssist;
		}

		private IhzUserAssist ihzUserAssist;
		private RefreshToken refreshToken;

		public RefreshToken getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(RefreshToken refreshToken) {
			this.refreshToken = refreshToken;
		}

		/**
		 * AccessToken and RefreshToken share the same three members but are separate types, so one
		 * can't be assigned to the other. Neither declares serialVersionUID, so Java derives one
		 * from the class shape and any member change alters it.
		 */
		public static class AccessToken implements Serializable {
			private String accessToken;
			private String type;
			/**
			 * Copied in as given; this class never compares it with the clock.
			 */
			private long expiredTime;
			public String getAccessToken() {
				return accessToken;
			}
			public void setAccessToken(String accessToken) {
				this.accessToken = accessToken;
			}
			public long getExpiredTime() {
				return expiredTime;
			}
			public void setExpiredTime(long expiredTime) {
				this.expiredTime = expiredTime;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
		}
		
		/**
		 * Its token string is kept in a field named accessToken, matching its accessor names
		 * getAccessToken and setAccessToken rather than the class name.
		 */
		public static class RefreshToken implements Serializable {
			private String accessToken;
			private long expiredTime;
			private String type;

			public String getAccessToken() {
				return accessToken;
			}

			public void setAccessToken(String accessToken) {
				this.accessToken = accessToken;
			}

			public long getExpiredTime() {
				return expiredTime;
			}

			public void setExpiredTime(long expiredTime) {
				this.expiredTime = expiredTime;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}
		}
		
		public int getAdminFlag() {
			return adminFlag;
		}

		public void setAdminFlag(int adminFlag) {
			this.adminFlag = adminFlag;
		}

		public int getAttempt() {
			return attempt;
		}

		public void setAttempt(int attempt) {
			this.attempt = attempt;
		}

		public String getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public int getCsn() {
			return csn;
		}

		public void setCsn(int csn) {
			this.csn = csn;
		}

		public int getDeleteFlag() {
			return deleteFlag;
		}

		public void setDeleteFlag(int deleteFlag) {
			this.deleteFlag = deleteFlag;
		}

		public int getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(int displayFormat) {
			this.displayFormat = displayFormat;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public int getFirstLoginFlag() {
			return firstLoginFlag;
		}

		public void setFirstLoginFlag(int firstLoginFlag) {
			this.firstLoginFlag = firstLoginFlag;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public int getGwPictureId() {
			return gwPictureId;
		}

		public void setGwPictureId(int gwPictureId) {
			this.gwPictureId = gwPictureId;
		}

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public int getIconType() {
			return iconType;
		}

		public void setIconType(int iconType) {
			this.iconType = iconType;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getLastLogin() {
			return lastLogin;
		}

		public void setLastLogin(String lastLogin) {
			this.lastLogin = lastLogin;
		}

		public String getLastModified() {
			return lastModified;
		}

		public void setLastModified(String lastModified) {
			this.lastModified = lastModified;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public int getNormalFlag() {
			return normalFlag;
		}

		public void setNormalFlag(int normalFlag) {
			this.normalFlag = normalFlag;
		}

		public String getOtp() {
			return otp;
		}

		public void setOtp(String otp) {
			this.otp = otp;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getQualification() {
			return qualification;
		}

		public void setQualification(int qualification) {
			this.qualification = qualification;
		}

		public int getSource() {
			return source;
		}

		public void setSource(int source) {
			this.source = source;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * ticket and ihzTicket are separate strings with their own accessors; setting one leaves
		 * the other unchanged.
		 */
		public String getTicket() {
			return ticket;
		}

		public String getIhzTicket() {
			return ihzTicket;
		}

		public void setIhzTicket(String ihzTicket) {
			this.ihzTicket = ihzTicket;
		}

		public void setTicket(String ticket) {
			this.ticket = ticket;
		}
		/**
		 * These fields back the accessors above; Java lets methods refer to instance fields
		 * declared later in the class, so moving them changes nothing.
		 */
		private int adminFlag;
		private int attempt;
		private String creationTime;
		private int csn;
		private int deleteFlag;
		private int displayFormat;
		private String email;
		private int firstLoginFlag;
		private String firstName;
		private String gender;
		private int gwPictureId;
		private int iconId;
		private int iconType;
		private String lastLogin;
		private String lastModified;
		private String lastName;
		private String mobile;
		private String nickName;
		private int normalFlag;
		private String otp;
		private String password;
		private String phone;
		private String username;
		private int qualification;
		private int source;
		private int status;
		private String ticket;
		private String ihzTicket;
		private String type;
		private List<IhzCourseContent> ihzCourseContentList;
		/**
		 * modules and moduleList hold the same element type but are independent fields; filling
		 * one leaves the other null.
		 */
		private List<IhzCourseModule> modules;
		private List<IhzCourseModule> moduleList;
		private List<IhzQuestionAnswer> ihzQuestionAnswers;

		private int studyTimes;

		public int getStudyTimes() {
			return studyTimes;
		}

		public void setStudyTimes(int studyTimes) {
			this.studyTimes = studyTimes;
		}

		public List<IhzQuestionAnswer> getIhzQuestionAnswers() {
			return ihzQuestionAnswers;
		}

		public void setIhzQuestionAnswers(List<IhzQuestionAnswer> ihzQuestionAnswers) {
			this.ihzQuestionAnswers = ihzQuestionAnswers;
		}

		public List<IhzCourseContent> getIhzCourseContentList() {
			return ihzCourseContentList;
		}

		public void setIhzCourseContentList(List<IhzCourseContent> ihzCourseContentList) {
			this.ihzCourseContentList = ihzCourseContentList;
		}
		
		public List<IhzCourseModule> getModuleList() {
			return moduleList;
		}

		public void setModuleList(List<IhzCourseModule> moduleList) {
			this.moduleList = moduleList;
		}

		private IhzCourseScore ihzCourseScore;
		/**
		 * user is a nested UserInfo kept apart from Data's own flat name, email and phone fields,
		 * so the two can hold different values.
		 */
		private UserInfo user;
		private IhzCourseModule courseModule;

		public IhzCourseModule getCourseModule() {
			return courseModule;
		}

		public void setCourseModule(IhzCourseModule courseModule) {
			this.courseModule = courseModule;
		}

		public UserInfo getUser() {
			return user;
		}

		public void setUser(UserInfo user) {
			this.user = user;
		}

		public IhzApply getIhzApply() {
			return ihzApply;
		}

		public void setIhzApply(IhzApply ihzApply) {
			this.ihzApply = ihzApply;
		}

		private IhzApply ihzApply;

		public IhzCourseScore getIhzCourseScore() {
			return ihzCourseScore;
		}

		public void setIhzCourseScore(IhzCourseScore ihzCourseScore) {
			this.ihzCourseScore = ihzCourseScore;
		}

		public List<IhzCourseModule> getModules() {
			return modules;
		}

		public void setModules(List<IhzCourseModule> modules) {
			this.modules = modules;
		}

		public int getCertified() {
			return certified;
		}

		public int getIsApply() {
			return isApply;
		}

		public void setIsApply(int isApply) {
			this.isApply = isApply;
		}

		public int getIsUploade() {
			return isUploade;
		}

		public void setIsUploade(int isUploade) {
			this.isUploade = isUploade;
		}

		public int getIsPass() {
			return isPass;
		}

		public void setIsPass(int isPass) {
			this.isPass = isPass;
		}
	}
}
