/*
 * Hosts a two-page question-and-answer screen. A pager holds a left and a right list fragment,
 * each built with a cache key scoped to the user and summit. Header buttons or swipes switch pages
 * and record the visible page in curFragment, which decides whose adapter every row click reads.
 * Row clicks arrive here by view id and find the tapped QuestionAnswer from an index stored in a
 * child view's tag. They then start another activity with a Bundle of keys, or send a vote whose
 * callback fills shared fields and posts message 1 to handleMessage. Result codes from started
 * activities choose which fragment is told to reload.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.base.BaseFragmentActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.fragment.QuestionAnswerLeftFragment;
import com.obdavex.summitplus.app.fragment.QuestionAnswerRightFragment;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.view.CustomViewPager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 问答区
 * 
 */
public class QuestionAnswerActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	protected static final String TAG = QuestionAnswerActivity.class.getName();
	/** Activity返回的状态码 */
	public static final int IS_LEFT_RESULE_OK = 100;
	public static final int IS_RIGHT_RESULE_OK = 101;
	public static final int IS_LEFT_ADD_QUESTION = 102;
	public static final int IS_RIGHT_ADD_QUESTION = 103;
	public static final int IS_OK = 104;
	public static final int IS_COMMENT_OK = 105;

	/** 左边按钮 */
	private Button left_btn = null;
	/** 右边按钮 */
	private Button right_btn = null;

	/** 页卡内容 */
	private CustomViewPager mPager = null;
	/** Fragment */
	private ArrayList<Fragment> fragmentList = null;

	/** 左边Fragment */
	public QuestionAnswerLeftFragment questionAnswerLeftFragment = null;

	/** 右边Fragment */
	public QuestionAnswerRightFragment questionAnswerRightFragment = null;

	/** 当前的Fragment */
	private Fragment curFragment = null;

	/** 动画效果 */
	private Animation animation = null;

	/** 第几个页卡 */
	private int currIndex;

	/**
	 * Vote count parsed from the tapped row's text; the vote callback increments or decrements it
	 * before it is shown.
	 */
	private int praise;

	/**
	 * Final count text, shown once the 500 ms "+1"/"-1" animation in handleMessage ends.
	 */
	private String praiseResult = null;
	/**
	 * Count view of the row last voted on, kept in a field because handleMessage runs later and
	 * must reach it.
	 */
	private TextView right_tv = null;
	/**
	 * Item last tapped in any row action; the vote callback mutates this field, so a second tap
	 * before a response arrives replaces the item it updates.
	 */
	private QuestionAnswer questionAnswer = null;

	/** 收拢状态 */
	private static int SHRINK_UP_STATE = 1;
	/** 展开状态 */
	private static int SPREAD_STATE = 2;

	/**
	 * Starts at 0 but is overwritten in initViewPager, where a missing intent extra gives -1;
	 * useruid stays -1 without a valid login.
	 */
	private int summituid = 0;
	private int useruid = -1;
	private String cacheNameLeft = null;
	private String cacheNameRight = null;

	// 获取基本信息
	private String token = null;
	private String cacheName = null;

	// 赞
	private QuestionAnswerHttpServer questionAnswerHttpServer = null;
	/**
	 * Which list the pending vote came from; handleMessage reads it to decide which fragment gets
	 * which refresh message.
	 */
	private boolean isLeft;
	/**
	 * "+1" or "-1", shown briefly on the count view before praiseResult replaces it.
	 */
	private String operation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer);
		// Views must be bound first because initViewPager uses mPager; curFragment then starts as
		// the left fragment to match page 0.
		initFindViewById();
		initViewPager();
		setFragment(questionAnswerLeftFragment);
	}

	public void setFragment(Fragment fragment) {
		curFragment = fragment;
	}

	public void initFindViewById() {
		mPager = (CustomViewPager) findViewById(R.id.viewpager);
		left_btn = (Button) findViewById(R.id.left_btn);
		right_btn = (Button) findViewById(R.id.right_btn);

		left_btn.setText(R.string.string_qa_left_title);
		right_btn.setText(R.string.string_qa_right_title);

		animation = AnimationUtils.loadAnimation(this, R.anim.praise);
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl.init(this);
	}

	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {

		// 获得峰会UID
		summituid = this.getIntent().getIntExtra("summit_key", -1);

		// 登陆后的缓存key
		if (MainApplication.USER_INFO != null
				&& MainApplication.USER_INFO.isValidate()) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			// Cache keys join the prefix, user uid, "_" and summit uid; for example
			// user 7 at summit 3 gives "question_answer7_3", and the two lists then use
			// "question_answer7_3left" and "question_answer7_3right".
			cacheName = "question_answer" + useruid;
			if (summituid != -1) {
				cacheName += "_" + summituid;
			}
		}
		else {
			// Without a valid login the key carries no user uid and token stays null, so
			// logged-out users share one cache per summit.
			cacheName = "question_answer";
			if (summituid != -1) {
				cacheName += "_" + summituid;
			}
		}
		cacheNameLeft = cacheName + "left";
		cacheNameRight = cacheName
				+ "right";

		// If this runs again the list is cleared rather than appended to, so the pager always
		// holds exactly two new fragment instances.
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}
		else {
			fragmentList.clear();
		}
		questionAnswerLeftFragment = QuestionAnswerLeftFragment.newInstance(
				R.string.string_qa_left_title, summituid, useruid,
				cacheNameLeft, token);
		// Add order fixes page 0 as left and page 1 as right, which leftSelectorClick,
		// rightSelectorClick and onPageSelected rely on.
		fragmentList.add(questionAnswerLeftFragment);

		questionAnswerRightFragment = QuestionAnswerRightFragment.newInstance(
				R.string.string_qa_right_title, summituid, useruid,
				cacheNameRight, token);
		fragmentList.add(questionAnswerRightFragment);

		mPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// With only two pages, a limit of 1 keeps the off-screen list alive, so its fragment can
		// still receive refresh messages.
		mPager.setOffscreenPageLimit(1);
		// The listener is attached only when isNoScroll() is false; otherwise curFragment changes
		// only through the header buttons.
		if (mPager.isNoScroll() == false) {
			mPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * 左边选中
	 */
	public void leftSelector() {
		setFragment(questionAnswerLeftFragment);
		// setSelected receives false for both buttons here and true for both in rightSelector, so
		// one flag marks the right page as active.
		setSelected(left_btn, false);
		setSelected(right_btn, false);

	}

	/**
	 * 左边点击
	 */
	public void leftSelectorClick() {
		// 已在当前页时再点击一次,列表回到顶部
		if (mPager.getCurrentItem() == 0) {
			// getCurrentItem() is read before the page changes, so only a repeated tap on the
			// current page scrolls its list to the top.
			questionAnswerLeftFragment.getListView().setSelection(0);
		}
		mPager.setCurrentItem(0);
	}

	/**
	 * 右边Fragment
	 */
	public void rightSelector() {
		setFragment(questionAnswerRightFragment);
		setSelected(left_btn, true);
		setSelected(right_btn, true);

	}

	/**
	 * 右边Fragment点击
	 */
	public void rightSelectorClick() {
		// 已在当前页时再点击一次,列表回到顶部
		if (mPager.getCurrentItem() == 1) {
			questionAnswerRightFragment.getListView().setSelection(0);
		}
		mPager.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.option:
			// 提问
			Bundle optionBundle = new Bundle();
			// Any curFragment that is not the left fragment, including null, takes the right
			// branch and the right cache key.
			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				optionBundle.putBoolean("is_left", true);
				optionBundle
						.putString("cache_key",
								cacheNameLeft);
			}
			else {
				optionBundle.putBoolean("is_left", false);
				optionBundle.putString("cache_key",
						cacheNameRight);
			}
			optionBundle.putInt("summit_key", summituid);
			startActivityForResult(QuestionAnswerAddActivity.class,
					optionBundle);
			break;
		case R.id.left_btn:
			// 左边列表
			leftSelector();
			leftSelectorClick();
			break;
		case R.id.right_btn:
			// 右边列表
			rightSelector();
			rightSelectorClick();
			break;
		case R.id.left_menu_layout:
			// 回复问题
			Bundle leftMenuBundle = new Bundle();
			// The icon's tag holds the row position as text; a tag of "3" selects adapter item 3
			// of the current list.
			ImageView left_iv = (ImageView) v.findViewById(R.id.left_iv);
			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				questionAnswer = questionAnswerLeftFragment
						.getQuestionAnswerAdapter().getItem(
								Integer.parseInt(left_iv.getTag().toString()));
				leftMenuBundle.putString("cache_key",
						cacheNameLeft);
				leftMenuBundle.putInt("question_key",
						questionAnswer.getQuestionuid());
			}
			else {
				questionAnswer = questionAnswerRightFragment
						.getQuestionAnswerAdapter().getItem(
								Integer.parseInt(left_iv.getTag().toString()));
				leftMenuBundle.putString("cache_key",
						cacheNameRight);
				leftMenuBundle.putInt("question_key",
						questionAnswer.getQuestionuid());
			}
			// The base cacheName is passed alongside the per-list key, so the started activity
			// receives both.
			leftMenuBundle.putString("cacheName_key",
					cacheName);
			leftMenuBundle.putBoolean("is_home", true);
			startActivityForResult(QuestionAnswerSendActivity.class,
					leftMenuBundle);
			break;
		case R.id.center_menu_layout:
			// 点击查看评论
			Bundle centenBundle = new Bundle();
			ImageView center_iv = (ImageView) v
					.findViewById(R.id.center_iv);
			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				questionAnswer = questionAnswerLeftFragment
						.getQuestionAnswerAdapter().getItem(
								Integer.parseInt(center_iv.getTag()
										.toString()));
				centenBundle.putBoolean("is_left", true);
				centenBundle.putString("cache_key",
						cacheNameLeft);
			}
			else {
				questionAnswer = questionAnswerRightFragment
						.getQuestionAnswerAdapter().getItem(
								Integer.parseInt(center_iv.getTag()
										.toString()));
				centenBundle.putBoolean("is_left", false);
				centenBundle.putString("cache_key",
						cacheNameRight);
			}
			centenBundle.putString("cacheName_key",
					cacheName);
			centenBundle.putInt("comment_key",
					questionAnswer.getQuestionuid());
			startActivityForResult(QuestionAnswerAllCommentActivity.class,
					centenBundle);
			break;
		case R.id.right_menu_layout:
			// 赞
			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				// Votes go out only while the current fragment's isRefresh() returns false; a tap
				// during a refresh is ignored.
				boolean isRefresh = questionAnswerLeftFragment.isRefresh();
				// 如果没有刷新
				if (isRefresh == false) {
					isLeft = true;
					praise(v);
				}
			}
			else {
				boolean isRefresh = questionAnswerRightFragment.isRefresh();
				// 如果没有刷新
				if (isRefresh == false) {
					isLeft = false;
					praise(v);
				}
			}
			break;
		case R.id.show_more_layout:
			// 查看更多
			QuestionAnswer qa = null;

			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				// Unlike the other row actions, this tag is cast directly to Integer rather than
				// parsed from text.
				qa = questionAnswerLeftFragment.getQuestionAnswerAdapter()
						.getItem((Integer) v.getTag());
			}
			else if (curFragment != null
					&& curFragment instanceof QuestionAnswerRightFragment) {
				qa = questionAnswerRightFragment.getQuestionAnswerAdapter()
						.getItem((Integer) v.getTag());
			}

			// Toggles between spread (2) and shrunk (1); any other state is left unchanged, and
			// the fragment is then told to redraw.
			if (qa.getmState() == QuestionAnswerActivity.SPREAD_STATE) {
				qa.setmState(QuestionAnswerActivity.SHRINK_UP_STATE);
			}
			else if (qa.getmState() == QuestionAnswerActivity.SHRINK_UP_STATE) {
				qa.setmState(QuestionAnswerActivity.SPREAD_STATE);
			}

			if (curFragment != null
					&& curFragment instanceof QuestionAnswerLeftFragment) {
				questionAnswerLeftFragment.sendMessage("updateUiImg");
			}
			else if (curFragment != null
					&& curFragment instanceof QuestionAnswerRightFragment) {
				questionAnswerRightFragment.sendMessage("updateUiImg");
			}
			break;
		case R.id.question_edit:
			// 编辑
			TextView question_edit = (TextView) v
					.findViewById(R.id.question_edit);
			// The edit view's tag carries the row index as text, which becomes the adapter
			// position in questionEdit.
			questionEdit(Integer.parseInt(question_edit.getTag().toString()));
			break;
		}
	}

	/**
	 * 赞
	 * 
	 * @param view
	 */
	public void praise(View view) {
		try {
			// When isFastDoubleClick() returns true, the whole tap is dropped before any view or
			// model is read.
			if (!MainApplication.isFastDoubleClick()) {
				right_tv = (TextView) view.findViewById(R.id.right_tv);
				final ImageView right_iv = (ImageView) view
						.findViewById(R.id.right_iv);
				// For example, a displayed "12" gives praise 12; non-numeric text throws and is
				// caught below, so no request is sent.
				praise = Integer.parseInt(right_tv.getText().toString());
				if (isLeft) {
					questionAnswer = questionAnswerLeftFragment
							.getQuestionAnswerAdapter().getItem(
									Integer.parseInt(right_iv.getTag()
											.toString()));
				}
				else {
					questionAnswer = questionAnswerRightFragment
							.getQuestionAnswerAdapter().getItem(
									Integer.parseInt(right_iv.getTag()
											.toString()));
				}

				// An unselected icon means the user is casting a vote (enable 1), and a selected
				// icon means withdrawing it (enable 0).
				int enable = (right_iv.isSelected() == false ? 1 : 0);

				if (MainApplication.USER_INFO != null && questionAnswer != null) {
					JSONObject jsonObject = new JSONObject();
					// useruid and token are added only when present; questionuid and enable are
					// always sent.
					if (MainApplication.USER_INFO.getUseruid() != -1) {
						jsonObject.put("useruid",
								MainApplication.USER_INFO.getUseruid());
					}

					if (MainApplication.USER_INFO.getToken() != null) {
						jsonObject.put("token",
								MainApplication.USER_INFO.getToken());
					}
					jsonObject.put("questionuid",
							questionAnswer.getQuestionuid());
					jsonObject.put("enable", enable);

					questionAnswerHttpServer
							.requestSetVote(
									jsonObject,
									"setQuestionVote",
									new QuestionAnswerHttpServerImpl.HttpSetVoteCallback() {

										@Override
										public void isSuccess(
												boolean isSuccess, String error) {
											// A failed vote changes nothing and shows the error.
											if (!isSuccess) {
												if (error != null) {
													makeLongText(error);
												}
												return;
											}
											// Selection is re-read when the response arrives. With
											// a count of 12 and an unselected icon, operation
											// becomes "+1", praise becomes 13 and the model's
											// voteamount also rises by 1.
											if (right_iv.isSelected() == false) {
												operation = "+1";
												praiseResult = String
														.valueOf(++praise);
												questionAnswer.setIsvoted(true);
												questionAnswer.setVoteamount(questionAnswer.getVoteamount() + 1);
											}
											else {
												operation = "-1";
												praiseResult = String
														.valueOf(--praise);
												questionAnswer.setIsvoted(false);
												questionAnswer.setVoteamount(questionAnswer.getVoteamount() - 1);
											}
											// Message 1 is the only code handleMessage acts on; it
											// hands the UI update to that handler.
											sendMessage(1);
										}
									});
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg == null) {
			return;
		}
		if (msg.what == 1) {
			// The count view shows operation with the praise animation first; the posted runnable
			// then swaps in the final number.
			right_tv.setText(operation);
			right_tv.startAnimation(animation);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (right_tv != null) {
						right_tv.setText(praiseResult);
					}

					// The list that owned the vote redraws with "updateUiImg" and the other list
					// is sent its own update message, so both show the same vote state.
					if (isLeft) {
						questionAnswerLeftFragment
								.sendMessage("updateUiImg");
						questionAnswerRightFragment
								.sendMessage("updateRight");
					}
					else {
						questionAnswerRightFragment
								.sendMessage("updateUiImg");
						questionAnswerLeftFragment
								.sendMessage("updateLeft");
					}
				}
			}, 500);

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 页卡切换
	 */
	@Override
	public void onPageSelected(int position) {
		currIndex = position;
		// Position 0 maps to case 1 (left) and position 1 to case 2 (right); any other position
		// changes nothing.
		switch (currIndex + 1) {
		case 1:
			leftSelector();
			break;
		case 2:
			rightSelector();
			break;
		}
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == IS_LEFT_RESULE_OK) {
			questionAnswerLeftFragment.sendMessage("updateUiImg");
		}
		else if (resultCode == IS_RIGHT_RESULE_OK) {
			questionAnswerRightFragment.sendMessage("updateUiImg");
		}
		else if (resultCode == IS_LEFT_ADD_QUESTION) {
			questionAnswerLeftFragment.sendMessage("updateLeft");
		}
		else if (resultCode == IS_RIGHT_ADD_QUESTION) {
			questionAnswerRightFragment.sendMessage("updateRight");
		}
		else if (resultCode == IS_OK) {
			// The returned intent's "is_left" extra picks the list; null data or a missing extra
			// falls back to the right list.
			boolean isLeft = false;
			if (data != null) {
				isLeft = data.getBooleanExtra("is_left", false);
			}

			if (isLeft) {
				questionAnswerLeftFragment.sendMessage("updateLeft");
			}
			else {
				questionAnswerRightFragment.sendMessage("updateRight");
			}
		}
		else if (resultCode == IS_COMMENT_OK) {
			// A comment result may affect a question shown in both lists, so both fragments
			// redraw.
			questionAnswerLeftFragment.sendMessage("updateUiImg");
			questionAnswerRightFragment.sendMessage("updateUiImg");
		}
	}

	/**
	 * 编辑问题
	 * 
	 * @param index
	 */
	public void questionEdit(final int index) {
		Bundle questionEditBundle = new Bundle();
		// This local shadows the field, so opening the editor does not disturb the item a pending
		// vote callback will update.
		QuestionAnswer questionAnswer;
		if (curFragment != null
				&& curFragment instanceof QuestionAnswerLeftFragment) {
			questionAnswer = questionAnswerLeftFragment
					.getQuestionAnswerAdapter().getItem(index);
			questionEditBundle.putString("cache_key",
					cacheNameLeft);
			questionEditBundle.putInt("question_key",
					questionAnswer.getQuestionuid());
			questionEditBundle.putBoolean("is_left", true);
		}
		else {
			questionAnswer = questionAnswerRightFragment
					.getQuestionAnswerAdapter().getItem(index);
			questionEditBundle.putString("cache_key",
					cacheNameRight);
			questionEditBundle.putInt("question_key",
					questionAnswer.getQuestionuid());
			questionEditBundle.putBoolean("is_left", false);
		}

		// Editing opens only when the item reports isEdit() and has 0 replies. An item with
		// replies shows the "have error" dialog, and a non-editable or missing item shows the
		// general edit error.
		if (questionAnswer != null && questionAnswer.isEdit()) {
			if (questionAnswer.getReplyamount() == 0) {
				startActivityForResult(QuestionAnswerAddActivity.class,
						questionEditBundle);
			}
			else {
				confirmAlertDialog(
						getString(R.string.string_question_edit_have_error),
						getString(R.string.string_ok), false, this);
			}
		}
		else {
			confirmAlertDialog(
					getString(R.string.string_question_edit_error),
					getString(R.string.string_ok), false, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is used directly as the adapter index of whichever fragment is
		// current.
		questionEdit(position);
	}

	/**
	 * curFragment keeps its own reference, so replacing a fragment through these accessors does
	 * not change which one row clicks read.
	 */
	public QuestionAnswerLeftFragment getQuestionAnswerLeftFragment() {
		return questionAnswerLeftFragment;
	}

	public void setQuestionAnswerLeftFragment(
			QuestionAnswerLeftFragment questionAnswerLeftFragment) {
		this.questionAnswerLeftFragment = questionAnswerLeftFragment;
	}

	public QuestionAnswerRightFragment getQuestionAnswerRightFragment() {
		return questionAnswerRightFragment;
	}

	public void setQuestionAnswerRightFragment(
			QuestionAnswerRightFragment questionAnswerRightFragment) {
		this.questionAnswerRightFragment = questionAnswerRightFragment;
	}
}
