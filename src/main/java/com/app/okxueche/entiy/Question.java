/*
 * A serializable bean for one question, holding its stem, four option texts, the right answer, an
 * explanation, a picture and type fields, plus the user's answer, its result and a display number.
 * It has only getters and setters, so any rule about these values lives with the code that fills
 * them. Because it is Serializable, a whole Question can be put into a Bundle or an Intent extra.
 */
package com.app.okxueche.entiy;

import java.io.Serializable;

/**
 * 题目: one question of the bank, as stored in table question (answer and isRight come from the
 * answer log or a saved paper). isRight is null while unanswered, 1 right, 0 wrong; num is the
 * 1-based number shown on the answer sheet.
 */
public class Question implements Serializable {
    /**
     * Held as text here, while the question, specialQuestion, questioned and collection_question
     * tables of QuestionDBHelper store questionId as INTEGER.
     */
    private String questionId;
    private String question;
    private String answer_one;
    private String answer_two;
    private String answer_three;
    private String answer_four;
    private String answer_right;
    private String answer_explain;
    private String imgUrl;
    /**
     * type_kemu and type_timu are also text here but INTEGER columns in the question table, so a
     * value changes form between the row and this bean.
     */
    private String type_kemu;
    private String type_timu;
    private String typeName_timu;
    private String matchingId;
    private String answer;
    /**
     * Boxed so that null can stand for a question not yet answered.
     */
    private Integer isRight;
    /**
     * Primitive, so it reads 0 until setNum is called.
     */
    private int num;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer_one() {
        return answer_one;
    }

    public void setAnswer_one(String answer_one) {
        this.answer_one = answer_one;
    }

    public String getAnswer_two() {
        return answer_two;
    }

    public void setAnswer_two(String answer_two) {
        this.answer_two = answer_two;
    }

    public String getAnswer_three() {
        return answer_three;
    }

    public void setAnswer_three(String answer_three) {
        this.answer_three = answer_three;
    }

    public String getAnswer_four() {
        return answer_four;
    }

    public void setAnswer_four(String answer_four) {
        this.answer_four = answer_four;
    }

    public String getAnswer_right() {
        return answer_right;
    }

    public void setAnswer_right(String answer_right) {
        this.answer_right = answer_right;
    }

    public String getAnswer_explain() {
        return answer_explain;
    }

    public void setAnswer_explain(String answer_explain) {
        this.answer_explain = answer_explain;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getType_kemu() {
        return type_kemu;
    }

    public void setType_kemu(String type_kemu) {
        this.type_kemu = type_kemu;
    }

    public String getType_timu() {
        return type_timu;
    }

    public void setType_timu(String type_timu) {
        this.type_timu = type_timu;
    }

    public String getTypeName_timu() {
        return typeName_timu;
    }

    public void setTypeName_timu(String typeName_timu) {
        this.typeName_timu = typeName_timu;
    }

    public String getMatchingId() {
        return matchingId;
    }

    public void setMatchingId(String matchingId) {
        this.matchingId = matchingId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getIsRight() {
        return isRight;
    }

    public void setIsRight(Integer isRight) {
        this.isRight = isRight;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
