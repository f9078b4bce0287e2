/*
 * Turns string keys into new fragment instances through five static methods, each covering a
 * different group of screens. Each method compares the key with equals, case-sensitive and exact,
 * takes the first matching branch, and returns a default fragment when nothing matches. Every call
 * creates a new instance, and a null key throws NullPointerException.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bralanor.chat.activity.fragment.ChatAllHistoryFragment;
import com.bralanor.chat.activity.fragment.ContactFragment;
import com.bralanor.square.BaseFragment;
import com.bralanor.square.FragmentSelectSquareType;
import com.bralanor.vaccine.FragmentVaccineDetail;
import com.bralanor.vaccine.FragmentVaccineList;
import com.bralanor.vip.FragmentVipApply;
import com.bralanor.wall.FragmentWall;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class FragmentFactory {

	/**
	 * Covers five timeline keys. Any other key gives RefreshTimeLineFragment, and every result is
	 * typed as BaseTimeLineFragment.
	 */
	public static BaseTimeLineFragment createInstance(String arg) {
		if (arg.equals("reviews"))
			return new ReviewsTimelineFragment();
		else if (arg.equals("receipts"))
			return new ReciptsTimeLineFragment();
		else if (arg.equals("safety"))
			return new SafetyFragment();
		else if (arg.equals("events"))
			return new EventsFragment();
		else if (arg.equals("dhome"))
			return new DRefreshTimeLineFragment();
		return new RefreshTimeLineFragment();
	}

	/**
	 * Repeats the five timeline keys and adds many more screens. Some keys share a class:
	 * "message" and "messages" give FragmentNewMessage, and "teacher", "father", "mather",
	 * "mother" and "user" all give FragmentUserDtail. Keys must match callers exactly as spelled
	 * here.
	 */
	public static Fragment createInstanceFragment(String arg) {
		// Every branch assigns a value, so the method never returns null.
		Fragment fragment = null;
		if (arg.equals("reviews"))
			fragment = new ReviewsTimelineFragment();
		else if (arg.equals("receipts"))
			fragment = new ReciptsTimeLineFragment();
		else if (arg.equals("safety"))
			fragment = new SafetyFragment();
		else if (arg.equals("events"))
			fragment = new EventsFragment();
		else if (arg.equals("dhome"))
			fragment = new DRefreshTimeLineFragment();
		else if (arg.equals("security"))
			fragment = new SecurityMonthFragment();
		else if (arg.equals("topictype"))
			fragment = new FragmentSelectTopicType();
		else if (arg.equals("message"))
			fragment = new FragmentNewMessage();
		else if (arg.equals("feedback"))
			fragment = new FragmentFeedback();
		else if (arg.equals("messages"))
			fragment = new FragmentNewMessage();
		else if (arg.equals("settings"))
			fragment = new FragmentSettingSummary();
		else if (arg.equals("homework"))
			fragment = new FragmentHomeWork();
		else if (arg.equals("homeworkdetail"))
			fragment = new FragmentHomeWorkDetail();
		else if (arg.equals("homebook"))
			fragment = new FragmentContactList();
		else if (arg.equals("newhomebook"))
			fragment = new FragmentContactNew();
		else if (arg.equals("homebooklist"))
			fragment = new FragmentHomeBookList();
		else if (arg.equals("homebookdetail"))
			fragment = new FragmentHomeBookDetail();
		else if (arg.equals("classlist"))
			fragment = new FragmentClassList();
		else if (arg.equals("classdetail"))
			fragment = new FragmentClassDetail();
		else if (arg.equals("studnet"))
			fragment = new FragmentKidDetail();
		else if (arg.equals("teacher"))
			fragment = new FragmentUserDtail();
		else if (arg.equals("father"))
			fragment = new FragmentUserDtail();
		else if (arg.equals("mather"))
			fragment = new FragmentUserDtail();
		else if (arg.equals("mother"))
			fragment = new FragmentUserDtail();
		else if (arg.equals("user"))
			fragment = new FragmentUserDtail();
		else if (arg.equals("family"))
			fragment = new FragmentFamily();
		else if (arg.equals("shoolslist"))
			fragment = new FragmentShoolsList();
		else if (arg.equals("homebookstudentdetail"))
			fragment = new FragmentHomeBookFeedbackDetail();
		else if (arg.equals("homebookdetailfeed"))
			fragment = new FragmentHomeBookDetailFeed();
		else if (arg.equals("contactcommentdetailsubmit"))
			fragment = new FragmentContactDetailSubmit();
		else if (arg.equals("contactcommentsubmit"))
			fragment = new FragmentContactComments();
		else if (arg.equals("contactselectbaby"))
			fragment = new FragmentContactSelectBaby();
		else if (arg.equals("picturesetting"))
			fragment = new FragmentPictureSetting();
		else if (arg.equals("babyqrcode"))
			fragment = new FragmentBabyQRCode();
		else if (arg.equals("fragmentvaccinelist"))
			fragment = new FragmentVaccineList();
		else if (arg.equals("fragmentvaccinedetail"))
			fragment = new FragmentVaccineDetail();
		else if (arg.equals("fragmentwall"))
			fragment = new FragmentWall();
		else if (arg.equals("fragmentsquare"))
			fragment = new BaseFragment();
		else if (arg.equals("fragmentselectsquaretype"))
			fragment = new FragmentSelectSquareType();
		else if (arg.equals("fragmentvipapply"))
			fragment = new FragmentVipApply();

		else if (arg.equals("homeShool")) {
			// The only branch that attaches arguments: the fragment receives "tab" set to
			// "school".
			fragment = new HomeConversaionFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tab", "school");
			fragment.setArguments(bundle);
			fragment.getArguments().getString("tab");

		} else
			fragment = new RefreshTimeLineFragment();
		// An unmatched key falls through to RefreshTimeLineFragment, the same default as
		// createInstance.
		return fragment;
	}

	/**
	 * Only "updata_user_sex" and "updata_safe_remark" pick a different class. Every other listed
	 * key, and any unknown key, gives FragmentUserUpdata.
	 */
	public static RoboSherlockFragment createUserFragmentInstance(String arg) {
		if (arg.equals("updata_user_phone"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_user_name"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_user_mail"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_user_qq"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_user_sex"))
			return new FragmentUserSexUpdata();
		else if (arg.equals("updata_user_jianhuren"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_user_adress"))
			return new FragmentUserUpdata();
		else if (arg.equals("updata_safe_remark"))
			return new FragmentSafeRemark();
		return new FragmentUserUpdata();
	}

	/**
	 * "curriculum_detail" is the string FragmentCurriculumMain puts under the "modle" extra when
	 * opening a course. Every other key gives the timetable fragment.
	 */
	public static RoboSherlockFragment createCurriculumFragmentInstance(
			String arg) {
		if (arg.equals("curriculum_main"))
			return new FragmentCurriculumMain();
		else if (arg.equals("curriculum_detail"))
			return new FragmentCurriculumDetail();
		else
			return new FragmentCurriculumMain();

	}

	/**
	 * "chat_history", "chat_ui" and unknown keys all give ChatAllHistoryFragment; only "contact"
	 * differs.
	 */
	public static Fragment createInstanceChatFragment(String arg) {
		if (arg.equals("chat_history"))
			return new ChatAllHistoryFragment();
		else if (arg.equals("chat_ui"))
			return new ChatAllHistoryFragment();
		else if (arg.equals("contact"))
			return new ContactFragment();
		else
			return new ChatAllHistoryFragment();

	}

}
