/*
 * Serializable data holder for a guide profile, so it can be placed in a Bundle. Gson fills it
 * from reply JSON, as the wishlist adapter does. Most members are plain accessors. getFullName
 * prefers the linked user's name over the guide's own field. getCalendarList splits the
 * semicolon-separated calendar strings into a list of entries.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Guide implements Serializable {

    /**
     * A boxed type, so it is null when the JSON gives no id.
     */
    Long id;
    String fullName;
    String cityProfile;
    String city;
    String coverImage;
    String pelnovelImage;
    String born;
    String job;
    String gender;
    String signature;
    int followCount;
    /**
     * The comment count and rate are held as text, and callers must parse them to do arithmetic.
     */
    String commentCount;
    String commentRate;
    /**
     * Starts false. Gson uses the default constructor here, so a missing key leaves it false,
     * while an explicit JSON null makes it null.
     */
    Boolean verified = false;
    String carType; // 汽车类型

    String landscapeOneImage;
    String landscapeTwoImage;
    String landscapeThreeImage;

    String personalOnePortrait;
    String personalTwoPortrait;

    String profile;

    String weixin;
    String hotelCoverImage;//导游材料设置酒店封面
    private Double hotelPrice;//酒店价格

    /**
     * These lists start empty, so their getters return non-null unless a setter or parsed JSON
     * supplies null.
     */
    ArrayList<PelnovelFile> foodList = new ArrayList<PelnovelFile>();//材料导游美食
    ArrayList<PelnovelFile> carList = new ArrayList<PelnovelFile>();//材料导游汽车
    ArrayList<PelnovelFile> homeList = new ArrayList<PelnovelFile>();//材料导游之家
    ArrayList<PelnovelFile> spotList = new ArrayList<PelnovelFile>();//材料导游景点
    private String degree;//材料  学历|证书
    private String major;//材料  专业
    private String school;//材料  学校
    private User user;
    /**
     * Starts false, under the same rules as verified.
     */
    private Boolean wished = false;
    private int footHour;
    private Region location;// 材料  所住城市
    private double footPerDay;
    private double carPerDay;
    private int minFoot;
    private int maxFoot;
    private int minCar;
    private int maxCar;
    private int carHour;
    private double footPick;
    private double carPick;
    private Integer stayYears;// 材料  居住年限
    /**
     * A semicolon-separated list of entries read by getCalendarList.
     */
    private String calendar;
    /**
     * Same format as calendar; getCalendarList appends these entries only when asked.
     */
    private String orderedCalendar;
    private String language;
    private String carBrand;
    String iUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The user's name wins whenever a user is set and has a non-null name. In that case
     * setFullName changes a field this getter does not return.
     */
    public String getFullName() {
        if(user!=null && user.getFullName()!=null){
            return user.getFullName();
        }else{
            return fullName;
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getPelnovelImage() {
        return pelnovelImage;
    }

    public void setPelnovelImage(String pelnovelImage) {
        this.pelnovelImage = pelnovelImage;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the raw text. Callers that need a number must parse it and handle null.
     */
    public String getCommentRate() {
        return commentRate;
    }

    public void setCommentRate(String commentRate) {
        this.commentRate = commentRate;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getLandscapeOneImage() {
        return landscapeOneImage;
    }

    public void setLandscapeOneImage(String landscapeOneImage) {
        this.landscapeOneImage = landscapeOneImage;
    }

    public String getLandscapeTwoImage() {
        return landscapeTwoImage;
    }

    public void setLandscapeTwoImage(String landscapeTwoImage) {
        this.landscapeTwoImage = landscapeTwoImage;
    }

    public String getLandscapeThreeImage() {
        return landscapeThreeImage;
    }

    public void setLandscapeThreeImage(String landscapeThreeImage) {
        this.landscapeThreeImage = landscapeThreeImage;
    }

    public String getPersonalOnePortrait() {
        return personalOnePortrait;
    }

    public void setPersonalOnePortrait(String personalOnePortrait) {
        this.personalOnePortrait = personalOnePortrait;
    }

    public String getPersonalTwoPortrait() {
        return personalTwoPortrait;
    }

    public void setPersonalTwoPortrait(String personalTwoPortrait) {
        this.personalTwoPortrait = personalTwoPortrait;
    }

    public String getCityProfile() {
        return cityProfile;
    }

    public void setCityProfile(String cityProfile) {
        this.cityProfile = cityProfile;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getMinFoot() {
        return minFoot;
    }

    public void setMinFoot(int minFoot) {
        this.minFoot = minFoot;
    }

    public int getMaxFoot() {
        return maxFoot;
    }

    public void setMaxFoot(int maxFoot) {
        this.maxFoot = maxFoot;
    }

    public double getFootPerDay() {
        return footPerDay;
    }

    public void setFootPerDay(double footPerDay) {
        this.footPerDay = footPerDay;
    }

    public double getCarPerDay() {
        return carPerDay;
    }

    public void setCarPerDay(double carPerDay) {
        this.carPerDay = carPerDay;
    }

    public int getFootHour() {
        return footHour;
    }

    public void setFootHour(int footHour) {
        this.footHour = footHour;
    }

    public int getMinCar() {
        return minCar;
    }

    public void setMinCar(int minCar) {
        this.minCar = minCar;
    }

    public int getMaxCar() {
        return maxCar;
    }

    public void setMaxCar(int maxCar) {
        this.maxCar = maxCar;
    }

    public int getCarHour() {
        return carHour;
    }

    public void setCarHour(int carHour) {
        this.carHour = carHour;
    }

    public double getFootPick() {
        return footPick;
    }

    public void setFootPick(double footPick) {
        this.footPick = footPick;
    }

    public double getCarPick() {
        return carPick;
    }

    public void setCarPick(double carPick) {
        this.carPick = carPick;
    }

    /**
     * Boxed, so it stays null when unset. The primitive price fields above default to 0 instead.
     */
    public Double getHotelPrice() {
        return hotelPrice;
    }

    public void setHotelPrice(Double hotelPrice) {
        this.hotelPrice = hotelPrice;
    }

    public Region getLocation() {
        return location;
    }

    public void setLocation(Region location) {
        this.location = location;
    }

    /**
     * Null when the JSON has no value, so unboxing it without a check throws.
     */
    public Integer getStayYears() {
        return stayYears;
    }

    public void setStayYears(Integer stayYears) {
        this.stayYears = stayYears;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getWished() {
        return wished;
    }

    public void setWished(Boolean wished) {
        this.wished = wished;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getOrderedCalendar() {
        return orderedCalendar;
    }

    public void setOrderedCalendar(String orderedCalendar) {
        this.orderedCalendar = orderedCalendar;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getiUrl() {
        return iUrl;
    }

    public void setiUrl(String iUrl) {
        this.iUrl = iUrl;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers change this guide.
     * The same holds for the other list getters.
     */
    public ArrayList<PelnovelFile> getFoodList() {
        return foodList;
    }

    /**
     * Replaces the list outright, and null is accepted.
     */
    public void setFoodList(ArrayList<PelnovelFile> foodList) {
        this.foodList = foodList;
    }

    public ArrayList<PelnovelFile> getCarList() {
        return carList;
    }

    public void setCarList(ArrayList<PelnovelFile> carList) {
        this.carList = carList;
    }

    public ArrayList<PelnovelFile> getHomeList() {
        return homeList;
    }

    public void setHomeList(ArrayList<PelnovelFile> homeList) {
        this.homeList = homeList;
    }

    public ArrayList<PelnovelFile> getSpotList() {
        return spotList;
    }

    public void setSpotList(ArrayList<PelnovelFile> spotList) {
        this.spotList = spotList;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getHotelCoverImage() {
        return hotelCoverImage;
    }

    public void setHotelCoverImage(String hotelCoverImage) {
        this.hotelCoverImage = hotelCoverImage;
    }

    /**
     * Collects non-blank pieces of calendar first, then those of orderedCalendar when
     * includeOrdered is true. Duplicates are kept, and order follows the source strings. Example:
     * calendar "a;;b; " and orderedCalendar "c" give [a, b] when includeOrdered is false and [a,
     * b, c] when it is true.
     */
    public ArrayList<String> getCalendarList(boolean includeOrdered){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        ArrayList<String> data = new ArrayList<String>();

        String [] dates;
        if(calendar!=null){
            dates = calendar.split(";");
            for(String oneDate : dates){
                // Empty or whitespace-only pieces are skipped, but kept pieces are added
                // untrimmed, so " a" stays " a".
                if(oneDate!=null && !oneDate.trim().equals("")){
                    data.add(oneDate);
                }
            }
        }
        if(includeOrdered && orderedCalendar!=null){
            dates = orderedCalendar.split(";");
            for(String oneDate : dates){
                if(oneDate!=null && !oneDate.trim().equals("")){
                    data.add(oneDate);
                }
            }
        }
        // Never null; when both strings are null the list is empty.
        return data;
    }

}
