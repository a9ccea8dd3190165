/*
 * Declares a cache service with two named stores, one holding lists and one holding single
 * objects, each with its own size query. It also declares lookups that each take a uid and a list
 * of one model type and return one item of that type. cleanCache and getCacheUtil expose clearing
 * and the underlying CacheUtil; how entries are stored, matched or cleared is left to
 * implementations.
 */
package com.obdavex.summitplus.app.base;

import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.util.CacheUtil;

import java.util.List;

public interface BaseCacheServer {

    //构建List<XXX>缓存队列
    public List<?> getCommonCache(String cacheName);

    /**
     * Size of the list store, reported apart from the object store's size.
     */
    public int getCommCacheSize();

    public void setCommonCache(String cacheName, List<?> items);

    //构建Object对象缓存
    public void setCommonObjectCache(String cacheName, Object object);

    public Object getCommonObjectCache(String cacheName);

    /**
     * Size of the single-object store.
     */
    public int getCommObjectCacheSize();

    //查找Summit和查找内容的缓存队列
    public Summit getSummit(int summituid, List<Summit> summitArray);

    //查找Sponsor和查找内容的缓存队列
    public Sponsor getSponsor(int sponsoruid, List<Sponsor> sponsorArray);

    //查找Speaker和查找内容的缓存队列
    public Speaker getSpeaker(int speakeruid, List<Speaker> speakerArray);

    //查找Attandee和查找内容的缓存队列
    public UserInfo getAttendee(int attendeeuid, List<UserInfo> attendeeArray);

    //查找Session和查找内容的缓存队列
    public Session getSession(int sessionuid, List<Session> sessionArray);

    //查找Questionnaire和查找内容的缓存队列
    public Questionnaire getQuestionnaire(int questionnaireuid, List<Questionnaire> questionnaireArray);

    //查找Questionanswer和查找内容的缓存队列
    public QuestionAnswer getQuestionAnswer(int questionAnswerUid, List<QuestionAnswer> questionAnswerArray);

    //查找Reply和查找内容的缓存队列
    public QuestionAnswer getQuestionAnswerReply(int questionAnswerReplyUid, List<QuestionAnswer> questionAnswerReplyArray);

    /**
     * Clears cached content; which stores are emptied is decided by the implementation.
     */
    public void cleanCache();

    //获取缓存工具类
    public CacheUtil getCacheUtil();
}
