/*
 * Stores and reads a question bank and the user's practice records in one SQLite database, which
 * the constructor opens once and every method then shares. Bulk loaders fill the question and
 * specialQuestion tables from lists of maps. Answers are logged in questioned, exam results in
 * testpaper and testpaper_question, and bookmarks in collection_question. Most queries filter by a
 * subject string held in type_kemu or subject. Question-returning queries go through
 * setQuestionListData, which closes the cursor. Each write runs inside its own transaction, and
 * several writes also set the hasQuestionData flag in MyApplication.config once the SQL has been
 * marked successful.
 */
package com.app.okxueche.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.okxueche.MyApplication;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one open database handle and no other state, so every method here works on that same
 * connection.
 */
public class QuestionDBManager {
    private QuestionDBHelper questionDBHelper;
    /**
     * Opened once in the constructor and never closed by any method of this class.
     */
    private SQLiteDatabase db;

    public QuestionDBManager(Context context)
    {
        this.questionDBHelper = new QuestionDBHelper(context);
        // The database is opened as writable in the constructor, so building a manager already
        // touches the disk, before any query is made.
        this.db = questionDBHelper.getWritableDatabase();
    }

    public void addQuestion(List<Map<String, Object>> list)
    {
        // All rows go into one transaction, so a failing insert rolls back the whole batch, and
        // the bulk load avoids a commit per row.
        db.beginTransaction();
        try
        {
            for (Map<String, Object> question : list)
            {
                // The insert is positional: NULL lets SQLite assign the row key, and the 13 values
                // must follow the table's column order. The map's "id" key fills the column after
                // that key. A missing map key is passed through as whatever AppUtil.getString
                // returns.
                this.db.execSQL("INSERT INTO question VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { AppUtil.getString(question,"id"), AppUtil.getString(question,"question"), AppUtil.getString(question,"answer_one"), AppUtil.getString(question,"answer_two"), AppUtil.getString(question,"answer_three"), AppUtil.getString(question,"answer_four"), AppUtil.getString(question,"answer_right"), AppUtil.getString(question,"answer_explain"), AppUtil.getString(question,"imgUrl"), AppUtil.getString(question,"type_kemu"), AppUtil.getString(question,"type_timu"), AppUtil.getString(question,"typeName_timu") ,AppUtil.getString(question,"matchingId")});
            }
            // This is reached only if every insert in the loop succeeded, so the flag below is
            // never set for a batch that threw.
            this.db.setTransactionSuccessful();
            SharedPreferences.Editor editor = MyApplication.config.edit();
            editor.putBoolean("hasQuestionData",true);
            // commit() writes the preference synchronously before the transaction ends.
            editor.commit();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    public List<Question> queryQuestions(String subject)
    {
        // Rows are grouped by type_timu and then by questionId within each group, which gives a
        // stable order for sequential practice.
        Cursor cursor = this.db.rawQuery("SELECT * FROM question where type_kemu=? order by type_timu,questionId", new String[] { subject });
        return setQuestionListData(cursor);
    }

    public List<Question> queryQuestionBySpecialType(String subject,String specialType,String specialChildType){
        // Joins each question to its special-category rows through matchingId and the same
        // subject. SELECT * then returns the columns of both tables, and both tables have a
        // questionId column.
        Cursor cursor = this.db.rawQuery("SELECT * FROM question q,specialQuestion s where q.matchingId=s.matchingId and q.type_kemu=s.type_kemu  and s.type_kemu=? and s.specialType=? and s.specialChildType=?", new String[] { subject,specialType,specialChildType });
        return setQuestionListData(cursor);
    }

    public List<Question> queryQuestionByRandom(String subject,boolean isRestriction)
    {
        // A batch has 100 questions by default and 50 for subject "4". The value is one of these
        // two constants, so concatenating it into the LIMIT clause below adds no outside input.
        String count = "100";
        if(subject.equals("4")){
            count = "50";
        }

        Cursor cursor;
        // 如果有限制 则随机抽题且不包含已经答过的题
        if (isRestriction){
            // Questions whose id already appears in the answer log for this subject are skipped.
            // If fewer than count remain, the list is shorter; it is empty once every question has
            // been answered.
            cursor = this.db.rawQuery("SELECT * FROM question q WHERE type_kemu=? and questionId not in(SELECT questionId FROM questioned WHERE subject=?) ORDER BY RANDOM() LIMIT "+count , new String[] {subject,subject});
        }else{
            // Without the restriction, answered questions can be drawn again, and each call
            // reshuffles through ORDER BY RANDOM().
            cursor = this.db.rawQuery("SELECT * FROM question q WHERE type_kemu=? ORDER BY RANDOM() LIMIT "+count, new String[] {subject});
        }
        return setQuestionListData(cursor);
    }

    // 查询未做的题目
    public List<Question> queryQuestionIsNoWrite(String subject)
    {
        // The subject is bound twice: once to filter the questions and once to scope the answer
        // log the subquery excludes.
        Cursor cursor = this.db.rawQuery("SELECT * FROM question q  WHERE q.type_kemu=? and q.questionId NOT IN (SELECT questionId FROM questioned where subject=?)", new String[] {subject,subject});
        return setQuestionListData(cursor);
    }

    public List<Question> queryQuestionIsWrong(String subject,String isRight)
    {
        // isRight is bound as a string and compared with the stored value. The extra answer and
        // isRight columns let setQuestionListData fill in the user's logged answer for each row.
        Cursor cursor = this.db.rawQuery("SELECT q.*,qs.answer,qs.isRight FROM question q,questioned qs WHERE q.questionId=qs.questionId and q.type_kemu=? and qs.isRight=?", new String[] {subject,isRight});
        return setQuestionListData(cursor);
    }

    /**
     * 设置返回集到list中
     * @param cursor
     * @return
     */
    private List<Question> setQuestionListData(Cursor cursor) {
        // The cursor is consumed and closed here, so callers must not touch it after this returns.
        List<Question> list = new ArrayList<Question>();
        while (cursor.moveToNext()) {
            Question question = new Question();
            // The first column named questionId is found by name. In the special-type join that is
            // the question table's column, because q comes first in SELECT *, so the id is not
            // taken from specialQuestion.
            question.setQuestionId(cursor.getString(Arrays.asList(cursor.getColumnNames()).indexOf("questionId")));
            question.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
            question.setAnswer_one(cursor.getString(cursor.getColumnIndex("answer_one")));
            question.setAnswer_two(cursor.getString(cursor.getColumnIndex("answer_two")));
            question.setAnswer_three(cursor.getString(cursor.getColumnIndex("answer_three")));
            question.setAnswer_four(cursor.getString(cursor.getColumnIndex("answer_four")));
            question.setAnswer_right(cursor.getString(cursor.getColumnIndex("answer_right")));
            question.setAnswer_explain(cursor.getString(cursor.getColumnIndex("answer_explain")));
            question.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            question.setType_kemu(cursor.getString(cursor.getColumnIndex("type_kemu")));
            question.setType_timu(cursor.getString(cursor.getColumnIndex("type_timu")));
            question.setTypeName_timu(cursor.getString(cursor.getColumnIndex("typeName_timu")));
            question.setMatchingId(cursor.getString(cursor.getColumnIndex("matchingId")));
            // Queries that join the answer log (wrong questions) also carry the stored answer.
            int isRightIndex = cursor.getColumnIndex("isRight");
            if (isRightIndex >= 0 && !cursor.isNull(isRightIndex)) {
                // This assumes the answer column is present whenever isRight is, as it is in the
                // answer-log join. For plain question selects, answer and isRight are left at the
                // Question defaults.
                question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
                question.setIsRight(cursor.getInt(isRightIndex));
            }
            list.add(question);
        }
        cursor.close();
        return list;
    }

    public int queryQuestionCountBySubject(String subject){
        // Debug log of the requested subject only.
        Log.d("TAG","subject="+subject);
        Cursor cursor = this.db.rawQuery("SELECT COUNT(*) count FROM question where type_kemu=?", new String[] { subject });
        int count = 0;
        // COUNT(*) always yields exactly one row, so this loop runs once and the result is 0 for a
        // subject with no questions.
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 查找对应的题目
     * @param questionId 题目Id
     * @return
     */
    public Question queryByQuestionId(String questionId)
    {
        // A non-null Question is returned even when no row matches, with every field unset.
        // Callers should check a field, such as the id, instead of checking for null.
        Question question = new Question();
        Cursor cursor = this.db.rawQuery("SELECT * FROM question WHERE questionId=?", new String[] { questionId });
        // If several rows share the questionId, each overwrites the previous one and the last row
        // wins.
        while (cursor.moveToNext()) {
            question.setQuestionId(cursor.getString(cursor.getColumnIndex("questionId")));
            question.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
            question.setAnswer_one(cursor.getString(cursor.getColumnIndex("answer_one")));
            question.setAnswer_two(cursor.getString(cursor.getColumnIndex("answer_two")));
            question.setAnswer_three(cursor.getString(cursor.getColumnIndex("answer_three")));
            question.setAnswer_four(cursor.getString(cursor.getColumnIndex("answer_four")));
            question.setAnswer_right(cursor.getString(cursor.getColumnIndex("answer_right")));
            question.setAnswer_explain(cursor.getString(cursor.getColumnIndex("answer_explain")));
            question.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            question.setType_kemu(cursor.getString(cursor.getColumnIndex("type_kemu")));
            question.setType_timu(cursor.getString(cursor.getColumnIndex("type_timu")));
            question.setTypeName_timu(cursor.getString(cursor.getColumnIndex("typeName_timu")));
            question.setMatchingId(cursor.getString(cursor.getColumnIndex("matchingId")));
        }
        cursor.close();
        return question;
    }

    /**
     * 获取题目类型
     * @param subject
     * @return
     */
    public List<Map<String,Object>> queryTypeTimu(String subject)
    {
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        // Returns one row per type_timu. typeName_timu is a bare column in the GROUP BY, so SQLite
        // takes it from one row of each group, which assumes the name is the same across a type.
        Cursor cursor = this.db.rawQuery("SELECT type_timu,typeName_timu FROM question WHERE type_kemu=? group by type_timu", new String[] { subject });
        while (cursor.moveToNext()) {
            Map<String ,Object> type = new HashMap<String,Object>();
            type.put("type_timu",cursor.getString(cursor.getColumnIndex("type_timu")));
            type.put("typeName_timu",cursor.getString(cursor.getColumnIndex("typeName_timu")));
            list.add(type);
        }
        cursor.close();
        return list;
    }

    public void addSpecialQuestion(List<Map<String, Object>> list)
    {
        db.beginTransaction();
        try
        {
            for (Map<String, Object> question : list)
            {
                // Positional insert: NULL for the row key, then id, matchingId, specialType,
                // specialChildType and type_kemu. Unlike addQuestion, this does not set the
                // hasQuestionData flag.
                this.db.execSQL("INSERT INTO specialQuestion VALUES (NULL,?,?,?,?,?)", new Object[] { AppUtil.getString(question,"id"),AppUtil.getString(question,"matchingId"), AppUtil.getString(question,"specialType"), AppUtil.getString(question,"specialChildType"), AppUtil.getString(question,"type_kemu")});
            }
            this.db.setTransactionSuccessful();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    public List<Map<String, Object>> querySpecialQuestion(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // No filter and no arguments, so every special-category row for every subject is returned.
        Cursor cursor = db.rawQuery("SELECT * FROM specialQuestion", null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String,Object>();
            map.put("questionId",cursor.getString(cursor.getColumnIndex("questionId")));
            map.put("matchingId",cursor.getString(cursor.getColumnIndex("matchingId")));
            map.put("specialType",cursor.getString(cursor.getColumnIndex("specialType")));
            map.put("specialChildType",cursor.getString(cursor.getColumnIndex("specialChildType")));
            map.put("type_kemu",cursor.getString(cursor.getColumnIndex("type_kemu")));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    public int querySpecialQuestionCount(String subject,String specialType){
        // The arguments are listed specialType first and then subject, to match the placeholder
        // order in the WHERE clause.
        Cursor cursor = this.db.rawQuery("SELECT count(*) count FROM specialQuestion WHERE specialType=? and type_kemu=?", new String[] { specialType,subject });
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    public List<Map<String,Object>> querySpecialQuestionName(String subject,String specialType){
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        // Counts the questions per child category. For example, child types 1, 1, 2 give the rows
        // (1, 2) and (2, 1), in ascending child order.
        Cursor cursor = this.db.rawQuery("SELECT specialChildType,count(*) count FROM specialQuestion WHERE specialType=? and type_kemu=? group by specialChildType order by specialChildType", new String[] { specialType,subject });
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // specialChildType is read as an int, so the map holds an Integer under "type" rather
            // than the stored text.
            map.put("type",cursor.getInt(cursor.getColumnIndex("specialChildType")));
            map.put("count", cursor.getInt(cursor.getColumnIndex("count")));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * 保存用户当前答题
     * @param questioned
     */
    public void addQuestioned(Map<String, Object> questioned)
    {
        db.beginTransaction();
        try
        {
            // Appends a new log row with a SQLite-assigned key and does not check for an earlier
            // answer to the same question. updateQuestioned is the method that changes an existing
            // entry.
            this.db.execSQL("INSERT INTO questioned VALUES(null,?,?,?,?,?)", new Object[]{AppUtil.getString(questioned,"questionId"),AppUtil.getString(questioned,"matchingId"), AppUtil.getString(questioned,"answer"), AppUtil.getString(questioned,"isRight"), AppUtil.getString(questioned,"subject")});
            this.db.setTransactionSuccessful();
            SharedPreferences.Editor editor = MyApplication.config.edit();
            editor.putBoolean("hasQuestionData",true);
            editor.commit();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    /**
     * 更新改题
     * @param questioned
     */
    public void updateQuestioned(Map<String, Object> questioned)
    {
        db.beginTransaction();
        try
        {
            // The WHERE clause matches on questionId alone, so every logged row with that id gets
            // the new answer and isRight, whatever its subject.
            this.db.execSQL("UPDATE questioned SET answer=?,isRight=? WHERE questionId=?", new Object[]{ AppUtil.getString(questioned,"answer"), AppUtil.getString(questioned,"isRight"), AppUtil.getString(questioned,"questionId")});
            this.db.setTransactionSuccessful();
            SharedPreferences.Editor editor = MyApplication.config.edit();
            editor.putBoolean("hasQuestionData",true);
            editor.commit();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    /**
     * 查询用户已答的题
     * @param questionId
     */
    public Map<String, Object> queryQuestioned(String questionId,String subject)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // Returns an empty map when the question has no logged answer for this subject. isRight is
        // stored in the map as a string, not a number.
        Cursor cursor = this.db.rawQuery("SELECT * FROM questioned WHERE questionId=? and subject=?", new String[]{questionId,subject});
        while (cursor.moveToNext())
        {
            // If several rows match, later rows overwrite earlier ones and the last logged answer
            // wins.
            map.put("questionId", cursor.getString(cursor.getColumnIndex("questionId")));
            map.put("answer", cursor.getString(cursor.getColumnIndex("answer")));
            map.put("isRight", cursor.getString(cursor.getColumnIndex("isRight")));
        }
        cursor.close();
        return map;
    }

    /**
     * 查询题目已答个数
     * @return
     */
    public int queryQuestionedCount(String subject){
        // Counts answer-log rows rather than distinct questions, so a question logged twice counts
        // twice.
        Cursor cursor = this.db.rawQuery("SELECT COUNT(*) count FROM questioned WHERE  subject=?", new String[]{subject});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }


    public void deleteQuestionedCount(String subject){
        db.beginTransaction();
        try
        {
            // Clears the whole answer log for one subject. After this, the restricted random draw
            // and the unanswered query see every question of that subject again.
            this.db.execSQL("DELETE FROM questioned WHERE subject=?",new String[]{subject});
            this.db.setTransactionSuccessful();
        }
        finally
        {
            this.db.endTransaction();
        }

    }

    /**
     * 按对错查询题目已答个数
     * @return
     */
    public int queryQuestionedCount(String subject,String isRight){
        // Same count as the one-argument overload, narrowed to rows whose stored isRight equals
        // the given string.
        Cursor cursor = this.db.rawQuery("SELECT COUNT(*) count FROM questioned WHERE  subject=? and isRight=?", new String[]{subject,isRight});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 按专项类型和对错查询题目已答个数
     * @return
     */
    public int queryQuestionedCountBySpecialType(String subject,String specialType,String specialChildType,String isRight){
        // Links logged answers to special categories by matchingId, and matches the log's subject
        // to the category's type_kemu before filtering on category, child category and
        // correctness.
        Cursor cursor = this.db.rawQuery("SELECT COUNT(*) count FROM questioned q,specialQuestion s WHERE q.matchingId=s.matchingId and q.subject=s.type_kemu and s.type_kemu=? and s.specialType=? and s.specialChildType=? and q.isRight=?", new String[]{subject,specialType,specialChildType,isRight});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 保存试卷信息
     * @param testPaper
     */
    public void addTestPaper(TestPaper testPaper){
        db.beginTransaction();
        try
        {
            // There is no NULL key here: the paper's own testId fills the first column, which the
            // queries read back as _id. The remaining values are score, time, createTime,
            // titleType and subject.
            this.db.execSQL("INSERT INTO testpaper VALUES(?,?,?,?,?,?)", new Object[]{testPaper.getTestId(),testPaper.getScore(), testPaper.getTime(), testPaper.getCreateTime(), testPaper.getTitleType(), testPaper.getSubject()});
            this.db.setTransactionSuccessful();
            SharedPreferences.Editor editor = MyApplication.config.edit();
            editor.putBoolean("hasQuestionData",true);
            editor.commit();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    /**
     * 删除试卷
     * @param testPaper
     */
    public void deleteTestPaper(TestPaper testPaper){
        db.beginTransaction();
        try
        {
            // The subject is concatenated with "" to turn it into a string for the bound
            // arguments. The delete needs both the id and the subject to match.
            db.execSQL("DELETE FROM testpaper WHERE _id=? and subject=?", new String[]{testPaper.getTestId(),testPaper.getSubject()+""});
            this.db.setTransactionSuccessful();
        }
        finally
        {
            this.db.endTransaction();
        }
    }


    /**
     * 根据Id查询试卷
     * @param testPaperId
     * @return
     */
    public TestPaper queryTestPaper(String subject,String testPaperId){
        // Like queryByQuestionId, this returns an empty TestPaper rather than null when nothing
        // matches.
        TestPaper testPaper = new TestPaper();
        Cursor cursor = this.db.rawQuery("SELECT * FROM testpaper WHERE _id=? and subject=?", new String[]{testPaperId, subject});
        while (cursor.moveToNext()) {
            testPaper.setTestId(cursor.getString(cursor.getColumnIndex("_id")));
            testPaper.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            testPaper.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            testPaper.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
            testPaper.setTitleType(cursor.getInt(cursor.getColumnIndex("titleType")));
            testPaper.setTime(cursor.getString(cursor.getColumnIndex("time")));
        }
        cursor.close();
        return testPaper;
    }

    /**
     * 获取试卷列表
     * @param subject
     * @return
     */
    public List<TestPaper> queryTestPagerList(String subject){
        List<TestPaper> list = new ArrayList<TestPaper>();
        Cursor cursor = this.db.rawQuery("SELECT * FROM testpaper WHERE subject=?", new String[]{ subject});
        while (cursor.moveToNext()) {
            TestPaper testPaper = new TestPaper();
            testPaper.setTestId(cursor.getString(cursor.getColumnIndex("_id")));
            testPaper.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            testPaper.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            testPaper.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
            testPaper.setTitleType(cursor.getInt(cursor.getColumnIndex("titleType")));
            testPaper.setTime(cursor.getString(cursor.getColumnIndex("time")));
            list.add(testPaper);
        }
        cursor.close();
        return list;
    }

    /**
     * 查询本科目最高分成绩
     * @param subject
     * @return
     */
    public int queryMaxTestPager(String subject){
        int score = 0;
        // MAX always yields one row, holding NULL when the subject has no papers, so the loop runs
        // once.
        Cursor cursor = this.db.rawQuery("SELECT max(score) score FROM testpaper WHERE subject=?", new String[]{subject});
        while (cursor.moveToNext()) {
            score = cursor.getInt(cursor.getColumnIndex("score"));
        }
        cursor.close();
        return score;
    }


    /**
     * 查询本科目当日最高成绩
     * @param subject
     * @return
     */
    public int queryMaxTestPagerByToday(String subject,String today){
        int score = -1;
        // createTime and the given value are both treated as Unix seconds and reduced to a local
        // yyyymmdd day, so any two moments on the same local calendar day compare equal.
        Cursor cursor = this.db.rawQuery("SELECT max(score) score FROM testpaper WHERE subject=? and strftime('%Y%m%d',datetime(createTime,'unixepoch', 'localtime'))=strftime('%Y%m%d',datetime(?,'unixepoch', 'localtime'))", new String[]{subject,today});
        while (cursor.moveToNext()) {
            score = cursor.getInt(cursor.getColumnIndex("score"));
        }
        cursor.close();
        return score;
    }

    /**
     * 添加生成试卷里的题目信息
     * @param list
     */
    public void addTestPaperQuestion(List<Question> list,String testpaperId){
        db.beginTransaction();
        try{
            for (Question question : list){
                // Stores a full snapshot of each question with the paper id, including the user's
                // answer and isRight. A reviewed paper therefore keeps its answers even after the
                // answer log for that subject is cleared.
                this.db.execSQL("INSERT INTO testpaper_question VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{testpaperId, question.getQuestionId(),question.getQuestion(),question.getAnswer_one(),question.getAnswer_two(),question.getAnswer_three(),question.getAnswer_four(),question.getAnswer_right(),question.getAnswer_explain(),question.getImgUrl(),question.getType_kemu(),question.getType_timu(),question.getTypeName_timu(),question.getMatchingId(),question.getAnswer(),question.getIsRight()});
            }
            this.db.setTransactionSuccessful();
            SharedPreferences.Editor editor = MyApplication.config.edit();
            editor.putBoolean("hasQuestionData", true);
            editor.commit();
        }
        finally
        {
            this.db.endTransaction();
        }
    }


    /**
     *
     * @param testMap
     * @param onlyWrong 是否只查找错题
     * @return
     */
    public List<Question> queryTestPaperQuestion(Map<String, Object> testMap,boolean onlyWrong){
        List<Question> list = new ArrayList<Question>();
        Cursor cursor;
        if (onlyWrong){
            // Besides questions answered wrongly (isRight=0), this also matches rows with a NULL
            // isRight, so questions left unanswered in the paper count as wrong.
            cursor = this.db.rawQuery("SELECT * FROM testpaper_question where testpaperId=? and type_kemu=? and (isRight=0 or isRight is null)", new String[] { AppUtil.getString(testMap,"testId"),AppUtil.getString(testMap,"subject")});
        }else{
            cursor = this.db.rawQuery("SELECT * FROM testpaper_question where testpaperId=? and type_kemu=?", new String[] { AppUtil.getString(testMap,"testId"),AppUtil.getString(testMap,"subject")});
        }
        while (cursor.moveToNext()) {
            Question question = new Question();
            question.setQuestionId(cursor.getString(cursor.getColumnIndex("questionId")));
            question.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
            question.setAnswer_one(cursor.getString(cursor.getColumnIndex("answer_one")));
            question.setAnswer_two(cursor.getString(cursor.getColumnIndex("answer_two")));
            question.setAnswer_three(cursor.getString(cursor.getColumnIndex("answer_three")));
            question.setAnswer_four(cursor.getString(cursor.getColumnIndex("answer_four")));
            question.setAnswer_right(cursor.getString(cursor.getColumnIndex("answer_right")));
            question.setAnswer_explain(cursor.getString(cursor.getColumnIndex("answer_explain")));
            question.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            question.setType_kemu(cursor.getString(cursor.getColumnIndex("type_kemu")));
            question.setType_timu(cursor.getString(cursor.getColumnIndex("type_timu")));
            question.setTypeName_timu(cursor.getString(cursor.getColumnIndex("typeName_timu")));
            question.setMatchingId(cursor.getString(cursor.getColumnIndex("matchingId")));
            question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
            // Both columns are read for every row, since this table always has them, unlike the
            // shared row mapper.
            question.setIsRight(cursor.getInt(cursor.getColumnIndex("isRight")));
            list.add(question);
        }
        cursor.close();
        return list;
    }

    /**
     * 收藏题目
     * */
    public void addCollectionQuestion(Question question){
        db.beginTransaction();
        try{
            // Inserts without checking for an existing bookmark. queryCollectionQuestion returns
            // the count that shows whether the question is already saved.
            this.db.execSQL("INSERT INTO collection_question VALUES(null,?,?)",new Object[]{question.getQuestionId(),question.getType_kemu()});
            this.db.setTransactionSuccessful();
        }
        finally
        {
            this.db.endTransaction();
        }
    }

    /**
     * 判断是否已被收藏
     * */
    public int queryCollectionQuestion(Question question){
        int count = 0;
        // A result above 0 means the question is bookmarked for that subject; duplicate inserts
        // raise the number above 1.
        Cursor cursor = this.db.rawQuery("SELECT count(*) count FROM collection_question WHERE questionId=? and type_kemu=?", new String[]{question.getQuestionId(), question.getType_kemu()});
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 删除收藏题目
     * */
    public void deleteCollectionQuestion(Question question){
        db.beginTransaction();
        try{
            // Deletes every bookmark row for this question and subject, so duplicates are removed
            // together.
            this.db.execSQL("DELETE FROM collection_question WHERE questionId=? and type_kemu=?",new String[]{question.getQuestionId(),question.getType_kemu()});
            this.db.setTransactionSuccessful();
        }
        finally
        {
            this.db.endTransaction();
        }
    }


    /**
     * 查询收藏题目
     * */
    public List<Question> queryCollectionQuestions(String subjectType) {
        // Only q.* is selected, so there is no isRight column, and the mapper leaves the answer
        // and isRight fields unset on bookmarked questions.
        Cursor cursor = this.db.rawQuery("SELECT q.* FROM question q,collection_question c where q.questionId=c.questionId and c.type_kemu=?", new String[] { subjectType });
        return setQuestionListData(cursor);
    }

    /**
     * 查询收藏题目个数
     * */
    public int queryCollectionQuestionCount(String subjectType){
        int count = 0;
        // Counts bookmark rows for the subject, so duplicate bookmarks are each counted.
        Cursor cursor = this.db.rawQuery("SELECT count(*) count FROM collection_question WHERE type_kemu=?", new String[] { subjectType });
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }
}
