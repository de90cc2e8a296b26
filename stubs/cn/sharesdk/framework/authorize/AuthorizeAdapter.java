package cn.sharesdk.framework.authorize;

import cn.sharesdk.framework.TitleLayout;

/**
 * Stand-in for ShareSDK's AuthorizeAdapter (ShareSDK is not available here): the hook through which
 * an app restyles the authorize page. The page that would create the title bar and call onCreate /
 * onDestroy is not present. Only the members the app calls are present.
 */
public class AuthorizeAdapter {

	private TitleLayout titleLayout;

	/** Called by the authorize page with its title bar before onCreate. */
	void setTitleLayout(TitleLayout titleLayout) {
		this.titleLayout = titleLayout;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}
}
