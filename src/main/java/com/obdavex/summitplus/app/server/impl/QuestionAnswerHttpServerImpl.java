/*
 * Wraps a lower-level question-and-answer HTTP client so app screens can list, add, modify and
 * delete questions and replies, set votes, and fetch and submit questionnaires, with JSON
 * responses turned into app model objects. A single instance is made by init, which stores the
 * Context, the lower-level client, a HttpServer whose setUrl builds each request argument, and the
 * MainApplication in static fields that the request methods and their callbacks read. Each request
 * method builds JSON parameters and passes the setUrl result with an anonymous RequestHttpCallback
 * to the lower-level client. That callback turns the HttpResult into an isSuccess call on the
 * caller's own callback interface. init must run before any request method, and fetched
 * questionnaires are also stored through CacheUtil.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.QuestionnaireOption;
import com.obdavex.summitplus.app.model.QuestionnaireTopic;
import com.obdavex.summitplus.app.server.HttpServer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances can only come from init, because the constructor is private.
 */
public class QuestionAnswerHttpServerImpl implements QuestionAnswerHttpServer{
    
    /**
     * Reads the static context, so init has to assign context before calling this constructor; in
     * the other order HttpServerImpl.init would be handed null.
     */
    private QuestionAnswerHttpServerImpl(){
        this.httpServer = HttpServerImpl.init(QuestionAnswerHttpServerImpl.context);
    }
    
    /**
     * Creates the instance on the first call only; later calls return that instance and ignore
     * their argument, so the first Context given is the one kept. The no-argument Handler binds to
     * the calling thread's Looper, so the first call must come from a thread that has one. The
     * application context must be a MainApplication, or the cast below throws.
     */
    public static QuestionAnswerHttpServerImpl init(final Context mContext) {
        if (QuestionAnswerHttpServerImpl.questionAnswerHttpServerImpl == null) {
            QuestionAnswerHttpServerImpl.context = mContext;
            QuestionAnswerHttpServerImpl.questionAnswerHttpServerImpl = new QuestionAnswerHttpServerImpl();
            // The lower-level client shares this class's simple name, hence the fully qualified
            // type; it is given the stored context and the Handler made here.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer = new com.obdavex.http.questionanswer.api.server.impl.QuestionAnswerHttpServerImpl(QuestionAnswerHttpServerImpl.context,new Handler());
            QuestionAnswerHttpServerImpl.mainApplication =  (MainApplication)QuestionAnswerHttpServerImpl.context.getApplicationContext();
        }
        return QuestionAnswerHttpServerImpl.questionAnswerHttpServerImpl;
    }
    
    /**
     * On success the list holds one entry per JSON element, or is null when the response body was
     * empty. On failure the list is null and the message is either a resource string or the
     * server's message.
     */
    public interface HttpQuestionListCallback{
        void isSuccess(boolean isSuccess,List<QuestionAnswer> questionAnswerList,String message);
    }
    
    /**
     * Identity comes from MainApplication.USER_INFO, not from arguments, and -1 leaves a key out.
     * Example: with no USER_INFO and summituid 4 the parameters are just {"summituid":4}. Errors
     * while building the request go to the same callback with the data error string.
     */
    @Override
    public void requestQuestionList(int summituid,final HttpQuestionListCallback callback) {
        try{
            JSONObject jsonObjectParams = new JSONObject();
            // USER_INFO is read when this method runs, so a login or logout between calls changes
            // what is sent.
            if(MainApplication.USER_INFO != null){
                if(MainApplication.USER_INFO.getUseruid() != -1){
                    jsonObjectParams.put("useruid", MainApplication.USER_INFO.getUseruid());
                }
                if(MainApplication.USER_INFO.getToken() != null){
                    jsonObjectParams.put("token", MainApplication.USER_INFO.getToken());
                }
            }
            if(summituid != -1){
                jsonObjectParams.put("summituid", summituid);
            }
            // setUrl receives the JSONObject itself here, together with the QuestionQueryService
            // and getQuestionList constants.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestQuestionList(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionQueryService, HttpServerImpl.getQuestionList, jsonObjectParams), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        // A null result counts as a failed request and is reported with the
                        // string_login_null_message resource rather than a server message.
                        if(httpResult == null){
                            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            // Only code 200 counts as success; any other code forwards
                            // httpResult.getMessage() unchanged.
                            if(httpResult.getCode() == 200){
                                String value = httpResult.getResult();
                                // an empty array "[]" or shorter means there are no entries
                                if(value == null || value.length() <= 2){
                                    callback.isSuccess(true,null,null);
                                    return;
                                }
                                List<QuestionAnswer> questionAnswerList = new ArrayList<QuestionAnswer>();
                                // The JSONArray constructor throws on text that is not a JSON
                                // array, and the catch below then reports
                                // string_data_error_message.
                                JSONArray jsonArray = new JSONArray(value);
                                QuestionAnswer questionAnswer = null;
                                for (int i = 0;i < jsonArray.length(); ++i) {
                                    // Each element is cast to JSONObject, so an array of plain
                                    // values throws ClassCastException, which the same catch
                                    // handles.
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // Absent or JSON-null keys fall back to -1 for numbers, null
                                    // for strings and false for isvoted, while a present value of
                                    // another type fails its cast. Example:
                                    // {"questionuid":5,"content":"hi"} gives questionuid 5 and
                                    // content "hi", with summituid, useruid, voteamount and
                                    // replyamount -1, createdate -1L and isVoted false.
                                    Integer questionuid = !jsonObject.isNull("questionuid") ? (Integer)jsonObject.get("questionuid") : -1;
                                    // This summituid is declared inside the callback and holds the
                                    // element's value, not the method argument.
                                    Integer summituid = !jsonObject.isNull("summituid") ? (Integer)jsonObject.get("summituid") : -1;
                                    Integer useruid = !jsonObject.isNull("useruid") ? (Integer)jsonObject.get("useruid") : -1;
                                    String userlastname = !jsonObject.isNull("userlastname") ? (String)jsonObject.get("userlastname") : null;
                                    String userfirstname = !jsonObject.isNull("userfirstname") ? (String)jsonObject.get("userfirstname") : null;
                                    String content = !jsonObject.isNull("content") ? (String)jsonObject.get("content") : null;
                                    Integer voteamount = !jsonObject.isNull("voteamount") ? (Integer)jsonObject.get("voteamount") : -1;
                                    // The cast to Long succeeds only when org.json has stored the
                                    // number as a Long; any other stored type throws, and the
                                    // whole list fails with the data error message.
                                    Long createdate = !jsonObject.isNull("createdate") ? (Long)jsonObject.get("createdate") : -1L;
                                    Integer replyamount = !jsonObject.isNull("replyamount") ? (Integer)jsonObject.get("replyamount") : -1;
                                    boolean isVoted = !jsonObject.isNull("isvoted") ? (Boolean)jsonObject.get("isvoted") : false;
                                    // createdate is passed with the pattern string to
                                    // mainApplication.getConvertTime, and the result goes into the
                                    // model. Every entry is also stamped with the current time and
                                    // a label built by formatting the string_summit_update_time
                                    // template with "1" followed by the string_minute text.
                                    questionAnswer = new QuestionAnswer(questionuid,summituid,useruid,userlastname,userfirstname,content,voteamount,QuestionAnswerHttpServerImpl.mainApplication.getConvertTime(createdate,"yyyy年MM月dd日 HH:mm:ss"),replyamount,
                                            System.currentTimeMillis(),String.format(QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_summit_update_time),"1"+QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_minute)),isVoted);
                                    // Entries whose useruid compares equal to the logged-in user's
                                    // id are flagged editable; with no USER_INFO no entry is
                                    // flagged.
                                    if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.getUseruid() == useruid){
                                        questionAnswer.setEdit(true);
                                    }
                                    questionAnswerList.add(questionAnswer);
                                }
                                // A single bad element aborts the whole list: its exception skips
                                // this call, and the catch reports failure, so callers never
                                // receive a partial list.
                                callback.isSuccess(true,questionAnswerList,null);
                            }else{
                                callback.isSuccess(false,null,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            // Reached when building the parameters or starting the request throws, for example a
            // JSONException from put.
            e.printStackTrace();
            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }
    
    
    /**
     * The list is null both on failure and when the server returned no papers.
     */
    public interface HttpQuestionnaireCallback{
        void isSuccess(boolean isSuccess,List<Questionnaire> questionnaireList,String message);
    }
    
    /**
     * Identity comes from the arguments here, and useruid and token are sent only as a pair. A
     * token with useruid -1, or a useruid with a null token, sends neither. The same three
     * arguments also choose the cache key once a 200 response arrives.
     */
    @Override
    public void requestQuestionnaire(final int useruid,final String token,final int summituid,final HttpQuestionnaireCallback callback) {
        try{
            JSONObject jsonObjectParams = new JSONObject();
            if(useruid != -1 && token != null){
                jsonObjectParams.put("useruid", useruid);
                jsonObjectParams.put("token", token);
            }
            if(summituid != -1){
                jsonObjectParams.put("summituid", summituid);
            }
            // The parameters reach setUrl as a JSON string, with the QuestionaireQueryService and
            // getPaperList constants.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestQuestionnaire(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionaireQueryService, HttpServerImpl.getPaperList,jsonObjectParams.toString()), new RequestHttpCallback() {
                
                // Holds the cache key for this callback. It is rebuilt from the captured final
                // arguments on each 200 response, so it matches the request that created this
                // callback.
                private String cacheName = null;
                
                @Override
                public void callback(HttpResult httpResult) {
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                // The cache key is built before the loop. Inside the loop a local
                                // summituid shadows the parameter. Example: useruid 7 with a token
                                // and summituid 3 gives "questionnair7_3". With no user and
                                // summituid -1 the key is just "questionnair".
                                if(useruid != -1 && token != null){
                                    cacheName = "questionnair"+useruid;
                                }else{
                                    cacheName = "questionnair";
                                }
                                if(summituid != -1){
                                    cacheName += "_" + summituid;
                                }
                                String value = httpResult.getResult();
                                // an empty array "[]" or shorter means there are no entries
                                if(value == null || value.length() <= 2){
                                    callback.isSuccess(true,null,null);
                                    return;
                                }
                                List<Questionnaire> questionnaireList = new ArrayList<Questionnaire>();
                                // Both vectors are replaced for each paper and each topic below,
                                // so the instances made here are only starting values.
                                Vector<QuestionnaireTopic> questionnaireTopicVc = new Vector<QuestionnaireTopic>();
                                Vector<QuestionnaireOption> questionnaireOptionVc = new Vector<QuestionnaireOption>();
                                JSONArray jsonArray = new JSONArray(value);
                                Questionnaire questionnaire = null;
                                for (int i = 0;i < jsonArray.length(); ++i) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // Paper fields default as in the question list: -1 for numbers
                                    // and null for name.
                                    Integer paperuid = !jsonObject.isNull("paperuid") ? (Integer)jsonObject.get("paperuid") : -1;
                                    String name = !jsonObject.isNull("name") ? (String)jsonObject.get("name") : null;
                                    Integer summituid = !jsonObject.isNull("summituid") ? (Integer)jsonObject.get("summituid") : -1;
                                    
                                    // getJSONArray throws if topiclist is missing or is not an
                                    // array, which fails the whole response; this key has no
                                    // default.
                                    JSONArray questionnaireTopicArray = jsonObject.getJSONArray("topiclist");
                                    // A fresh vector for each paper keeps each Questionnaire's
                                    // topic list separate. Reusing one would give every paper the
                                    // same list holding all topics.
                                    questionnaireTopicVc = new Vector<QuestionnaireTopic>();
                                    QuestionnaireTopic questionnaireTopic = null;
                                    for (int j = 0;j < questionnaireTopicArray.length(); ++j) {
                                        JSONObject questionnaireTopicObject = questionnaireTopicArray.getJSONObject(j);
                                        if(questionnaireTopicObject == null){
                                            continue;
                                        }
                                        // topicPaperuid is a separate name because the paper's own
                                        // paperuid is still needed when the Questionnaire is built
                                        // after this loop.
                                        Integer topicuid = !questionnaireTopicObject.isNull("topicuid") ? (Integer)questionnaireTopicObject.get("topicuid") : -1;
                                        Integer topicPaperuid = !questionnaireTopicObject.isNull("paperuid") ? (Integer)questionnaireTopicObject.get("paperuid") : -1;
                                        Integer type = !questionnaireTopicObject.isNull("type") ? (Integer)questionnaireTopicObject.get("type") : -1;
                                        String description = !questionnaireTopicObject.isNull("description") ? (String)questionnaireTopicObject.get("description") : null;
                                        String answeredoptionprefix = !questionnaireTopicObject.isNull("answeredoptionprefix") ? (String)questionnaireTopicObject.get("answeredoptionprefix") : null;
                                        Vector<String> answeredoptionprefixVc = new Vector<String>();
                                        if(answeredoptionprefix != null){
                                            // The comma-separated string becomes a vector of its
                                            // parts, e.g. "A,C" gives [A, C]. split drops trailing
                                            // empty parts, so "A," gives [A], and an empty string
                                            // gives one empty entry; a null value leaves the
                                            // vector empty.
                                            String[] answeredoptionprefixs = answeredoptionprefix.split(",");
                                            for(String prefix : answeredoptionprefixs){
                                                answeredoptionprefixVc.add(prefix);
                                            }
                                        }
                                        
                                        // optionlist is required on every topic in the same way as
                                        // topiclist is on every paper.
                                        JSONArray questionnaireOptionArray = questionnaireTopicObject.getJSONArray("optionlist");
                                        // A fresh vector for each topic, for the same reason as
                                        // the fresh topic vector for each paper.
                                        questionnaireOptionVc = new Vector<QuestionnaireOption>();
                                        QuestionnaireOption questionnaireOption = null;
                                        for (int k = 0;k < questionnaireOptionArray.length(); ++k) {
                                            JSONObject questionnaireOptionObject = questionnaireOptionArray.getJSONObject(k);
                                            if(questionnaireOptionObject == null){
                                                continue;
                                            }
                                            Integer optionuid = !questionnaireOptionObject.isNull("optionuid") ? (Integer)questionnaireOptionObject.get("optionuid") : -1;
                                            // optionTopicuid and optionDescription need their own
                                            // names, because Java does not allow them to redeclare
                                            // topicuid and description, which are still in scope
                                            // from the topic loop.
                                            Integer optionTopicuid = !questionnaireOptionObject.isNull("topicuid") ? (Integer)questionnaireOptionObject.get("topicuid") : -1;
                                            String prefix = !questionnaireOptionObject.isNull("prefix") ? (String)questionnaireOptionObject.get("prefix") : null;
                                            String optionDescription = !questionnaireOptionObject.isNull("description") ? (String)questionnaireOptionObject.get("description") : null;
                                            questionnaireOption = new QuestionnaireOption(optionuid,optionTopicuid,prefix,optionDescription);
                                            questionnaireOptionVc.add(questionnaireOption);
                                        }
                                        // The prefix vector goes to the constructor, while the
                                        // options are attached afterwards through setOptionlist.
                                        questionnaireTopic = new QuestionnaireTopic(topicuid,topicPaperuid,description,answeredoptionprefixVc,type);
                                        questionnaireTopic.setOptionlist(questionnaireOptionVc);
                                        questionnaireTopicVc.add(questionnaireTopic);
                                    }
                                    
                                    questionnaire = new Questionnaire(paperuid,name,summituid);
                                    questionnaire.setTopiclist(questionnaireTopicVc);
                                    questionnaireList.add(questionnaire);
                                }
                                //cache     
                                if(questionnaireList != null && questionnaireList.size() > 0){
                                    CacheUtil.init().setCommonCache(cacheName, questionnaireList);
                                }
                                // The list passed to the caller is the same object that was handed
                                // to setCommonCache.
                                callback.isSuccess(true,questionnaireList,null);
                            }else{
                                callback.isSuccess(false,null,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }
    
    /**
     * 问卷提交结果回调
     */
    public interface HttpQuestionnaireSetCallback{
        /**
         * On success the message is null; on failure it is a resource string or the server's
         * message.
         */
        void isSuccess(boolean isSuccess,String message);
    }

    /**
     * jsonObject goes to setUrl as its own argument, next to the useruid/token string, so the
     * caller supplies the whole answer body and this method adds only identity. On success the
     * response body is not read, and a null message is reported.
     */
    @Override
    public void requestQuestionnaireSet(int useruid, String token, JSONObject jsonObject,final HttpQuestionnaireSetCallback callback) {
        try{
            JSONObject jsonObjectParams = new JSONObject();
            if(useruid != -1 && token != null){
                jsonObjectParams.put("useruid", useruid);
                jsonObjectParams.put("token", token);
            }
            // This setUrl overload takes the QuestionaireService and setPaper constants, the body
            // and the identity string.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestQuestionnaireSet(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionaireService, HttpServerImpl.setPaper, jsonObject,jsonObjectParams.toString()), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult) {
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true,null);
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }
    
    /**
     * Same shape as HttpQuestionListCallback, filled with the replies to one question.
     */
    public interface HttpReplyListCallback{
        void isSuccess(boolean isSuccess,List<QuestionAnswer> questionAnswerList,String message);
    }
    
    /**
     * Identity is taken from USER_INFO as in requestQuestionList; questionuid -1 leaves that key
     * out.
     */
    @Override
    public void requestReplyList(int questionuid,final HttpReplyListCallback callback) {
        try{
            JSONObject jsonObjectParams = new JSONObject();
            if(MainApplication.USER_INFO != null){
                if(MainApplication.USER_INFO.getUseruid() != -1){
                    jsonObjectParams.put("useruid", MainApplication.USER_INFO.getUseruid());
                }
                if(MainApplication.USER_INFO.getToken() != null){
                    jsonObjectParams.put("token", MainApplication.USER_INFO.getToken());
                }
            }
            if(questionuid != -1){
                jsonObjectParams.put("questionuid", questionuid);
            }
            // The request goes through the lower-level requestQuestionList call, with getReplyList
            // passed as the method constant.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestQuestionList(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionQueryService, HttpServerImpl.getReplyList, jsonObjectParams), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                String value = httpResult.getResult();
                                // an empty array "[]" or shorter means there are no entries
                                if(value == null || value.length() <= 2){
                                    callback.isSuccess(true,null,null);
                                    return;
                                }
                                List<QuestionAnswer> questionAnswerList = new ArrayList<QuestionAnswer>();
                                JSONArray jsonArray = new JSONArray(value);
                                QuestionAnswer questionAnswer = null;
                                for (int i = 0;i < jsonArray.length(); ++i) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // Reply elements carry answeruid instead of summituid and have
                                    // no vote, reply-count or update-time fields; missing keys
                                    // default as in the question list.
                                    Integer answeruid = !jsonObject.isNull("answeruid") ? (Integer)jsonObject.get("answeruid") : -1;
                                    Integer questionuid = !jsonObject.isNull("questionuid") ? (Integer)jsonObject.get("questionuid") : -1;
                                    Integer useruid = !jsonObject.isNull("useruid") ? (Integer)jsonObject.get("useruid") : -1;
                                    String userlastname = !jsonObject.isNull("userlastname") ? (String)jsonObject.get("userlastname") : null;
                                    String userfirstname = !jsonObject.isNull("userfirstname") ? (String)jsonObject.get("userfirstname") : null;
                                    String content = !jsonObject.isNull("content") ? (String)jsonObject.get("content") : null;
                                    Long createdate = !jsonObject.isNull("createdate") ? (Long)jsonObject.get("createdate") : -1L;
                                    boolean isVoted = !jsonObject.isNull("isvoted") ? (Boolean)jsonObject.get("isvoted") : false;
                                    // This QuestionAnswer constructor differs from the one used
                                    // for questions: the reply's answeruid and questionuid come
                                    // first, and no update-time label or counts are passed.
                                    questionAnswer = new QuestionAnswer(answeruid,questionuid,useruid,userlastname,userfirstname,content,QuestionAnswerHttpServerImpl.mainApplication.getConvertTime(createdate,"yyyy年MM月dd日 HH:mm:ss"),isVoted);
                                    if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.getUseruid() == useruid){
                                        questionAnswer.setEdit(true);
                                    }
                                    questionAnswerList.add(questionAnswer);
                                }
                                callback.isSuccess(true,questionAnswerList,null);
                            }else{
                                callback.isSuccess(false,null,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false,null, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }

    /**
     * On success the message is the string_question_content_success text; on failure it is a
     * resource string or the server's message.
     */
    public interface HttpAddQuestionCallback{
        void isSuccess(boolean isSuccess,String message);
    }
    
    /**
     * The caller builds the entire body. Unlike requestQuestionnaireSet, no identity is added, and
     * null is passed in the identity-string position of setUrl.
     */
    @Override
    public void requestAddQuestion(JSONObject jsonObject,final HttpAddQuestionCallback callback) {
        try{
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestAddQuestion(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.addQuestion, jsonObject,null), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_question_content_success));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }
    
    
    public interface HttpAddReplyCallback{
        void isSuccess(boolean isSuccess,String message);
    }
    
    @Override
    public void requestAddReply(JSONObject jsonObject,final HttpAddReplyCallback callback) {
        try{
            // The reply is sent through the lower-level requestAddQuestion call; only the addReply
            // method constant and the success text differ from requestAddQuestion.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestAddQuestion(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.addReply, jsonObject,null), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_comment_content_success));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
        }
    }

    public interface HttpSetVoteCallback{
        void isSuccess(boolean isSuccess,String message);
    }

    
    /**
     * The caller passes the server method name, so this one method covers whichever vote operation
     * that name selects under QuestionService. When starting the request throws, failure is
     * reported with a null message rather than the data error string.
     */
    @Override
    public void requestSetVote(JSONObject jsonObject,String method,final HttpSetVoteCallback callback) {
        try{
            // This setUrl overload takes only the service, the method and the JSON body.
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestSetVote(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, method, jsonObject), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, null);
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, null);
        }
    }

    
    public interface HttpModifyQuestionCallback{
        void isSuccess(boolean isSuccess,String message);
    }
    
    /**
     * On success the message is the string_modify_success template filled with the string_question
     * text. Errors while starting the request report a null message.
     */
    @Override
    public void requestModifyQuestion(JSONObject jsonObject,final HttpModifyQuestionCallback callback){
        try{
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestModifyQuestion(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.modifyQuestion, jsonObject), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, String.format(QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_modify_success),QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_question)));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, null);
        }
    }

    
    
    public interface HttpDeleteQuestionCallback{
        void isSuccess(boolean isSuccess,String message);
    }
    
    /**
     * On success string_delete_success is filled with the string_question text; errors while
     * starting the request report a null message.
     */
    @Override
    public void requestDeleteQuestion(JSONObject jsonObject,final HttpDeleteQuestionCallback callback) {
        try{
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestDeleteQuestion(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.deleteQuestion, jsonObject), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, String.format(QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_delete_success),QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_question)));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, null);
        }
    }

    public interface HttpModifyReplyCallback{
        void isSuccess(boolean isSuccess,String message);
    }

    
    /**
     * Follows requestModifyQuestion but uses the modifyReply constant and fills the success
     * template with string_reply.
     */
    @Override
    public void requestModifyReply(JSONObject jsonObject,final HttpModifyReplyCallback callback) {
        try{
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestModifyReply(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.modifyReply, jsonObject), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, String.format(QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_modify_success),QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_reply)));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, null);
        }
    }

    
    public interface HttpDeleteReplyCallback{
        void isSuccess(boolean isSuccess,String message);
    }
    
    /**
     * Follows requestDeleteQuestion for replies, using the deleteReply constant and the
     * string_reply text.
     */
    @Override
    public void requestDeleteReply(JSONObject jsonObject,final HttpDeleteReplyCallback callback) {
        try{
            QuestionAnswerHttpServerImpl.questionAnswerHttpServer.requestDeleteReply(QuestionAnswerHttpServerImpl.httpServer.setUrl(HttpServerImpl.QuestionService, HttpServerImpl.deleteReply, jsonObject), new RequestHttpCallback() {
                
                @Override
                public void callback(HttpResult httpResult){
                    try{
                        if(httpResult == null){
                            callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_login_null_message));
                        }else{
                            if(httpResult.getCode() == 200){
                                callback.isSuccess(true, String.format(QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_delete_success),QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_reply)));
                            }else{
                                callback.isSuccess(false,httpResult.getMessage());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.isSuccess(false, QuestionAnswerHttpServerImpl.context.getResources().getString(R.string.string_data_error_message));
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            callback.isSuccess(false, null);
        }
    }

    
    /**
     * Holds the fully qualified name of this class.
     */
    private static final String TAG = QuestionAnswerHttpServerImpl.class.getName();
    /**
     * The instance created by init; it stays null until the first call.
     */
    private static QuestionAnswerHttpServerImpl questionAnswerHttpServerImpl = null;
    /**
     * Assigned only on the first init. The constructor and the callbacks read it for resources, so
     * a request made before init has no context to use.
     */
    private static Context context = null;
    /**
     * Receives the setUrl result and the RequestHttpCallback of each request, and invokes that
     * callback with the HttpResult.
     */
    private static com.obdavex.http.questionanswer.api.server.QuestionAnswerHttpServer questionAnswerHttpServer = null;
    /**
     * Obtained from HttpServerImpl.init in the constructor; its setUrl overloads combine a service
     * constant, a method name and parameters into the request argument.
     */
    private static HttpServer httpServer = null;
    /**
     * Supplies getConvertTime, which receives each createdate together with the pattern string
     * when questions and replies are parsed.
     */
    private static MainApplication mainApplication = null;
}
