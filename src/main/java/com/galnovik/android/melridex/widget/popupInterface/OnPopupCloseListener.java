package com.galnovik.android.melridex.widget.popupInterface;

/**
 * 弹出对话框被取消（未确认就关闭）时的回调
 */
public interface OnPopupCloseListener {

	void onClose();
}
