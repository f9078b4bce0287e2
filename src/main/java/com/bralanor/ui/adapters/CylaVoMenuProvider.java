package com.bralanor.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;
import com.bralanor.home.R;

import java.util.List;

/**
 * This is a provider for a action bar sub menu. It is responsible for creating
 * the sub menu view and setting a custom activity chooser model on it.
 * 
 */
public class CylaVoMenuProvider extends ActionProvider {

	/**
	 * Listener for the event of selecting a sub menu list item
	 */
	public interface OnActionBarSubMenuSelectedListener {
		/**
		 * Called when a sub menu item has been selected.
		 * 
		 * @param dto
		 *            The selected sub menu item.
		 * @return Whether the selection was handled.
		 */
		public boolean onShareTargetSelected(ActionBarSubMenuDTO dto);
	}

	/**
	 * Listener for the event of selecting a share target.
	 */
	public interface OnShareTargetSelectedListener {
		public boolean onShareTargetSelected(CylaVoMenuProvider provider, Intent intent);
	}

	/**
	 * The default name for storing share history.
	 */
	public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * Context for accessing resources.
	 */
	private final Context context;

	/**
	 * The name of the file with share history data.
	 */
	private String shareHistoryFileName;

	/**
	 * Listener for the event of selecting a sub menu item.
	 */
	private OnActionBarSubMenuSelectedListener listener;

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            Context for accessing resources.
	 */
	public CylaVoMenuProvider(final Context context) {
		super(context);
		this.shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;
		this.context = context;
	}

	/**
	 * 注册 ActionBarSubMenu 的事件 Listener
	 * 
	 * @param onActionBarSubMenuSelectedListener
	 */
	public void setOnActioBarSubMenuSelectedListener(
			OnActionBarSubMenuSelectedListener onActionBarSubMenuSelectedListener) {
		this.listener = onActionBarSubMenuSelectedListener;
	}

	/**
	 * @see ActionProvider#onCreateActionView()
	 */
	@Override
	public View onCreateActionView() {
		// Create the model.
		ActionBarSumMenuChooseModel dataModel = ActionBarSumMenuChooseModel
				.get(context, shareHistoryFileName);

		// Create the view.
		ActionBarSubMenuView activityChooserView = new ActionBarSubMenuView(
				context);
		activityChooserView.setActivityChooserModel(dataModel);

		// Create and set the drawable.
		TypedValue outTypedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable,
				outTypedValue, true);
		activityChooserView.setExpandActivityOverflowButtonDrawable(context
				.getResources().getDrawable(R.drawable.actionbar_more_icon));

		activityChooserView.setProvider(this);

		return activityChooserView;
	}

	/**
	 * 是否含有菜单
	 */
	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * 菜单被清除
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
	}

	/**
	 * Sets the file name of the share history file.
	 * 
	 * @param shareHistoryFile
	 *            The file name.
	 * @see CylaVoMenuProvider
	 */
	public void setShareHistoryFileName(final String shareHistoryFile) {
		this.shareHistoryFileName = shareHistoryFile;
	}

	public void setActionBarSubMenuIntent(
			List<ActionBarSubMenuDTO> actionBarMubMenuList) {
		ActionBarSumMenuChooseModel dataModel = ActionBarSumMenuChooseModel
				.get(context, shareHistoryFileName);

		dataModel.setActionBarSubMenuIntent(actionBarMubMenuList);
	}

	public void performeSubMenuAction(final ActionBarSubMenuDTO item) {

		if (listener != null) {
			listener.onShareTargetSelected(item);
		}
	}

}
