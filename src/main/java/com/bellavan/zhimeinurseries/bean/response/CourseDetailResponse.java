/*
 * Holds the details of one course as plain private fields, each read and written through its own
 * getter and setter with no checks or conversion. Counts, flags and the status code are ints that
 * default to 0 until set, while prices, times, video addresses and text stay as Strings exactly as
 * stored. Nothing in the class keeps fields consistent with each other, so values such as
 * learn_or_apply_num, apply_class_num and learn_num are each set independently by whoever fills
 * the object.
 */
package com.bellavan.zhimeinurseries.bean.response;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so every field starts at its default: null for
 * references, 0 for ints and 0.0 for difficulty_star.
 */
public class CourseDetailResponse {

    private String title;//标题
    private String logo;
    private String desc;//描述
    private int apply_class_num;//已报名人数
    private int learn_num;//已学习人数
    /**
     * The is_ fields here and below are ints rather than booleans, so callers compare them to
     * numbers, and an unset flag reads as 0.
     */
    private int is_video_course;//是否是视频课
    private int is_free;//是否免费
    /**
     * Null until setBanner runs; the getter hands back the same list object, so edits made by a
     * caller change this response too.
     */
    private List<String> banner;
    private String course_video;
    private String part_course_video;
    /**
     * A double, so half values such as 3.5 can be held; when unset it reads 0.0.
     */
    private double difficulty_star;//课程难度
    /**
     * Prices here and below are Strings, so they must be parsed before any arithmetic or
     * comparison by amount.
     */
    private String original_price;//原价
    private String pay_advance_price;
    /**
     * Unlike the int flags above, this is a String, so its value must be compared as text.
     */
    private String need_pay_advance;//是否需要提前预约报名
    private int learn_or_apply_num;//已学习 或者已报名人数
    private String price;
    private String teacher_desc;//讲师简介
    private String course_status_text;//课程状态描述
    private int course_status;//课程状态
    private int is_sign;//是否已签到
    /**
     * Kept as a String while course_id is an int, so the two ids are not interchangeable types.
     */
    private String teacher_id;
    //开始时间
    private String start_time;
    //结束时间
    private String end_time;
    //是否已被收藏
    private int is_collect;
    //当前课程可以快进的视频时长
    private int can_watch_ahead;
    //课程详情
    private String detail;
    /**
     * A String, unlike the int can_watch_ahead, so any use as a number needs parsing first.
     */
    private String watch_video_minutes;

    public List<String> getBanner() {
        return banner;
    }

    public void setBanner(List<String> banner) {
        this.banner = banner;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getCourse_status() {
        return course_status;
    }

    public void setCourse_status(int course_status) {
        this.course_status = course_status;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public int getLearn_or_apply_num() {
        return learn_or_apply_num;
    }

    public void setLearn_or_apply_num(int learn_or_apply_num) {
        this.learn_or_apply_num = learn_or_apply_num;
    }

    public String getNeed_pay_advance() {
        return need_pay_advance;
    }

    public void setNeed_pay_advance(String need_pay_advance) {
        this.need_pay_advance = need_pay_advance;
    }

    public String getWatch_video_minutes() {
        return watch_video_minutes;
    }

    public void setWatch_video_minutes(String watch_video_minutes) {
        this.watch_video_minutes = watch_video_minutes;
    }

    /**
     * Returns the stored int as is; the class does not compare it against watch_video_minutes or
     * any video length.
     */
    public int getCan_watch_ahead() {
        return can_watch_ahead;
    }

    public void setCan_watch_ahead(int can_watch_ahead) {
        this.can_watch_ahead = can_watch_ahead;
    }

    public int getApply_class_num() {
        return apply_class_num;
    }

    public void setApply_class_num(int apply_class_num) {
        this.apply_class_num = apply_class_num;
    }

    public int getLearn_num() {
        return learn_num;
    }

    public void setLearn_num(int learn_num) {
        this.learn_num = learn_num;
    }

    public int getIs_video_course() {
        return is_video_course;
    }

    public void setIs_video_course(int is_video_course) {
        this.is_video_course = is_video_course;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public double getDifficulty_star() {
        return difficulty_star;
    }

    public void setDifficulty_star(double difficulty_star) {
        this.difficulty_star = difficulty_star;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    /**
     * Declared after its accessors but still an ordinary instance field, defaulting to 0 until
     * setCourse_id is called.
     */
    private int course_id;

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getPay_advance_price() {
        return pay_advance_price;
    }

    public void setPay_advance_price(String pay_advance_price) {
        this.pay_advance_price = pay_advance_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCourse_status_text() {
        return course_status_text;
    }

    public void setCourse_status_text(String course_status_text) {
        this.course_status_text = course_status_text;
    }

    public String getTeacher_desc() {
        return teacher_desc;
    }

    public void setTeacher_desc(String teacher_desc) {
        this.teacher_desc = teacher_desc;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPart_course_video() {
        return part_course_video;
    }

    public void setPart_course_video(String part_course_video) {
        this.part_course_video = part_course_video;
    }

    public String getCourse_video() {
        return course_video;
    }

    public void setCourse_video(String course_video) {
        this.course_video = course_video;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
