/*
 * A plain bean for one finished mock exam. Except for testId, its fields share names with the
 * columns of the testpaper table in QuestionDBHelper. createTime is text here but an INTEGER
 * column there, and subject is an int here where Question keeps type_kemu as text.
 */
package com.app.okxueche.entiy;

/**
 * 试卷: one finished mock exam. testId and createTime are epoch seconds, time is "minutes:seconds",
 * titleType 1-4 grades the score.
 */
public class TestPaper {
    private String testId;
    private int score;
    private String time;
    private String createTime;
    private int titleType;
    private int subject;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }
}
