package com.soldato.util.object.user;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Soldato 参加活动者返回的复杂内容（用于当前活动部分成员的显示）
 *
 * Name:SoldatoActMemberDetailInfo
 */
public class SoldatoActMemberDetailInfo extends SoldatoActMemberInfo {

    //比较特别的属性，该参加活动者在该活动上需写的问题
    @Expose
    @SerializedName("questions")
    private List<String> questions;

    @Expose
    @SerializedName("answers")
    private List<String> answers;

    //最终前端应该显示的内容
    @Expose
    private List<String> detail;

    /**
     * Constructor
     */
    public SoldatoActMemberDetailInfo() {
    }

    /**
     * Constructor
     * @param uid           用户id
     * @param userName      用户的名字（英文）
     * @param realName      用户的真实姓名（中文）
     * @param email         用户邮箱
     * @param studentNumber 用户学号
     * @param photo         用户头像
     * @param phone         用户手机号
     * @param school        用户学校信息
     * @param actMemberId   参加活动者的ID
     * @param memberId      参加活动者的ID（actMemberId为空时使用）
     * @param createTime    加入的时间
     * @param attendStatus  参与状态
     * @param questions     参加活动需要填写的问题
     * @param answers       该用户对于每个问题的答案
     * @param detail
     */
    public SoldatoActMemberDetailInfo(String uid, String userName, String realName, String email, String studentNumber, String photo, String phone, UserInfo.School school, Integer actMemberId, Integer memberId, String createTime, String attendStatus, List<String> questions, List<String> answers, List<String> detail) {
        super(uid, userName, realName, email, studentNumber, photo, phone, school, actMemberId, memberId, createTime, attendStatus);
        this.questions = questions;
        this.answers = answers;
        this.detail = detail;
    }

    // Getter and Setter
    public List<String> getDetail() {
        // The result is built once and cached, so later changes to questions or answers do not
        // show up until setDetail(null). Building it requires non-null questions and at least as
        // many non-null answers as questions. Otherwise it throws NullPointerException or
        // IndexOutOfBoundsException.
        if(this.detail != null){
            return detail;
        }else {
            // 以“问题:答案”的形式拼出显示内容，JSON对象形式的答案取其value
            detail = new ArrayList<String>();
            String tempAnswer;
            Gson gson = new Gson();
            for(int i=0;i<questions.size();i++){
                tempAnswer = answers.get(i);
                // Only answers starting with "{" are parsed as AnswerInfo, and malformed JSON
                // makes Gson throw. Example: question "Size" with answer {"value":"L"} gives
                // "Size:L". If value is missing, the entry is "Size:null".
                if(tempAnswer.startsWith("{")){
                    tempAnswer = gson.fromJson(tempAnswer,AnswerInfo.class).getValue();
                }
                detail.add(questions.get(i) + ":" + tempAnswer);
            }
            return detail;
        }
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }


    // Setter & Getter
    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }
}
