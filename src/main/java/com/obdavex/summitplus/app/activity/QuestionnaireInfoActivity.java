/*
 * Shows one questionnaire from the local cache one topic at a time, lets the user tick options,
 * page through the topics and submit every answer in one request. The questionnaire is located
 * from intent extras and the global user info. executeData then picks the topic for the 1-based
 * currentNum, and the handler messages "updateUi" and "update_listview" redraw the arrows, counter
 * and option list. Ticked options are written into each topic's answered-prefix vector, which both
 * the submit JSON and back() read. initFindViewById must run before initData, because the data
 * step triggers view updates.
 */
package com.obdavex.summitplus.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.QuestionnaireAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.QuestionnaireOption;
import com.obdavex.summitplus.app.model.QuestionnaireTopic;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	protected static final String TAG=QuestionnaireInfoActivity.class.getName();
	private TextView questionnaire_tv=null;
	private TextView questionnaire_title=null;
	private ImageView left_arrow=null;
	private ImageView right_arrow=null;
	private QuestionnaireAdapter questionnaireAdapter=null;
	private ListView questionnaire_listview=null;
	/**
	 * Options of the topic on screen; replaced on every page change and read by isValidate and
	 * setCheck.
	 */
	private List<QuestionnaireOption> list=new ArrayList<QuestionnaireOption>();
	private List<QuestionnaireTopic> topicList=new ArrayList<QuestionnaireTopic>();
	private RelativeLayout questionnaire_center_layout=null;
	private RelativeLayout question_content_layout=null;
	private View view_line=null;
	/**
	 * minNum and maxNum stay 0 until the first executeData sets them to 1 and the topic count;
	 * currentNum is 1-based.
	 */
	private int minNum=0;
	private int maxNum=0;
	private int currentNum=0;
	/**
	 * -1 marks an extra not yet read from the intent.
	 */
	private int paperuid=-1;
	private int summituid=-1;
	private int useruid=-1;
	private String cacheName=null;
	private String token=null;
	private String title=null;
	/**
	 * Held across page changes; answers and progress are written into this object.
	 */
	private Questionnaire questionnaire=null;
	private QuestionnaireTopic questionnaireTopic=null;
	private QuestionAnswerHttpServer questionAnswerHttpServer=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire);
		initFindViewById();
		initData();
	}
	/**
	 * Runs from onCreate and again after each page change; the -1 and null checks keep the extras
	 * from being re-read, and a loaded questionnaire is reused rather than fetched again.
	 */
	public void initData(){
		if(paperuid==-1){
			paperuid=getIntent().getIntExtra("questionnaire_key", -1);
		}
		if(summituid==-1){
			summituid=getIntent().getIntExtra("summit_key", -1);
		}
		if(title==null){
			title=getIntent().getStringExtra("questionnaire_title_key");
			setTitle(title);
		}else{
			setTitle(title);
		}
		if(MainApplication.USER_INFO!=null&&MainApplication.USER_INFO.isValidate()){
			useruid=MainApplication.USER_INFO.getUseruid();
			token=MainApplication.USER_INFO.getToken();
			// The cache key holds the user uid, then the summit uid when one is known; user 7 at
			// summit 12 gives "questionnair7_12", and without a valid user it is "questionnair_12".
			cacheName="questionnair"+useruid;
			if(summituid!=-1){
				cacheName=cacheName+"_"+summituid;
			}
		}else{
			cacheName="questionnair";
			if(summituid!=-1){
				cacheName=cacheName+"_"+summituid;
			}
		}
		// With either extra missing nothing is loaded, so the page keeps its empty counter.
		if(summituid!=-1&&paperuid!=-1){
			if(questionnaire==null){
				questionnaire=cacheServer.getQuestionnaire(paperuid, (List)cacheServer.getCommonCache(cacheName));
				if(questionnaire!=null){
					executeData();
				}
			}else{
				executeData();
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check stops a held back key from calling back() more than once.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){
			back();
		}
		return false;
	}
	public void back(){
		// An unfinished questionnaire keeps the page the user reached and a progress message, so
		// it can be reopened at that page; the result code 100 is set on every path out, also
		// when no questionnaire was found.
		if(questionnaire!=null&&!questionnaire.isComplete()){
			if(currentNum!=maxNum){
				if(currentNum!=1){
					questionnaire.setComplete(String.format(getString(R.string.string_complete_not_message), currentNum));
				}else{
					questionnaire.setComplete(null);
				}
				questionnaire.setCurrentNum(currentNum);
				questionnaire.setComplete(false);
				setResult(QuestionnaireActivity.IS_OK);
				finish();
			}else{
				// On the last page of a multi-topic questionnaire the progress is still saved;
				// with a single topic, currentNum 1 equals maxNum, so nothing is stored.
				if(currentNum!=1){
					if(!questionnaire.isComplete()){
						questionnaire.setComplete(String.format(getString(R.string.string_complete_not_message), currentNum));
						questionnaire.setCurrentNum(currentNum);
						questionnaire.setComplete(false);
						setResult(QuestionnaireActivity.IS_OK);
						finish();
					}else{
						setResult(QuestionnaireActivity.IS_OK);
						finish();
					}
				}else{
					setResult(QuestionnaireActivity.IS_OK);
					finish();
				}
			}
		}else{
			setResult(QuestionnaireActivity.IS_OK);
			finish();
		}
	}
	/**
	 * 初始化数据
	 */
	public void executeData(){
		// Topics and page bounds are taken only on the first call; later calls just move to topic
		// currentNum, e.g. a stored page 3 of 5 topics selects index 2.
		if(topicList==null||topicList.size()==0){
		   topicList=questionnaire.getTopiclist();
		   if(topicList!=null&&topicList.size()>0){
			   currentNum=questionnaire.getCurrentNum();
			   minNum=1;
			   maxNum=topicList.size();
		   }
	    }
		questionnaireTopic=topicList.get(currentNum-1);
		list=questionnaireTopic.getOptionlist();
		// The handler may be absent, in which case the view refresh is skipped.
		if(handler!=null)
	        sendMessage("updateUi");
	}
	/**
	 * 初始化布局组件以及初始化数据项
	 */
	public void initFindViewById(){
		questionnaire_tv=(TextView)findViewById(R.id.questionnaire_tv);
		questionnaire_title=(TextView)findViewById(R.id.questionnaire_title);
		// The counter shows 0 of 0 until a questionnaire is loaded.
		questionnaire_tv.setText(String.format(getString(R.string.string_questionnaire_size_title), 0,0));
		left_arrow=(ImageView)findViewById(R.id.left_arrow);
		right_arrow=(ImageView)findViewById(R.id.right_arrow);
		questionnaire_center_layout=(RelativeLayout)findViewById(R.id.questionnaire_center_layout);
		question_content_layout=(RelativeLayout)findViewById(R.id.question_content_layout);
		view_line=findViewById(R.id.view_line);
		questionnaire_listview=(ListView)findViewById(R.id.questionnaire_listview);
		questionnaire_listview.setOnItemClickListener(this);
		questionAnswerHttpServer=QuestionAnswerHttpServerImpl.init(this);
		setRightTitle(R.string.string_submit);
	}
	/**
	 * Stepping back needs no answer on the current topic; after the arrows are set, initData
	 * selects the new topic.
	 */
	public void previou(int currentNum){
	    this.currentNum=currentNum;
		if(this.currentNum==minNum){
			left_arrow.setVisibility(View.INVISIBLE);
			if(right_arrow.getVisibility()==View.INVISIBLE){
				right_arrow.setVisibility(View.VISIBLE);
			}
		}else if(this.currentNum>minNum&&this.currentNum<this.maxNum){
			if(right_arrow.getVisibility()==View.INVISIBLE)
			    right_arrow.setVisibility(View.VISIBLE);
		}
		initData();
	}
	/**
	 * Reached only after isValidate passes for the current topic; at maxNum the right arrow is
	 * hidden so the submit action takes over.
	 */
	public void next(int currentNum){
		this.currentNum=currentNum;
		if(this.currentNum==maxNum){
			right_arrow.setVisibility(View.INVISIBLE);
			if(left_arrow.getVisibility()==View.INVISIBLE){
                left_arrow.setVisibility(View.VISIBLE);
			}
		}else if(this.currentNum<maxNum&&this.currentNum>0){
			if(left_arrow.getVisibility()==View.INVISIBLE)
                left_arrow.setVisibility(View.VISIBLE);
		}
		 initData();
	}
	@Override
	public void onClick(View v) {
        int id=v.getId();
		switch (id) {
		case R.id.right_arrow:
			// Moving forward requires at least one ticked option on the current topic.
			if(isValidate()){
			     next(currentNum+1);
			}else{
			     MLog.makeShortText(getString(R.string.string_questionnaire_check_title));
			}
			break;
		case R.id.back:
			back();
			break;
		case R.id.option:
			try {
				if(isValidate()){
					// Submitting needs a validated user, NET_TYPE other than 3 and an available
					// network; otherwise only a toast is shown.
					if(MainApplication.USER_INFO!=null&&MainApplication.USER_INFO.isValidate()&&
							MainApplication.NET_TYPE!=3&&
							MainApplication.IS_NET_AVAILABLE){
					    JSONObject jsonObject=new JSONObject();
					    jsonObject.put("paperuid", questionnaire.getPaperuid());
					    JSONArray jsonArray=new JSONArray();
					    for(int i=0;i<topicList.size();i++){
					    	QuestionnaireTopic questionnaireTopic=topicList.get(i);
					    	JSONObject object=new JSONObject();
					    	object.put("topicuid", questionnaireTopic.getTopicuid());
					    	// The vector's text form is stripped of brackets and spaces, so [A, C]
					    	// is sent as "A,C" and an empty vector as "".
					    	object.put("answeredoptionprefix", questionnaireTopic.getAnsweredoptionprefixVc().toString().replace("[", "").replace("]", "").replace(" ", "").trim());
					    	jsonArray.put(object);
					    }
					    jsonObject.put("topiclist", jsonArray);
					    questionAnswerHttpServer.requestQuestionnaireSet(MainApplication.USER_INFO.getUseruid(),
					    MainApplication.USER_INFO.getToken(), jsonObject, new QuestionAnswerHttpServerImpl.HttpQuestionnaireSetCallback() {
							@Override
							public void isSuccess(boolean isSuccess, String message) {
								// Success is routed through a handler message so the views change
								// in handleMessage.
								if(isSuccess){
									sendMessage("is_ok");
								}else if(message!=null){
									MLog.makeShortText(message);
								}
							}
						});
				    }else{
				    	MLog.makeShortText(getString(R.string.string_no_net_title));
				    }
				}else{	    	
				    MLog.makeShortText(getString(R.string.string_questionnaire_check_title));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.left_arrow:
			previou(currentNum-1);
			break;
		case R.id.check_iv:
			setCheck(v);
			break;
		}
	}
	/**
	 * True once any option of the current topic is ticked; a null or empty option list gives
	 * false.
	 */
	public boolean isValidate(){
		boolean isValidate=false;
		if(list!=null&&list.size()>0){
			for(QuestionnaireOption q:list){
				if(q.isCheck()){
					isValidate=true;
					break;
				}
			}
		}
		return isValidate;
	}
	/**
	 * 设置问卷选择状态
	 * @param v
	 */
	public void setCheck(View v){
		// Ignored once the questionnaire is complete. v is either a list row or the check image
		// itself, and findViewById on a view that has that id returns the view, so both paths
		// reach the image, whose tag is the option's index.
		if(!questionnaire.isComplete()){
			    ImageView check_iv=(ImageView)v.findViewById(R.id.check_iv);
			    QuestionnaireOption questionnaireOption=list.get((Integer)check_iv.getTag());
				check_iv.setSelected(!check_iv.isSelected());
				questionnaireOption.setCheck(check_iv.isSelected());
				// single choice: clear the other options
				if(questionnaireTopic.getType()==0){
					for(int i=0;i<list.size();i++){
						if(list.get(i).getOptionuid()!=questionnaireOption.getOptionuid()){
							list.get(i).setCheck(false);	
						}
					}
				}
				// Type 1 adds or removes the prefix in the topic's existing vector, so [A] plus C
				// gives [A, C]; any other type replaces it with a fresh one-prefix vector, so [A]
				// plus C gives [C], and unticking removes the prefix.
				Vector<String> vc=new Vector<String>();
				if(questionnaireTopic.getType()==1){
					if(questionnaireOption.isCheck()){
						if(questionnaireTopic.getAnsweredoptionprefixVc()==null||questionnaireTopic.getAnsweredoptionprefixVc().size()==0){
							vc.add(questionnaireOption.getPrefix());
						}else{
							vc=questionnaireTopic.getAnsweredoptionprefixVc();
							vc.add(questionnaireOption.getPrefix());
						}
					}else{
						vc=questionnaireTopic.getAnsweredoptionprefixVc();
						vc.remove(questionnaireOption.getPrefix());
					}
				}else{
					if(questionnaireOption.isCheck()){
						if(questionnaireTopic.getAnsweredoptionprefixVc()==null||questionnaireTopic.getAnsweredoptionprefixVc().size()==0){
							vc=new Vector<String>();
							vc.add(questionnaireOption.getPrefix());
						}else{
							vc=new Vector<String>();
							vc.add(questionnaireOption.getPrefix());
						}
					}else{
						vc=questionnaireTopic.getAnsweredoptionprefixVc();
						vc.remove(questionnaireOption.getPrefix());
					}
				}
				questionnaireTopic.setAnsweredoptionprefixVc(vc);
				// The list is redrawn so the cleared single-choice options show unticked.
				sendMessage("update_listview");
		}
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg!=null&&msg.obj!=null)
		MLog.logInfo(TAG, "QuestionnaireInfoActivity "+msg.obj.toString()+" is update");
		// After a successful submit the content is hidden, the questionnaire is marked complete
		// with no progress message, and its page is reset to 1.
		if(msg!=null&&msg.obj.toString().trim().equals("is_ok")){
		    questionnaire_center_layout.setVisibility(View.GONE);
		    view_line.setVisibility(View.GONE);
		    question_content_layout.setVisibility(View.GONE);
		    visibilityRight(View.GONE);
		    visibilityProgressLayout(View.GONE, false);
		    questionnaire.setComplete(null);
		    questionnaire.setCurrentNum(1);
		    questionnaire.setComplete(true);
		    setMessageTitle(R.string.string_questionnaire_finish_title);
		}else if(msg!=null&&msg.obj.toString().trim().equals("update_listview")){
			questionnaireAdapter=(QuestionnaireAdapter)updateAdapter(this,questionnaireAdapter,questionnaire_listview, list);
		}else if(msg!=null&&msg.obj.toString().trim().equals("updateUi")){
			// On the last topic the submit action shows only while the questionnaire is still
			// open, and the left arrow appears only when there is more than one topic.
			if(currentNum==maxNum){
				if(!questionnaire.isComplete()){
					visibilityRight(View.VISIBLE);
				}else{
					visibilityRight(View.GONE);
				}
				right_arrow.setVisibility(View.GONE);
				if(maxNum!=1){
		            left_arrow.setVisibility(View.VISIBLE);		
				}
			}else{
				visibilityRight(View.GONE);
				if(currentNum>minNum){
				   left_arrow.setVisibility(View.VISIBLE);
				}
				right_arrow.setVisibility(View.VISIBLE);
			}
			questionnaire_title.setText(questionnaireTopic.getDescription());
			// The counter format receives the current page and the topic count.
			questionnaire_tv.setText(String.format(getString(R.string.string_questionnaire_size_title), currentNum,maxNum));
		    sendMessage("update_listview");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row tap goes through the same toggle as tapping the check image.
		setCheck(view);
	}
}
