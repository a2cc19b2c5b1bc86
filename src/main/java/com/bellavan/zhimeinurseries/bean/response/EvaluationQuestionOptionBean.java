/*
 * Carries one answer option of an evaluation question and lets it travel between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * same four fields in the same order (int, String, int, int), because the Parcel holds no field
 * names. CREATOR is what the platform calls to rebuild an instance.
 */
package com.bellavan.zhimeinurseries.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class EvaluationQuestionOptionBean implements Parcelable {

    private int is_selected;
    private String option_title;
    private int question_id;
    private int question_option_id;

    /**
     * Reads in exactly the order writeToParcel wrote; swapping two int reads would silently put
     * values in the wrong fields.
     */
    protected EvaluationQuestionOptionBean(Parcel in) {
        is_selected = in.readInt();
        option_title = in.readString();
        question_id = in.readInt();
        question_option_id = in.readInt();
    }

    public static final Creator<EvaluationQuestionOptionBean> CREATOR = new Creator<EvaluationQuestionOptionBean>() {
        @Override
        public EvaluationQuestionOptionBean createFromParcel(Parcel in) {
            return new EvaluationQuestionOptionBean(in);
        }

        @Override
        public EvaluationQuestionOptionBean[] newArray(int size) {
            return new EvaluationQuestionOptionBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_selected);
        dest.writeString(option_title);
        dest.writeInt(question_id);
        dest.writeInt(question_option_id);
    }

    public int getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }

    public String getOption_title() {
        return option_title;
    }

    public void setOption_title(String option_title) {
        this.option_title = option_title;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getQuestion_option_id() {
        return question_option_id;
    }

    public void setQuestion_option_id(int question_option_id) {
        this.question_option_id = question_option_id;
    }

    /**
     * Returning 0 means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
